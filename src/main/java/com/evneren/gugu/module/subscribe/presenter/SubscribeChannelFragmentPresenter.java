/*
 * Loads the followed channels page by page and passes each result to the view, and opens a channel
 * when it is tapped. refresh and loadMore share the page counter: refresh sets it back to 1, and
 * each successful response moves it on by one. Both requests deliver their results on the main
 * thread. Both are composed with bindToLifecycle. Tapping a channel clears its unread count in the
 * list item and redraws only that row.
 */
package com.evneren.gugu.module.subscribe.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.data.model.channel.ChannelInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * Paged list of the channels the user follows. Opening a channel clears its unread badge.
 */
public class SubscribeChannelFragmentPresenter extends MvpPresenter<SubscribeChannelFragmentPresenter.View> {
    /**
     * Next page to request; refresh starts again from 1.
     */
    private int page = 1;

    /**
     * The view is handed to the presenter base, and getView() reads it back in every callback
     * below.
     */
    public SubscribeChannelFragmentPresenter(@NonNull View view) {
        super(view);
    }

    /**
     * isPullRefresh is true for the pull gesture, which has its own indicator; otherwise the list
     * area shows the loading state.
     */
    public void refresh(final boolean isPullRefresh) {
        page = 1;
        // Page 1 is always requested here; after a successful response the counter is 2, so the
        // next loadMore asks for page 2.
        RepositoryProvider.providerSubscribed().getSubscribedChannelList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (!isPullRefresh) {
                        getView().showLoading();
                    }
                })
                .compose(this.<List<ChannelInfo>>bindToLifecycle())
                .subscribe(list -> {
                    // The counter advances even when the page is empty, though load-more is
                    // switched off in that case.
                    page++;
                    getView().setRefreshing(false);
                    // A null page and an empty page are treated alike: the empty state is shown
                    // and paging stops.
                    if (list == null || list.isEmpty()) {
                        getView().showEmpty();
                        getView().setEnableLoadMore(false);
                    } else {
                        getView().closeLoading();
                        getView().resetData(list);
                        getView().setEnableLoadMore(true);
                    }
                }, throwable -> {
                    // A failed refresh leaves page at 1 and does not change the load-more setting.
                    throwable.printStackTrace();
                    getView().setRefreshing(false);
                    getView().showLoadingFail();
                });
    }

    /**
     * Requests whatever page the counter holds. On failure the counter is not moved, so the next
     * call retries the same page.
     */
    public void loadMore() {
        RepositoryProvider.providerSubscribed().getSubscribedChannelList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<ChannelInfo>>bindToLifecycle())
                .subscribe(list -> {
                    page++;
                    getView().addPageData(list);
                    // An empty or null page ends paging; any non-empty page keeps it on.
                    getView().setEnableLoadMore(list != null && !list.isEmpty());
                }, throwable -> getView().setEnableLoadMore(false));
    }

    /**
     * position must be the row of data in the view's list, because only that row is redrawn.
     */
    public void onClickChannel(int position, ChannelInfo data) {
        if (data == null) {
            return;
        }
        ChannelReadMainActivity.open(new ContextProxy(getView().getActivity()), data.id);
        // The count is cleared on the local item after the channel is opened, and the row is
        // redrawn only if the count was nonzero.
        if (data.unreadNum != 0) {
            data.unreadNum = 0;
            getView().notifyItem(position);
        }
    }

    public interface View extends MvpView {
        Activity getActivity();

        LoadMoreRecyclerAdapter getAdapter();

        void resetData(List<ChannelInfo> dataList);

        void addPageData(List<ChannelInfo> dataList);

        void showLoading();

        void closeLoading();

        void showLoadingFail();

        void showEmpty();

        void notifyItem(int position);

        void setRefreshing(boolean refresh);

        void setEnableLoadMore(boolean enable);
    }
}
