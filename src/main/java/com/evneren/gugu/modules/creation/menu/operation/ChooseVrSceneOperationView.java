/*
 * Panel for picking a scene from a list of scene entries. The entries come either from a
 * ResourceInfo's own list or from a package fetched by id through the menu repository, and when
 * filterVr is set, VR entries are dropped first. Choosing an entry routes it to one of two
 * previews: a plain pack goes to the flat preview with its whole atom list, and a VR pack or
 * single atom goes to the VR preview. currentPreviewView remembers which preview is active, and
 * the choose button reads its current atom and hands it to the listener or, without one, to the
 * menu root view.
 */
package com.evneren.gugu.modules.creation.menu.operation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.guide.EditorMenuSucaiVrGuide;
import com.evneren.gugu.modules.creation.guide.old.EditorMenuSucaiPackageGuide;
import com.evneren.gugu.modules.creation.menu.adapters.converts.ResourceAdapterConvert;
import com.evneren.gugu.modules.creation.menu.adapters.converts.ResourceAtomAdapterConvert;
import com.evneren.gugu.modules.creation.menu.base.ScenePreviewView;
import com.evneren.gugu.modules.creation.menu.base.SceneVrPreviewView;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

@SuppressLint("ViewConstructor")
public class ChooseVrSceneOperationView extends BaseOperationView implements View.OnClickListener {
    /**
     * Must be set before the list data arrives. Both setData overloads assign it first, and the
     * async load reads it only when its result comes back.
     */
    private boolean filterVr = false;
    private RecyclerView rvPackage;
    private MultipleRecyclerAdapter adapterPackage;
    private ScenePreviewView scenePreviewView;
    private SceneVrPreviewView sceneVrPreviewView;
    /**
     * Static overlays are shared by every row of every instance. The transparent one is used to
     * wipe the VR badge from recycled rows.
     */
    private static final Drawable OVERLAY_IMAGE_VR = ResourcesUtils.getDrawable(R.drawable.ic_menu_pic_quanjing);
    private static final Drawable OVERLAY_IMAGE_DEFAULT = new ColorDrawable(Color.TRANSPARENT);
    /**
     * Null until the first entry is previewed. The choose button does nothing while it is null.
     */
    private IScenePreviewView currentPreviewView;
    private OnResultCallback<ResourceInfoAtom> listener;

    /**
     * Implemented by both preview widgets, so the choose button can ask whichever is visible for
     * its current atom.
     */
    public interface IScenePreviewView {
        ResourceInfoAtom getCurrentSelected();
    }

    public ChooseVrSceneOperationView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.view_creation_menu_operation_choose_scene, this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_choose).setOnClickListener(this);
        rvPackage = findViewById(R.id.rv_content);
        rvPackage.setHasFixedSize(true);
        // One adapter holds mixed rows: single atoms and resource packs, each with its own
        // converter but the same cover overlay and click handling.
        adapterPackage = MultipleRecyclerAdapter.create()
                .register(new ResourceAtomAdapterConvert() {
                    @Override
                    public void convert(ViewHolderHelper helper, ResourceInfoAtom item, int position) {
                        super.convert(helper, item, position);
                        SimpleDraweeView draweeView = helper.getView(R.id.sdv_cover);
                        GenericDraweeHierarchy draweeHierarchy = draweeView.getHierarchy();
                        // Both branches set an overlay because view holders are recycled, and a
                        // row reused from a VR item would otherwise keep the VR badge.
                        if (item.isVrResource()) {
                            draweeHierarchy.setOverlayImage(OVERLAY_IMAGE_VR);
                        } else {
                            draweeHierarchy.setOverlayImage(OVERLAY_IMAGE_DEFAULT);
                        }
                    }

                    @Override
                    protected void onItemClick(ResourceInfoAtom item, int position) {
                        // Previews the tapped item, then moves the highlight. The full refresh
                        // redraws both the old and the new selected rows.
                        showPreviewView(item);
                        adapterPackage.setSelectedPosition(position);
                        adapterPackage.notifyDataSetChanged();
                    }
                }.showName(true))
                .register(new ResourceAdapterConvert() {
                    @Override
                    public void convert(ViewHolderHelper helper, ResourceInfo item, int position) {
                        super.convert(helper, item, position);
                        SimpleDraweeView draweeView = helper.getView(R.id.sdv_cover);
                        GenericDraweeHierarchy draweeHierarchy = draweeView.getHierarchy();
                        if (item.isVrResource()) {
                            // VR packs hide the item count badge that showFlagNumber enables.
                            helper.setVisible(R.id.tv_flag_number, false);
                            draweeHierarchy.setOverlayImage(OVERLAY_IMAGE_VR);
                        } else {
                            draweeHierarchy.setOverlayImage(OVERLAY_IMAGE_DEFAULT);
                        }
                    }

                    @Override
                    protected void onItemClick(ResourceInfo item, int position) {
                        showPreviewView(item);
                        adapterPackage.setSelectedPosition(position);
                        adapterPackage.notifyDataSetChanged();
                    }
                }.showName(true).showFlagNumber(true));
        rvPackage.setAdapter(adapterPackage);
        scenePreviewView = findViewById(R.id.scene_preview);
        sceneVrPreviewView = findViewById(R.id.scene_vr_preview);
    }

    /**
     * Uses the list already held in resourceInfo, so the content appears synchronously.
     */
    public ChooseVrSceneOperationView setData(ResourceInfo resourceInfo, boolean filterVr) {
        this.filterVr = filterVr;
        ((TextView) findViewById(R.id.tv_title)).setText(resourceInfo.name);
        changeListData(resourceInfo.list);
        return this;
    }

    /**
     * Loads the package contents asynchronously by id; the list shows a loading state until they
     * arrive.
     */
    public ChooseVrSceneOperationView setData(final ResourcePackageInfo packageInfo, boolean filterVr) {
        this.filterVr = filterVr;
        ((TextView) findViewById(R.id.tv_title)).setText(packageInfo.name);
        requestScene(packageInfo);
        return this;
    }

    /**
     * The result is delivered on the main thread and the subscription is tied to this view's
     * lifecycle. On failure it logs, shows a toast, and offers a retry that repeats the same
     * request for the same package.
     */
    private void requestScene(final ResourcePackageInfo packageInfo) {
        RepositoryProvider.providerMenuRepository()
                .packageInfoStatic(packageInfo.id)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        StatefulWidget.from(rvPackage).showLoading();
                    }
                })
                .compose(RxUtil.<ResourcePackageInfo>bindToLifecycle(ChooseVrSceneOperationView.this))
                .subscribe(new Consumer<ResourcePackageInfo>() {
                    @Override
                    public void accept(ResourcePackageInfo packageInfo) {
                        changeListData(packageInfo.resources);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        StatefulWidget.from(rvPackage).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                requestScene(packageInfo);
                            }
                        });
                    }
                });
    }

    /**
     * The raw list may hold ResourceInfo and ResourceInfoAtom objects. The VR filter removes items
     * in place from the caller's list, walking backwards so that a removal never shifts an index
     * not yet visited. Example: [vrA, b, vrC] removes vrC at i=2, keeps b at i=1 and removes vrA
     * at i=0, leaving [b].
     */
    private void changeListData(List resources) {
        if (filterVr && null != resources) {
            for (int i = resources.size() - 1; i >= 0; i--) {
                Object object = resources.get(i);
                if (object instanceof ResourceInfo && ((ResourceInfo) object).isVrResource()) {
                    resources.remove(i);
                } else if (object instanceof ResourceInfoAtom && ((ResourceInfoAtom) object).isVrResource()) {
                    resources.remove(i);
                }
            }
        }
        // A null list, or one the filter emptied, shows the empty state and leaves the adapter's
        // previous data untouched.
        if (CollectionUtils.isEmpty(resources)) {
            StatefulWidget.from(rvPackage).showEmpty(false ,null);
        } else {
            adapterPackage.setData(resources);
            adapterPackage.notifyDataSetChanged();
            // The first entry is previewed and highlighted automatically, so the choose button
            // works without a tap.
            if (!CollectionUtils.isEmpty(resources)) {
                Object o = resources.get(0);
                if (o instanceof ResourceInfo) {
                    showPreviewView(((ResourceInfo) o));
                } else if (o instanceof ResourceInfoAtom) {
                    showPreviewView(((ResourceInfoAtom) o));
                }
                adapterPackage.setSelectedPosition(0);
                adapterPackage.notifyDataSetChanged();
            }
            StatefulWidget.from(rvPackage).showContent();
            // With only one entry there is nothing to switch between. The strip is disabled and
            // made INVISIBLE, which keeps its space in the layout.
            if (resources.size() == 1) {
                rvPackage.setEnabled(false);
                rvPackage.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                close();
                break;
            // With a listener the selection goes to that callback and the panel stays open.
            // Without one, the menu root applies it as a SCENE resource.
            case R.id.tv_choose:
                if (null != currentPreviewView) {
                    ResourceInfoAtom selectedItem = currentPreviewView.getCurrentSelected();
                    if (null != listener) {
                        listener.onResult(selectedItem);
                    } else {
                        getMenuRootView().selectResourceCollapsed(ResourceType.SCENE, selectedItem);
                    }
                }
                break;
        }
    }

    /**
     * A VR pack previews only its first atom in the VR view, so its list must not be empty. Other
     * packs show every atom in the flat preview.
     */
    private void showPreviewView(ResourceInfo<?> resourceInfo) {
        if (resourceInfo.isVrResource()) {
            showPreviewView(resourceInfo.list.get(0));
        } else {
            showPreviewView(resourceInfo.list);
        }
    }

    /**
     * currentPreviewView is switched together with visibility, so the choose button always reads
     * the preview that is on screen.
     */
    private void showPreviewView(ResourceInfoAtom resourceInfoAtom) {
        currentPreviewView = sceneVrPreviewView;
        sceneVrPreviewView.changeData(resourceInfoAtom);
        scenePreviewView.setVisibility(GONE);
        sceneVrPreviewView.setVisibility(VISIBLE);
        showVRGuide();
    }

    private void showVRGuide() {
        // The guide is posted 100 ms later. Its key is cleared only when the guide really shows,
        // so a failed attempt is retried on the next VR preview.
        if (BeginnerSettings.isShouldGuide("HL_OLD_013")) {
            final View target = findViewById(R.id.tv_choose);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (target != null
                            && new EditorMenuSucaiVrGuide(target).showInner()) {
                        BeginnerSettings.notShouldGuide("HL_OLD_013");
                    }
                }
            },100);
        }
    }

    private void showPreviewView(List<ResourceInfoAtom> resourceInfoAtoms) {
        currentPreviewView = scenePreviewView;
        scenePreviewView.changeData(resourceInfoAtoms);
        sceneVrPreviewView.setVisibility(GONE);
        scenePreviewView.setVisibility(VISIBLE);

        // The left/right browsing guide is offered only when there is more than one atom to page
        // through.
        if (resourceInfoAtoms.size() > 1) {
            showGuide();
        }
    }

    /**
     * When set, selections go to this callback instead of the menu root view.
     */
    public ChooseVrSceneOperationView setListener(OnResultCallback<ResourceInfoAtom> listener) {
        this.listener = listener;
        return this;
    }


    private void showGuide() {
        if (BeginnerSettings.isShouldGuide("HL_OLD_009")) {
            postDelayed(()->{
                // The arrows are looked up inside the preview at run time. If either is missing
                // the guide is skipped and its key stays set.
                View left = scenePreviewView.findViewById(R.id.iv_left);
                View right = scenePreviewView.findViewById(R.id.iv_right);
                if (left != null
                        && right != null
                        && new EditorMenuSucaiPackageGuide(left, right).showInner()) {
                    BeginnerSettings.notShouldGuide("HL_OLD_009");
                }
            },100);
        }
    }
}
