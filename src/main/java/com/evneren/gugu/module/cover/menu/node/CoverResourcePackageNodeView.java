/*
 * Shows the resources of one cover resource package as a grid inside a bottom sheet that can
 * collapse to a given peek height or expand, but not hide. The constructor builds the sheet and
 * the grid, then starts loading the package's resources from the cover-menu repository, choosing
 * the background or decoration query by resource type. Tapping a resource passes it to the
 * listener set with setListener. Tapping the go-back item, or calling close, asks the enclosing
 * classify menu view to show its last children menu view.
 */
package com.evneren.gugu.module.cover.menu.node;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Px;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.cover.menu.CoverResourceInfo;
import com.evneren.gugu.data.model.cover.menu.CoverResourcePackage;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.menu.adapter.items.CoverResourceAdapterItem;
import com.evneren.gugu.module.cover.menu.adapter.items.GobackAdapterItem;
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

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 封面资源节点界面
 */
@SuppressLint("ViewConstructor")
public class CoverResourcePackageNodeView extends CoordinatorLayout implements INodeView {
    @NonNull
    private ResourceType resourceType;       // 资源类型
    @NonNull
    private CoverResourcePackage resourcePackage;
    /**
     * Receives tapped resources; it is null until setListener is called, and taps made before then
     * are dropped.
     */
    private OnResultCallback<CoverResourceInfo> listener;
    private RecyclerView rvContent;
    private MultipleTypeRecyclerAdapter resourceAdapter;
    private BottomSheetBehavior bottomSheetBehavior;        // 底部弹出行为

    /**
     * The content fills this layout under a BottomSheetBehavior, so peekHeight, in pixels, is the
     * visible height when collapsed. Loading starts here, before any listener can be attached.
     */
    public CoverResourcePackageNodeView(@NonNull Context context, @NonNull ResourceType resourceType,
                                        @NonNull CoverResourcePackage resourcePackage,
                                        @Px int peekHeight) {
        super(context);
        this.resourceType = resourceType;
        this.resourcePackage = resourcePackage;

        View contentView = View.inflate(context, R.layout.view_cover_menu_node_resource, null);
        bottomSheetBehavior = new BottomSheetBehavior();
        bottomSheetBehavior.setPeekHeight(peekHeight);
        // Not hideable, so the sheet cannot be dragged or set into a hidden state.
        bottomSheetBehavior.setHideable(false);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setBehavior(bottomSheetBehavior);
        addView(contentView, layoutParams);

        // Backgrounds get 4 columns with center-crop thumbnails; every other resource type gets 5
        // columns with fit-center thumbnails.
        int spanCount = resourceType == ResourceType.COVER_BG ? 4 : 5;
        ScalingUtils.ScaleType scaleType = resourceType == ResourceType.COVER_BG
                ? ScalingUtils.ScaleType.CENTER_CROP
                : ScalingUtils.ScaleType.FIT_CENTER;

        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        rvContent.setLayoutManager(new GridLayoutManager(context, spanCount));
        resourceAdapter = MultipleTypeRecyclerAdapter.create(context)
                .register(new CoverResourceAdapterItem()
                        .scaleType(scaleType)
                        .itemClick(new OnItemClickListener<CoverResourceInfo>() {
                            @Override
                            public void onItemClick(CoverResourceInfo data, int position) {
                                if (listener != null)
                                    listener.onResult(data);
                            }
                        }))
                .register(new GobackAdapterItem()
                        .itemClick(new OnItemClickListener<Integer>() {
                            @Override
                            public void onItemClick(Integer data, int position) {
                                close();
                            }
                        }));
        // One Integer entry, 0, goes into the header list. loadData clears only the contents, so
        // this entry stays across reloads.
        resourceAdapter.getHeaders().add(0);
        rvContent.setAdapter(resourceAdapter);

        loadData(false);
    }

    /**
     * Fetches the package's resources, delivers them on the main thread and moves the
     * StatefulWidget around rvContent through loading, empty, content and error states. isLoadMore
     * false means a first load: it shows loading, replaces the list and offers retry on error.
     * True appends and leaves the current state alone on error. The constructor passes false, and
     * retry repeats the same flag.
     */
    private void loadData(final boolean isLoadMore) {

        Observable<List<CoverResourceInfo>> observable;
        if (resourceType == ResourceType.COVER_BG) {
            observable = RepositoryProvider.providerCoverMenu().listResourceByBackground(resourcePackage.id);
        } else {
            observable = RepositoryProvider.providerCoverMenu().listResourceByDecoration(resourcePackage.id);
        }

        observable.observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        if (!isLoadMore) {
                            StatefulWidget.from(rvContent)
                                    .showLoading();
                        }
                    }
                })
                .compose(RxUtil.<List<CoverResourceInfo>>bindToLifecycle(this))
                .subscribe(new Consumer<List<CoverResourceInfo>>() {
                    @Override
                    public void accept(List<CoverResourceInfo> coverResourceInfoList) {
                        // An empty result shows the empty message and leaves the adapter's current
                        // contents untouched.
                        if (CollectionUtils.isEmpty(coverResourceInfoList)) {
                            StatefulWidget.from(rvContent)
                                    .showEmpty(R.string.comic_empty);
                        } else {
                            // First loads replace the list. For example, 8 items shown plus 8
                            // fetched leaves 8, whereas a load-more would leave 16.
                            if (!isLoadMore) {
                                resourceAdapter.getContents().clear();
                            }
                            resourceAdapter.getContents().addAll(coverResourceInfoList);
                            resourceAdapter.notifyDataSetChanged();
                            StatefulWidget.from(rvContent)
                                    .showContent();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Errors are always logged and toasted; only first loads switch to the
                        // error state, whose retry hook reruns loadData.
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        if (!isLoadMore) {
                            StatefulWidget.from(rvContent)
                                    .showError(throwable, new StatefulWidget.OnRetryListener() {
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
    public final void setVisible(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void setExpanded(boolean expanded) {
        // Collapsing returns the sheet to the peek height given to the constructor.
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(expanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public boolean isExpanded() {
        return bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Replaces any previous listener and returns this for chaining after construction.
     */
    public CoverResourcePackageNodeView setListener(OnResultCallback<CoverResourceInfo> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Treats the grandparent view as the classify menu. It returns null if the grandparent is not
     * an IClassifyMenuView, or if the node has no parent, so that getParent() throws a
     * NullPointerException.
     */
    protected IClassifyMenuView getClassifyMenuView() {
        try {
            return (IClassifyMenuView) getParent().getParent();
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
