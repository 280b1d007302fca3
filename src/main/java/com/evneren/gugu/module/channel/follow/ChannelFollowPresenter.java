/*
 * Loads pages of followed channels from the channel repository and submits a work to a channel,
 * reporting each result to the View on the main thread. The page counter is shared by first-page
 * and load-more requests. onRequest resets it to 1, onLoadMore advances it, and a failed load-more
 * steps it back. Every subscription is composed with bindToLifecycle.
 */
package com.evneren.gugu.module.channel.follow;

import android.support.annotation.NonNull;

import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.data.model.channel.ChannelPostResult;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ChannelFollowPresenter extends MvpPresenter<ChannelFollowPresenter.View> {

    private int mPage;

    public ChannelFollowPresenter(@NonNull View view) {
        super(view);
    }

    /**
     * When is_reload is true, as for pull-to-refresh, the loading widget is not shown, but
     * hideReloading still runs when the request ends. Errors go to showReloadError for either kind
     * of request.
     */
    public void onRequest(String groupId, int type, final boolean is_reload){
        mPage = 1;
        RepositoryProvider.providerChannel().followChannelList(groupId, type, 0, mPage)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (!is_reload) {
                            getView().showReloading();
                        }
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        getView().hideReloading();
                    }
                }).subscribe(new Consumer<List<Channel>>() {
            @Override
            public void accept(List<Channel> channels) throws Exception {
                getView().commitData(channels);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                getView().showReloadError(throwable);
            }
        });
    }

    public void onLoadMore(String groupId, int type){
        // The page advances before the request and is stepped back if the request fails. On failure
        // the view ends its load-more and a toast with the error description is shown.
        mPage ++;
        // The page this request asked for is captured so the error handler can tell whether a
        // newer call has moved mPage since then.
        final int page = mPage;
        RepositoryProvider.providerChannel().followChannelList(groupId, type, 0, mPage)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<List<Channel>>() {
            @Override
            public void accept(List<Channel> channels) throws Exception {
                getView().loadMore(channels);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Rollback happens only if mPage is unchanged. For example, if page 3 fails after
                // another load-more moved mPage to 4, it stays at 4. If onRequest reset it to 1
                // while page 2 was in flight, it stays at 1.
                if (mPage == page) {
                    mPage = page - 1;
                }
                getView().loadMoreError();
                ToastUtil.makeToast(ExceptionUtils.getDescription(throwable));
            }
        });
    }

    /**
     * On failure only a toast is shown; the view is not notified, so the row keeps its earlier
     * status.
     */
    public void postToChannel(int type, String groupId, final String channel_id) {
        RepositoryProvider.providerChannel().postWorksToChannel(type, groupId, channel_id)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<ChannelPostResult>() {
            @Override
            public void accept(ChannelPostResult channelPostResult) throws Exception {
                getView().postSuccess(channel_id, channelPostResult);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                ToastUtil.makeToast(ExceptionUtils.getDescription(throwable));
            }
        });
    }

    /**
     * Package-private, so only classes in this package, such as ChannelFollowActivity, can
     * implement it.
     */
    interface View extends MvpView {
        void commitData(List<Channel> channels);
        void loadMore(List<Channel> channels);
        void loadMoreError();
        void showReloading();
        void hideReloading();
        void showReloadError(Throwable e);
        void postSuccess(String channel_id, ChannelPostResult result);
    }
}
