/*
 * A bottom-sheet panel that shows a paged list of packages for one parent package id and a sex
 * value, and passes a tapped package to a set callback or, failing that, to the menu root. The
 * constructor inflates the layout, attaches a MenuBottomSheetBehavior whose state changes are
 * routed to onStateChanged, wires the adapter and starts the first page load. loadData and the
 * adapter's load-more hook share the page counter. While the sheet is expanded, the view
 * subscribes to the presenter's preview bitmap stream and shows it in ivPreview; collapsing hides
 * the preview and disposes that subscription. The enclosing menu views are reached by walking two
 * parents up the hierarchy.
 */
package com.evneren.gugu.modules.creation.menu.children.node;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.lcodecore.tkrefreshlayout.utils.DensityUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.menu.CreationMenuView;
import com.evneren.gugu.modules.creation.menu.IMenuRootView;
import com.evneren.gugu.modules.creation.menu.adapters.items.PackageAdapterItem;
import com.evneren.gugu.modules.creation.menu.base.MenuBottomSheetBehavior;
import com.evneren.gugu.modules.creation.menu.base.OnStateChangedListener;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.INodeView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.OnLoadMoreListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The view has only a code-side constructor with extra arguments, not the (Context, AttributeSet)
 * form, so it is built in code rather than inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class HairstyleResourcePackageNodeView extends CoordinatorLayout implements INodeView, View.OnClickListener {
    /**
     * The inflated node layout, added as the only child and carrying the bottom sheet behavior.
     */
    private final View contentLayout;
    private MenuBottomSheetBehavior bottomSheetBehavior;
    private MultipleTypeRecyclerAdapter resourceAdapter;
    private RecyclerView rvContent;
    private ImageView ivPreview;
    /**
     * When set, tapped packages go here instead of to the menu root's selectResourceCollapsed.
     */
    private OnResultCallback<ResourcePackageInfo> listener;
    /**
     * Subscription to the presenter's preview bitmaps; being non-null and not disposed marks the
     * preview as live, which also decides whether an item tap requests a new preview.
     */
    private Disposable previewDisposable;

    /**
     * Next page to request, starting at 1: a fresh load resets it to 1, and each successful
     * response increments it, so after page 1 arrives it is 2 and the next load-more asks for page
     * 2.
     */
    private int page = 1;
    private ResourcePackageInfo packageInfo;
    /**
     * Passed unchanged to the repository together with the package id and page.
     */
    private int sex;


    public HairstyleResourcePackageNodeView(@NonNull Context context, ResourcePackageInfo packageInfo, int sex, @Px int peekHeight) {
        super(context);
        this.packageInfo = packageInfo;
        this.sex = sex;
        // Inflated without a root so that the layout params given to addView are the ones applied.
        contentLayout = View.inflate(context, R.layout.view_creation_menu_node_resource, null);
        bottomSheetBehavior = new MenuBottomSheetBehavior();
        // Height in pixels that stays visible while the sheet is collapsed.
        bottomSheetBehavior.setPeekHeight(peekHeight);
        bottomSheetBehavior.setOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean isExpanded) {
                HairstyleResourcePackageNodeView.this.onStateChanged(isExpanded);
            }
        });
        final CoordinatorLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setBehavior(bottomSheetBehavior);
        // The lookups below search this view's children, so they only find the layout's views once
        // contentLayout has been added.
        addView(contentLayout, layoutParams);
        ((TextView) findViewById(R.id.tv_title)).setText(packageInfo.name);
        // The arrow steps back to the previous child menu; the close icon closes the whole
        // children menu (see onClick).
        findViewById(R.id.iv_arrow).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);

        ivPreview = (ImageView) findViewById(R.id.iv_preview);

        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);

        // One item type, packages drawn with FIT_CENTER; a tap goes to the listener if set,
        // otherwise to the menu root as a MATERIAL resource.
        resourceAdapter = MultipleTypeRecyclerAdapter.create(context)
                .register(new PackageAdapterItem().scaleType(ScalingUtils.ScaleType.FIT_CENTER).itemClick(new OnItemClickListener<ResourcePackageInfo>() {
                    @Override
                    public void onItemClick(@NonNull ResourcePackageInfo info, int position) {
                        if (listener != null) {
                            listener.onResult(info);
                        } else if (getClassifyMenuView().getMenuRootView() != null) {
                            getClassifyMenuView().getMenuRootView().selectResourceCollapsed(ResourceType.MATERIAL, info);
                        }

                        // Only while the preview subscription is live does it ask the presenter
                        // for a preview of the current selection at 110dp width, the same request
                        // onStateChanged makes on expanding.
                        if (previewDisposable != null && !previewDisposable.isDisposed()){
                            if (getMenuRootView() instanceof CreationMenuView) {
                                ((CreationMenuView) getMenuRootView()).getPresenter().previewCurrentSelectedEntityByWidth(DensityUtil.dp2px(getContext(),110));
                            }
                        }
                    }
                }));
        // The adapter triggers this near the end of the list; loading continues from the current
        // page counter.
        resourceAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(true);
            }
        });
        rvContent.setAdapter(resourceAdapter);
        // First load: resets page to 1 and shows the full loading state.
        loadData(false);
    }

    /**
     * Fetches one page; a fresh load (isLoadMore false) resets paging, shows loading, empty and
     * error states and replaces the contents, while a load-more appends and on failure only logs
     * and shows a toast.
     */
    private void loadData(final boolean isLoadMore) {
        if (!isLoadMore) page = 1;
        RepositoryProvider.providerMenuRepository().getSetPackageList(packageInfo.id, sex, page)
                .compose(RxUtil.<List<ResourcePackageInfo>>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Only the first page covers the list with the loading state, so appending
                        // does not blank what is already shown.
                        if (!isLoadMore) {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    }
                })
                .subscribe(new Consumer<List<ResourcePackageInfo>>() {
                    @Override
                    public void accept(List<ResourcePackageInfo> list) throws Exception {
                        // The counter advances only on success, so a failed load-more asks for the
                        // same page again the next time load-more fires.
                        page++;
                        // An empty page turns load-more off, which ends paging; any non-empty page
                        // keeps it on.
                        resourceAdapter.setEnableLoadMore(!CollectionUtils.isEmpty(list));

                        // An empty first page shows the empty state and adds nothing; an empty
                        // later page just stops paging.
                        if (!isLoadMore && CollectionUtils.isEmpty(list)) {
                            StatefulWidget.from(rvContent).showEmpty(R.string.comic_empty);
                            return;
                        }
                        StatefulWidget.from(rvContent).showContent();
                        // A fresh load replaces the list; a load-more appends to it.
                        if (!isLoadMore) resourceAdapter.getContents().clear();
                        resourceAdapter.getContents().addAll(list);
                        resourceAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // Only a failed first page shows the error state; its retry calls
                        // loadData(false) again, which restarts at page 1.
                        if (!isLoadMore) {
                            StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                                @Override
                                public void onRetry() {
                                    loadData(isLoadMore);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Clicks on other views fall through with no effect.
        switch (v.getId()) {
            case R.id.iv_arrow:
                close();
                break;
            case R.id.iv_close:
                getClassifyMenuView().closeChildrenMenu();
                break;
        }
    }

    @Override
    public final void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setExpanded(boolean expanded) {
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setExpanded(expanded);
        }
    }

    @Override
    public boolean isExpanded() {
        // True only in the exact STATE_EXPANDED state; dragging, settling or collapsed all count
        // as not expanded.
        return bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * On expand, shows ivPreview, subscribes once to the preview stream and requests a preview; if
     * the menu root is not reachable yet, it re-checks after 30 ms. On collapse, it hides the
     * preview and disposes the subscription.
     */
    protected void onStateChanged(boolean isExpanded) {
        if (isExpanded) {
            if (getMenuRootView() instanceof CreationMenuView) {
                CreationMenuView creationMenuView = (CreationMenuView) getMenuRootView();
                ivPreview.setVisibility(VISIBLE);
                // An existing live subscription is reused, so repeated expand events do not stack
                // subscriptions.
                if (previewDisposable == null || previewDisposable.isDisposed()) {
                    PublishSubject<Bitmap> previewSubject = creationMenuView.getPresenter().getCurrentSelectedEntityPreviewSubject();
                    // Without a subject no subscription is made, and the preview request below is
                    // then skipped as well.
                    if (previewSubject != null) {
                        previewDisposable = previewSubject
                                .observeOn(AndroidSchedulers.mainThread())
                                .compose(RxUtil.<Bitmap>bindToLifecycle(this))
                                .subscribe(new Consumer<Bitmap>() {
                                    @Override
                                    public void accept(Bitmap bitmap) throws Exception {
                                        // Worked example: a layout width of 300px and a 600x400
                                        // bitmap give a height of 300 * 400 / 600 = 200px;
                                        // multiplying before dividing keeps integer precision.
                                        ivPreview.setImageBitmap(bitmap);
                                        // Keep the preview's aspect ratio at its fixed width
                                        ivPreview
                                                .getLayoutParams().height = ivPreview.getLayoutParams().width *
                                                bitmap.getHeight() / bitmap.getWidth();
                                    }
                                });
                    }
                }

                // A preview is requested only once a live subscription exists to receive the
                // bitmap.
                if (previewDisposable != null && !previewDisposable.isDisposed()){
                    ((CreationMenuView) getMenuRootView()).getPresenter().previewCurrentSelectedEntityByWidth(DensityUtil.dp2px(getContext(),110));
                }
            } else if (getMenuRootView() == null) {
                // Not attached to the menu yet; check again shortly
                Observable.timer(30, TimeUnit.MILLISECONDS)
                        .compose(RxUtil.<Long>bindToLifecycle(this))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                // Re-reads the current state instead of assuming expanded, so if
                                // the sheet collapsed during the delay the collapse branch runs.
                                onStateChanged(isExpanded());
                            }
                        });
            }
        } else {
            // Disposing here means the next expand passes the check above and subscribes again.
            ivPreview.setVisibility(GONE);
            if (previewDisposable != null && !previewDisposable.isDisposed()) {
                previewDisposable.dispose();
            }
        }
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public HairstyleResourcePackageNodeView setListener(OnResultCallback<ResourcePackageInfo> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Expects the enclosing menu to be this view's grandparent; a null parent or a grandparent of
     * another type raises an exception that is turned into null.
     */
    protected IClassifyMenuView getClassifyMenuView() {
        try {
            return ((IClassifyMenuView) getParent().getParent());
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    protected IMenuRootView getMenuRootView() {
        // If the classify menu cannot be found, the resulting exception is caught and null is
        // returned.
        try {
            return getClassifyMenuView().getMenuRootView();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void close() {
        IClassifyMenuView classifyMenuView = getClassifyMenuView();
        if (classifyMenuView != null) {
            classifyMenuView.setLastChildrenMenuViewVisible();
        }
    }
}
