/*
 * Adds a load-more trigger to the header/footer adapter, working in one of two modes chosen at
 * construction. If the RecyclerView's parent is a ChuManRefreshLayout, that layout detects the end
 * and forwards to the ILoadMoreListener, and setLoadMoreEnable and finishLoadMore pass through to
 * it. Otherwise a scroll listener calls checkLoadMore, which fires the listener once the last
 * adapter position is visible, and a footer row shows an animated loading message. In the scroll
 * mode, isLoadMoreDoing blocks repeat triggers until the caller calls finishLoadMore after its
 * load completes.
 */
package com.evneren.gugu.common.utils.support.recycler.loadmore;

import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.LoadMoreHolderData;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.modules.create.game.CreateUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

@Deprecated
public class LoadMoreRecyclerAdapter extends HeadFootRecyclerAdapter {
    /**
     * Set through setLoadMoreListener. While it is null, neither mode triggers anything.
     */
    private ILoadMoreListener loadMoreListener;

    /**
     * Holds the parent refresh layout, or null when there is none or no RecyclerView was given. It
     * is assigned only in the constructor and decides which mode is used.
     */
    private ChuManRefreshLayout mChuManRefreshLayout;

    private boolean isLoadMoreEnable = false;
    /**
     * Set when a scroll-mode load fires and cleared only by finishLoadMore. A caller that never
     * calls finishLoadMore gets no further loads in that mode.
     */
    private boolean isLoadMoreDoing = false;
    /**
     * Footer item appended to mFootList when load more is enabled without a refresh layout. An
     * identity comparison with it marks the footer position.
     */
    private LoadMoreHolderData loadMoreHolderData;

    public LoadMoreRecyclerAdapter(@Nullable RecyclerView recyclerView) {
        super(recyclerView);
        if (recyclerView != null) {
            // Only the direct parent is checked, so a refresh layout higher up is not detected.
            if (recyclerView.getParent() instanceof ChuManRefreshLayout) {
                mChuManRefreshLayout = (ChuManRefreshLayout) recyclerView.getParent();
            } else {
                mChuManRefreshLayout = null;
            }
        }
        if (mChuManRefreshLayout != null) {
            mChuManRefreshLayout.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {
                @Override
                public void onLodeMore() {
                    // The listener is read at call time, so one set after construction is still
                    // used.
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            });
        }

        loadMoreHolderData = new LoadMoreHolderData();
        // The footer text is fixed to the loading string here, and LoadingMoreHolder shows it on
        // bind.
        loadMoreHolderData.setMsg(GuGuContextUtil.getApplication().getString(R.string.loading));
        addRegister(new AbsSingleRecyclerRegister<LoadMoreHolderData>(R.layout.item_load_more) {
            @Override
            public Class<? extends LoadMoreHolderData> getDataClass() {
                return LoadMoreHolderData.class;
            }

            @Override
            public BaseRecyclerHolder<LoadMoreHolderData> onCreateHolder(View itemView, int layoutId) {
                return new LoadingMoreHolder(itemView, layoutId);
            }
        });

        if (recyclerView != null) {
            // The scroll listener is registered in both modes, but the check inside skips it when
            // a refresh layout exists. That field cannot change after construction.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // 当有刷新布局时，不在这里添加加载更多监听
                    if (mChuManRefreshLayout == null) {
                        checkLoadMore(recyclerView);
                    }
                }
            });
        }
    }

    /**
     * 检测是否需要加载更多
     *
     * @param recyclerView recyclerView
     */
    public void checkLoadMore(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            if (layoutManager instanceof LinearLayoutManager) {
                // Example: with 10 adapter items including the footer, the trigger fires when
                // position 9 is the last visible one.
                int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                if (lastVisibleItemPosition == itemCount - 1) {
                    onLastItemVisible(recyclerView);
                }
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                // Only the final span's entry is compared with the last position.
                int[] into = new int[staggeredGridLayoutManager.getSpanCount()];
                staggeredGridLayoutManager.findLastVisibleItemPositions(into);
                int spanCount = staggeredGridLayoutManager.getSpanCount();
                int itemCount = layoutManager.getItemCount();
                if (into[spanCount - 1] == itemCount - 1) {
                    onLastItemVisible(recyclerView);
                }
            }
        }
    }

    /**
     * 最后一项可见
     *
     * @param recyclerView recyclerView
     */
    private void onLastItemVisible(RecyclerView recyclerView) {
        // All three conditions must hold. The flag is set before posting, so repeated scroll
        // callbacks do not queue a second load while one is pending.
        if (isLoadMoreEnable && !isLoadMoreDoing && loadMoreListener != null) {
            isLoadMoreDoing = true;
            // Posting runs the listener after the current scroll callback instead of inside it.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.onLoadMore();
                }
            });

        }
    }

    public LoadMoreRecyclerAdapter setLoadMoreEnable(boolean isLoadMoreEnable) {
        this.isLoadMoreEnable = isLoadMoreEnable;

        // 当有刷新布局时
        if (mChuManRefreshLayout != null) {
            mChuManRefreshLayout.setEnableLoadmore(isLoadMoreEnable);
        } else {    // 没有刷新布局
            // The footer is removed first so enabling twice does not add a duplicate, then
            // appended after the other footers when enabling.
            mFootList.remove(loadMoreHolderData);
            if (isLoadMoreEnable) {
                mFootList.add(mFootList.size(), loadMoreHolderData);
            }
        }
        // Refreshes in both modes so the footer change becomes visible.
        notifyDataSetChanged();
        return this;
    }

    public LoadMoreRecyclerAdapter finishLoadMore() {
        // Re-arms the scroll-mode trigger, so it must be called after each load.
        isLoadMoreDoing = false;
        // 当有刷新布局时
        if (mChuManRefreshLayout != null) {
            mChuManRefreshLayout.finishLoadmore();
        }
        return this;
    }

    public LoadMoreRecyclerAdapter setLoadMoreListener(ILoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        return this;
    }

    public boolean isLoadMorePosition(int position) {
        // Compares by identity against the single footer item, so only that instance counts.
        return getDataByPosition(position) == loadMoreHolderData;
    }

    /**
     * Holder for the footer row, which cycles through three frame animations in turn.
     */
    private class LoadingMoreHolder extends BaseRecyclerHolder<LoadMoreHolderData> {
        /**
         * Field initializers run after the superclass constructor, so getView can find the child
         * views here. Each ImageView's background must be an AnimationDrawable or the cast fails.
         */
        private AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) getView(R.id.loadingImageView)).getBackground();
        private AnimationDrawable animationDrawable1 = (AnimationDrawable) ((ImageView) getView(R.id.loadingImageView_1)).getBackground();
        private AnimationDrawable animationDrawable2 = (AnimationDrawable) ((ImageView) getView(R.id.loadingImageView_2)).getBackground();
        private TextView mHintTextView = (TextView) getView(R.id.tv_msg);

        LoadingMoreHolder(View itemView, int layoutId) {
            super(itemView, layoutId);
        }

        @Override
        public void setData(LoadMoreHolderData data) {
            super.setData(data);
            mHintTextView.setText(data.getMsg());
            // The period is one full round of the first animation. For example, frames of 100, 100
            // and 150 ms give 350 ms, so each of the three animations gets one round per tick in
            // turn.
            int durationTime = 0;
            // 计算加载动画一轮的总时长
            for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                durationTime += animationDrawable.getDuration(i);
            }
            // A new interval starts on every bind. It is tied to the item view's lifecycle through
            // RxUtil and delivered on the main thread, where the drawables are started and
            // stopped.
            Observable.interval(durationTime, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxUtil.<Long>bindToLifecycle(itemView))
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long times) {
                            // Ticks count 0, 1, 2 and so on. The tick modulo 3 picks the one
                            // drawable that runs while the other two are stopped, starting with
                            // animationDrawable1 at tick 0.
                            if (times % 3 == 0) {
                                CreateUtils.trace(this, times.toString());
                                animationDrawable1.start();
                                animationDrawable.stop();
                                animationDrawable2.stop();
                            } else if (times % 3 == 1) {
                                animationDrawable.start();
                                animationDrawable1.stop();
                                animationDrawable2.stop();
                            } else if (times % 3 == 2) {
                                animationDrawable2.start();
                                animationDrawable1.stop();
                                animationDrawable.stop();
                            }
                        }
                    });
        }
    }

    /**
     * The retry listener of the empty view, named on this adapter.
     */
    public interface OnLoadingAgainListener extends com.evneren.gugu.common.interfaces.OnLoadingAgainListener {
    }
}
