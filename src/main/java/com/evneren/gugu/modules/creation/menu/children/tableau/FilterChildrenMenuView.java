/*
 * Shows a bottom-sheet panel that lists filter resources from the menu repository and marks the
 * list as loading, empty, error or content. Tapping a filter sends the choice either to the
 * tableau classify menu or to the root view. While a preview subscription is live, a tap also asks
 * the presenter for a fresh preview. Expanding the sheet subscribes to the presenter's preview
 * bitmap stream and shows each bitmap. Collapsing hides the preview and disposes the subscription.
 * Every lookup goes through getParent().getParent(), so the view must sit two levels below an
 * IClassifyMenuView.
 */
package com.evneren.gugu.modules.creation.menu.children.tableau;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lcodecore.tkrefreshlayout.utils.DensityUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.libraries.app.DisplayUtils;
import com.evneren.gugu.libraries.app.ResourcesUtils;
import com.evneren.gugu.libraries.common.LogUtils;
import com.evneren.gugu.libraries.common.ToastUtils;
import com.evneren.gugu.libraries.exception.ExceptionUtils;
import com.evneren.gugu.module.movie.menu.IMovieMenuRootView;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.creation.menu.CreationMenuView;
import com.evneren.gugu.modules.creation.menu.ICreationMenuRootView;
import com.evneren.gugu.modules.creation.menu.IMenuRootView;
import com.evneren.gugu.modules.creation.menu.adapters.converts.ResourceAtomAdapterConvert;
import com.evneren.gugu.modules.creation.menu.base.MenuBottomSheetBehavior;
import com.evneren.gugu.modules.creation.menu.base.OnItemClickListener;
import com.evneren.gugu.modules.creation.menu.base.OnStateChangedListener;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.classify.TableauMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class FilterChildrenMenuView extends FrameLayout implements IChildrenMenuView {
    private ImageView ivPreview;
    private RecyclerView rvContent;
    /**
     * The field is created here, so it already exists when the constructor attaches it; its expand
     * and collapse events drive onStateChanged.
     */
    private MenuBottomSheetBehavior bottomSheetBehavior = new MenuBottomSheetBehavior();
    private MultipleRecyclerAdapter resourcePackageAdapter;
    /**
     * The subscription to the presenter's preview stream; non-null and not disposed means the
     * preview is active, which both item taps and expanding check before asking for a preview.
     */
    private Disposable previewDisposable;

    public FilterChildrenMenuView(@NonNull Context context) {
        super(context);

        // 210 dp is how much of the sheet stays visible when it is collapsed.
        bottomSheetBehavior.setPeekHeight(DisplayUtils.dp2px(210));
        bottomSheetBehavior.setOnStateChangedListener(new OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean isExpand) {
                FilterChildrenMenuView.this.onStateChanged(isExpand);
            }
        });
        // The behavior only takes effect on a direct child of a CoordinatorLayout, which is why
        // the inflated content is wrapped in one through these layout params.
        final CoordinatorLayout.LayoutParams contentLayoutParams = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        contentLayoutParams.setBehavior(bottomSheetBehavior);
        final CoordinatorLayout coordinatorLayout = new CoordinatorLayout(context);
        final View contentLayout = View.inflate(context, R.layout.view_creation_menu_children_filter, null);
        coordinatorLayout.addView(contentLayout, contentLayoutParams);
        addView(coordinatorLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // These lookups succeed only because the inflated layout was attached to this view on the
        // line before; if they ran earlier they would return null.
        ivPreview = (ImageView) findViewById(R.id.iv_preview);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        resourcePackageAdapter = MultipleRecyclerAdapter.create()
                .register(new ResourceAtomAdapterConvert().showName(true)
                        .itemClick(new OnItemClickListener<ResourceInfoAtom>() {
                            @Override
                            public void onItemClick(ResourceInfoAtom data, int position) {
                                // The event is tracked before the root-view check, so every tap
                                // counts even when no root view is found.
                                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20180103_25);

                                if (getMenuRootView() != null) {
                                    // A movie root under a tableau classify menu selects through
                                    // TableauMenuView; any other root selects without collapsing
                                    // the sheet.
                                    if (getClassifyMenuView() instanceof TableauMenuView && getMenuRootView() instanceof IMovieMenuRootView) {
                                        ((TableauMenuView) getClassifyMenuView())
                                                .selectResource(ResourceType.FILTER, data);
                                    } else {
                                        getMenuRootView().selectResourceNotCollapsed(ResourceType.FILTER, data);
                                    }
                                    // A new preview, scaled to 110 dp wide, is requested only
                                    // while the preview subscription is live, that is, after an
                                    // expand has subscribed.
                                    if (previewDisposable != null && !previewDisposable.isDisposed()
                                            && getMenuRootView() instanceof CreationMenuView) {
                                        ((CreationMenuView) getMenuRootView()).getPresenter()
                                                .previewCurrentEditBlockScaleByWidth(DensityUtil.dp2px(getContext(), 110));
                                    }
                                }
                            }
                        }));
        rvContent.setAdapter(resourcePackageAdapter);
        // The list loads as soon as the view is built, with no wait for the first expand.
        update();
    }

    @Override
    public void update() {
        // The repository result is handled on the main thread; the loading state shows at
        // subscribe time, and the chain is tied to this view's lifecycle.
        RepositoryProvider.providerMenuRepository().listResourceByFilter()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        StatefulWidget.from(rvContent).showLoading();
                    }
                })
                .compose(RxUtil.<List<ResourceInfoAtom>>bindToLifecycle(this))
                .subscribe(new Consumer<List<ResourceInfoAtom>>() {
                    @Override
                    public void accept(List<ResourceInfoAtom> resourceInfoAtomList) throws Exception {
                        // An empty result shows the empty state with a jump action, and the
                        // adapter keeps its old data.
                        if (resourceInfoAtomList.size() == 0) {
                            StatefulWidget.from(rvContent).showEmpty(true, new StatefulWidget.OnJumpListener() {
                                @Override
                                public void onJump() {
                                    // The same category and column ids are used on both routes
                                    // below.
                                    int categoryId = 14;
                                    int columnId = -1;
                                    // A creation root opens the shop directly; otherwise a tableau
                                    // classify menu gets GOTO_CLOUD_SHOP with the ids as a Pair;
                                    // if neither applies, the jump does nothing.
                                    if (getMenuRootView() instanceof ICreationMenuRootView) {
                                        ((ICreationMenuRootView) getMenuRootView())
                                                .gotoCloudShop(categoryId, columnId);
                                    } else if (getClassifyMenuView() instanceof TableauMenuView) {
                                        ((TableauMenuView) getClassifyMenuView())
                                                .selectResource(ResourceType.GOTO_CLOUD_SHOP, Pair.create(categoryId, columnId));
                                    }
                                }
                            });
                        } else {
                            // The data is replaced wholesale, so the whole list is refreshed
                            // rather than individual rows.
                            resourcePackageAdapter.setData(resourceInfoAtomList);
                            resourcePackageAdapter.notifyDataSetChanged();
                            StatefulWidget.from(rvContent).showContent();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the error is logged and shown as a toast, and retrying calls
                        // update again, which runs the full chain including the loading state.
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                update();
                            }
                        });
                    }
                });
    }

    /**
     * The bottom-sheet behavior calls this; true means the sheet has expanded, false that it has
     * collapsed.
     */
    protected void onStateChanged(boolean isExpand) {
        if (isExpand) {
            // Only a creation root shows a preview; with any other root, expanding leaves the
            // preview untouched.
            if (getMenuRootView() instanceof ICreationMenuRootView) {
                ivPreview.setVisibility(VISIBLE);
                // A new subscription is made only when none is live, so repeated expand events do
                // not stack subscriptions; if the presenter returns no subject, nothing
                // subscribes.
                if ((previewDisposable == null || previewDisposable.isDisposed()) && getMenuRootView() instanceof CreationMenuView) {
                    PublishSubject<Bitmap> previewBitmap = ((CreationMenuView) getMenuRootView()).getPresenter()
                            .getCurrentEditBlockPreviewSubject();
                    if (previewBitmap != null) {
                        previewDisposable = previewBitmap.observeOn(AndroidSchedulers.mainThread())
                                .compose(RxUtil.<Bitmap>bindToLifecycle(this))
                                .subscribe(new Consumer<Bitmap>() {
                                    @Override
                                    public void accept(Bitmap bitmap) throws Exception {
                                        ivPreview.setImageBitmap(bitmap);
                                        // The height is scaled to keep the bitmap's aspect ratio,
                                        // for example a width of 300 with a 600x400 bitmap gives
                                        // 300*400/600 = 200; the multiplication runs first, so
                                        // integer division loses little.
                                        ivPreview.getLayoutParams().height = ivPreview.getLayoutParams().width * bitmap.getHeight() / bitmap.getWidth();
                                    }
                                });
                    }
                }
                // Asking for a preview right after subscribing makes the presenter push a first
                // bitmap into the stream.
                if (previewDisposable != null && !previewDisposable.isDisposed() && getMenuRootView() != null
                        && getMenuRootView() instanceof CreationMenuView) {
                    ((CreationMenuView) getMenuRootView()).getPresenter()
                            .previewCurrentEditBlockScaleByWidth(DensityUtil.dp2px(getContext(), 110));
                }
            }
        } else {
            // Disposing on collapse lets the next expand subscribe again.
            ivPreview.setVisibility(GONE);
            if (previewDisposable != null && !previewDisposable.isDisposed()) {
                previewDisposable.dispose();
            }
        }
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_tableau_filter);
    }

    @Override
    public final void setExpanded(boolean expand) {
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setExpanded(expand);
        }
    }

    @Override
    public final boolean isExpanded() {
        return bottomSheetBehavior != null && bottomSheetBehavior.isExpanded();
    }

    @Override
    public final void setVisible(boolean isVisible) {
        setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public int getCurrentCategoryId() {
        // No category of its own, as with the other panels without one.
        return -1;
    }

    @Override
    public boolean shouldVisibleSearchView() {
        return false;
    }

    @Override
    public void close() {
        // Closing is delegated to the parent classify menu, which removes this child panel.
        getClassifyMenuView().closeChildrenMenu();
    }

    protected IClassifyMenuView getClassifyMenuView() {
        // The view is expected two levels below the classify menu; any other placement throws
        // here, from the cast or from a missing parent.
        return (IClassifyMenuView) getParent().getParent();
    }

    @Nullable
    protected IMenuRootView getMenuRootView() {
        // Any failure in the lookup, such as a missing parent or the wrong type, turns into null,
        // and callers guard against that with null or instanceof checks.
        try {
            return getClassifyMenuView().getMenuRootView();
        } catch (Exception e) {
            return null;
        }
    }
}
