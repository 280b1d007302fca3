/*
 * Shows a scene picker: a horizontal list of scene entries on top and a preview area below that
 * switches between a flat multi-image preview and a VR preview. Data comes in through one of two
 * setData overloads, either as a ready list from a ResourceInfo or fetched by package id, with
 * loading, error and retry states on the list. Both paths end in changeListData, which may drop VR
 * entries, fills the adapter, and previews and selects the first entry. Tapping an entry swaps the
 * preview, and currentPreviewView records which preview tv_choose reads its selection from.
 */
package com.evneren.gugu.modules.creation.menu.operation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.libraries.app.ResourcesUtils;
import com.evneren.gugu.libraries.common.CollectionUtils;
import com.evneren.gugu.libraries.common.LogUtils;
import com.evneren.gugu.libraries.common.ToastUtils;
import com.evneren.gugu.libraries.exception.ExceptionUtils;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.creation.guide.EditorMenuSucaiVrGuide;
import com.evneren.gugu.modules.creation.guide.old.EditorMenuSucaiPackageGuide;
import com.evneren.gugu.modules.creation.menu.adapters.converts.ResourceAdapterConvert;
import com.evneren.gugu.modules.creation.menu.adapters.converts.ResourceAtomAdapterConvert;
import com.evneren.gugu.modules.creation.menu.base.ScenePreviewView;
import com.evneren.gugu.modules.creation.menu.base.SceneVrPreviewView;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Lint's ViewConstructor check is silenced because only a Context constructor exists, so this view
 * is built in code rather than inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class ChooseSceneOperationView extends BaseOperationView implements View.OnClickListener {
    private RecyclerView rvPackage;

    private ScenePreviewView scenePreviewView;
    private SceneVrPreviewView sceneVrPreviewView;
    /**
     * Points at whichever preview is visible; it stays null until the first showPreviewView call,
     * and until then tv_choose does nothing.
     */
    private ChooseVrSceneOperationView.IScenePreviewView currentPreviewView;

    private MultipleRecyclerAdapter adapterPackage;
    /**
     * Read by changeListData, so each setData overload stores it before loading the list.
     */
    private boolean filterVr = false;
    /**
     * Optional; when null, tv_choose sends the choice to the menu root instead.
     */
    private OnResultCallback<ResourceInfoAtom> listener;

    public ChooseSceneOperationView(@NonNull final Context context) {
        super(context);
        inflate(context, R.layout.view_creation_menu_operation_choose_scene, this);

        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_choose).setOnClickListener(this);

        rvPackage = (RecyclerView) findViewById(R.id.rv_content);
        rvPackage.setHasFixedSize(true);
        // The adapter holds two converters, one for single atoms and one for resource groups, so
        // the list can mix both types. Each sets the cover overlay in both branches because
        // recycled cells would otherwise keep a stale VR badge.
        adapterPackage = MultipleRecyclerAdapter.create()
                .register(new ResourceAtomAdapterConvert() {
                    @Override
                    public void convert(ViewHolderHelper helper, ResourceInfoAtom item, int position) {
                        super.convert(helper, item, position);
                        GenericDraweeHierarchy hierarchy = ((SimpleDraweeView) helper.getView(R.id.sdv_cover)).getHierarchy();
                        if (item.isVrResource()) {
                            hierarchy.setOverlayImage(OVERLAY_IMAGE_VR);
                        } else {
                            hierarchy.setOverlayImage(OVERLAY_IMAGE_DEFAULT);
                        }
                    }

                    @Override
                    protected void onItemClick(ResourceInfoAtom data, int position) {
                        showPreviewView(data);
                        // The highlight is redrawn through a full notifyDataSetChanged after the
                        // selected position moves.
                        adapterPackage.setSelectedPosition(position);
                        adapterPackage.notifyDataSetChanged();
                    }
                }.showName(true))
                .register(new ResourceAdapterConvert() {
                    @Override
                    public void convert(ViewHolderHelper helper, ResourceInfo item, int position) {
                        super.convert(helper, item, position);
                        GenericDraweeHierarchy hierarchy = ((SimpleDraweeView) helper.getView(R.id.sdv_cover)).getHierarchy();
                        if (item.isVrResource()) {
                            // VR groups hide the count badge that showFlagNumber(true) enables for
                            // this converter.
                            helper.setVisible(R.id.tv_flag_number, false);
                            hierarchy.setOverlayImage(OVERLAY_IMAGE_VR);
                        } else {
                            hierarchy.setOverlayImage(OVERLAY_IMAGE_DEFAULT);
                        }
                    }

                    @Override
                    protected void onItemClick(ResourceInfo data, int position) {
                        showPreviewView(data);
                        adapterPackage.setSelectedPosition(position);
                        adapterPackage.notifyDataSetChanged();
                    }
                }.showName(true).showFlagNumber(true));
        rvPackage.setAdapter(adapterPackage);

        scenePreviewView = (ScenePreviewView) findViewById(R.id.scene_preview);
        sceneVrPreviewView = (SceneVrPreviewView) findViewById(R.id.scene_vr_preview);
    }

    /**
     * Uses data.list directly with no request; with filterVr set, VR entries are removed from that
     * same list object, so the caller's list is changed.
     */
    public ChooseSceneOperationView setData(ResourceInfo data, boolean filterVr) {
        this.filterVr = filterVr;
        ((TextView) findViewById(R.id.tv_title)).setText(data.name);
        changeListData(data.list);
        return this;
    }

    /**
     * The package's contents are fetched by id, and the title is set at once, before the response
     * arrives.
     */
    public ChooseSceneOperationView setData(final ResourcePackageInfo data, boolean filterVr) {
        this.filterVr = filterVr;
        ((TextView) findViewById(R.id.tv_title)).setText(data.name);
        requestScene(data);
        return this;
    }

    /**
     * Shows the loading state on subscription and ties the stream to this view's lifecycle through
     * RxUtil. Results are observed on the main thread because they update views. On failure it
     * logs, toasts a description, and shows an error state whose retry calls this method again
     * with the same package.
     */
    private void requestScene(final ResourcePackageInfo data) {
        RepositoryProvider.providerMenuRepository().packageInfoStatic(data.id)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        StatefulWidget.from(rvPackage).showLoading();
                    }
                })
                .compose(RxUtil.<ResourcePackageInfo>bindToLifecycle(this))
                .subscribe(new Consumer<ResourcePackageInfo>() {
                    @Override
                    public void accept(ResourcePackageInfo response) throws Exception {
                        changeListData(response.resources);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        StatefulWidget.from(rvPackage).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                requestScene(data);
                            }
                        });
                    }
                });
    }

    /**
     * Takes a raw List because entries can be ResourceInfo or ResourceInfoAtom. VR removal walks
     * backwards so remove(i) never shifts an index still to be visited: [A vr, B, C vr] removes C
     * at i=2, keeps B, removes A at i=0, leaving [B].
     */
    private void changeListData(List list) {
        if (filterVr && list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                Object o = list.get(i);
                if (o instanceof ResourceInfo && ((ResourceInfo) o).isVrResource() ||
                        o instanceof ResourceInfoAtom && ((ResourceInfoAtom) o).isVrResource()) {
                    list.remove(i);
                }
            }
        }

        // A null, empty or fully filtered list shows the empty state and leaves the adapter's
        // previous data in place.
        if (CollectionUtils.isEmpty(list)) {
            StatefulWidget.from(rvPackage).showEmpty(false, null);
        } else {
            adapterPackage.setData(list);
            adapterPackage.notifyDataSetChanged();
            if (!CollectionUtils.isEmpty(list)) {
                // Previewing and selecting the first entry means the preview is filled as soon as
                // a list loads, without waiting for a tap.
                Object o = list.get(0);
                if (o instanceof ResourceInfo) {
                    showPreviewView(((ResourceInfo) o));
                } else if (o instanceof ResourceInfoAtom) {
                    showPreviewView(((ResourceInfoAtom) o));
                }
                adapterPackage.setSelectedPosition(0);
                adapterPackage.notifyDataSetChanged();
            }
            StatefulWidget.from(rvPackage).showContent();
            // a single entry needs no package list
            if (list.size() == 1) {
                // INVISIBLE rather than GONE keeps the list's space in the layout, and disabling
                // it blocks interaction with the lone entry.
                rvPackage.setEnabled(false);
                rvPackage.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                close();
                break;
            case R.id.tv_choose:
                if (currentPreviewView != null) {
                    // The selection comes from the visible preview, so it reflects what was last
                    // shown, not the list's highlighted row.
                    ResourceInfoAtom selected = currentPreviewView.getCurrentSelected();
                    if (listener != null) {
                        listener.onResult(selected);
                    } else {
                        getMenuRootView().selectResourceCollapsed(ResourceType.SCENE, selected);
                    }

                    // The analytics event sent depends on whether the chosen atom is a VR
                    // resource.
                    if (selected.isVrResource()) {
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20180103_13);
                    }else{
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20180103_14);
                    }
                }
                break;
        }
    }

    /**
     * A VR group is previewed through its first atom only, so its list must not be empty. A flat
     * group hands its whole list to the multi-image preview.
     */
    private void showPreviewView(ResourceInfo item) {
        if (item.isVrResource()) {
            showPreviewView((ResourceInfoAtom) item.list.get(0));
        } else {
            showPreviewView(item.list);
        }
    }

    /**
     * Setting currentPreviewView here makes tv_choose read the VR preview's selection; the flat
     * preview is hidden so only one preview shows.
     */
    private void showPreviewView(ResourceInfoAtom info) {
        currentPreviewView = sceneVrPreviewView;
        sceneVrPreviewView.changeData(info);
        scenePreviewView.setVisibility(GONE);
        sceneVrPreviewView.setVisibility(VISIBLE);

        showVRGuide();
    }

    /**
     * Shows the "HL_OLD_013" beginner guide on the choose button, posted 100 ms later on this
     * view. The flag is cleared only when Guide reports it shown, so a failed attempt is tried
     * again on the next VR preview.
     */
    private void showVRGuide() {
        if (BeginnerSettings.isShouldGuide("HL_OLD_013")) {
            final View target = findViewById(R.id.tv_choose);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (target != null) {
                        boolean show = Guide.with(target)
                                .page(new EditorMenuSucaiVrGuide(target))
                                .show();
                        if (show) {
                            BeginnerSettings.notShouldGuide("HL_OLD_013");
                        }
                    }
                }
            }, 100);
        }
    }

    /**
     * Makes the flat preview current and visible and hides the VR one.
     */
    private void showPreviewView(List<ResourceInfoAtom> data) {
        currentPreviewView = scenePreviewView;
        scenePreviewView.changeData(data);

        sceneVrPreviewView.setVisibility(GONE);
        scenePreviewView.setVisibility(VISIBLE);

        // The paging guide is offered only when there is more than one image to page through.
        if (data.size() > 1) {
            showGuide();
        }
    }

    public ChooseSceneOperationView setListener(OnResultCallback<ResourceInfoAtom> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Runs once per "HL_OLD_009" flag in the same way as showVRGuide, pointing at the preview's
     * left and right arrows.
     */
    private void showGuide() {
        if (BeginnerSettings.isShouldGuide("HL_OLD_009")) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    View left = scenePreviewView.findViewById(R.id.iv_left);
                    View right = scenePreviewView.findViewById(R.id.iv_right);
                    // Skips the guide when either arrow is not found inside the preview.
                    if (left != null && right != null) {
                        boolean show = Guide.with(left)
                                .page(new EditorMenuSucaiPackageGuide(left, right))
                                .show();
                        if (show) {
                            BeginnerSettings.notShouldGuide("HL_OLD_009");
                        }
                    }
                }
            }, 100);
        }
    }

    /**
     * The one thing tv_choose needs from a preview: the atom it currently has selected.
     */
    public interface IScenePreviewView {
        ResourceInfoAtom getCurrentSelected();
    }

    /**
     * A ColorDrawable with color 0 is fully transparent; it clears the overlay on non-VR cells.
     */
    private static final Drawable OVERLAY_IMAGE_DEFAULT = new ColorDrawable(0);
    /**
     * Loaded once when the class is initialized and shared by all VR cells of both converters.
     */
    private static final Drawable OVERLAY_IMAGE_VR = ResourcesUtils.getDrawable(R.drawable.ic_menu_pic_quanjing);
}
