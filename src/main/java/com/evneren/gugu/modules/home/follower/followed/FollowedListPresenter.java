/*
 * Builds the followed list by merging a row of subscribed channels with a page of subscription
 * updates into typed list items for the view, and forwards comment posting and subscribe or
 * unsubscribe requests. The first-page load emits the channel item from channelList ahead of the
 * items from subscribeActivities, drops entries typed -1, and collects everything into one list;
 * later pages only append activity items. The view's show type being 10 decides both which
 * repository call supplies the activities and whether items are typed 1 or 2. The page counter is
 * the one piece of shared mutable state: loadFirstPageRecommend resets it to 1 and
 * loadNextPageRecommend advances it before each request. Results are bound to the host activity's
 * lifecycle and delivered on the Android main thread before the view is touched.
 */
package com.evneren.gugu.modules.home.follower.followed;

import android.support.annotation.NonNull;

import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.data.model.subscribe.SubscribeArt;
import com.evneren.gugu.data.repository.SubscribeRepository;
import com.evneren.gugu.modules.comment.api.CommentMovieSingleApi;
import com.evneren.gugu.modules.comment.api.CommentV2Api;
import com.evneren.gugu.modules.comment.domain.PostCommentData;
import com.evneren.gugu.modules.conference.interfaces.IBlogCommentCallback;
import com.evneren.gugu.modules.home.follower.FollowUnreadEvent;
import com.evneren.gugu.modules.user.domain.ReadHistory;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FollowedListPresenter implements FollowedListContract.Presenter {
    private final FollowedListContract.View mView;
    private final SubscribeRepository subscribeRepository;
    /**
     * Page number sent with the activity request; it starts at 1, is reset to 1 by each first-page
     * load and is incremented before each next-page request, so the first next-page call asks for
     * page 2.
     */
    private int currentPage = 1;

    FollowedListPresenter(@NonNull FollowedListContract.View view, @NonNull SubscribeRepository subscribeRepository) {
        this.mView = view;
        this.subscribeRepository = subscribeRepository;
    }

    /**
     * 自定义频道集合
     *
     * @return 频道集合
     */
    private Observable<FollowedListFragment.ItemData> channelList() {
        // Errors from the channel request become an empty list, so the read-history check still
        // runs. The outer onErrorReturnItem turns any later error into a type -1 item, which
        // loadFirstPageRecommend filters out, so this stream never fails the first-page load.
        return subscribeRepository.subscribeChannels(1)
                .onErrorReturnItem(new ArrayList<Channel>())
                .switchMap(new Function<List<Channel>, ObservableSource<List<Channel>>>() {
                    @Override
                    public ObservableSource<List<Channel>> apply(final List<Channel> channels) throws Exception {
                        // A history lookup error counts as no recent history. When history exists,
                        // a placeholder channel with id "-101" is inserted at index 0 of the same
                        // list the repository returned. For example, two fetched channels plus
                        // recent history give a three-entry list with the placeholder first.
                        return hasRecentReadHistory().onErrorReturnItem(false)
                                .map(new Function<Boolean, List<Channel>>() {
                                    @Override
                                    public List<Channel> apply(Boolean aBoolean) throws Exception {
                                        if (aBoolean) {
                                            Channel item = new Channel();
                                            item.channel_id = "-101";
                                            channels.add(0, item);
                                        }
                                        return channels;
                                    }
                                });
                    }
                })
                .map(new Function<List<Channel>, FollowedListFragment.ItemData>() {
                    @Override
                    public FollowedListFragment.ItemData apply(List<Channel> channels) throws Exception {
                        // An empty list, for example no channels fetched and no recent history,
                        // yields type -1 so the channel row is dropped rather than shown blank;
                        // otherwise the whole list becomes one type 0 item.
                        if (channels.isEmpty()) {
                            return new FollowedListFragment.ItemData(-1, null);
                        }
                        return new FollowedListFragment.ItemData(0, new FollowedListFragment.Channels(channels));
                    }
                })
                .onErrorReturnItem(new FollowedListFragment.ItemData(-1, null));
    }

    /**
     * Emits exactly one boolean and then completes: true only when the database returns a
     * non-null, non-empty recent read history list. The query runs on the io scheduler because it
     * reads the local database.
     */
    private Observable<Boolean> hasRecentReadHistory() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                List<ReadHistory> readHistories = DBManage.getInstance().getRecentReadHistory();
                if (readHistories == null || readHistories.isEmpty()) {
                    e.onNext(false);
                } else {
                    e.onNext(true);
                }
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io());
    }

    private Observable<FollowedListFragment.ItemData> subscribeActivities(int page) {
        // Each page list is flattened into single SubscribeArt emissions so each can be enriched
        // and wrapped on its own. An empty page emits nothing, and an error from the repository is
        // not caught here, so it reaches the subscriber.
        return getMethodByType(page)
                .flatMap(new Function<List<SubscribeArt>, ObservableSource<SubscribeArt>>() {
                    @Override
                    public ObservableSource<SubscribeArt> apply(List<SubscribeArt> subscribeArts) throws Exception {
                        return Observable.fromIterable(subscribeArts);
                    }
                })
                .map(new Function<SubscribeArt, SubscribeArt>() {
                    @Override
                    public SubscribeArt apply(SubscribeArt subscribeArt) throws Exception {
                        // Only entries with contentType 1, a positive updateNo and a non-null
                        // singleInfo get local read info; null entries and all others pass through
                        // unchanged, with localReadInfo left as it was.
                        if (subscribeArt == null
                                || subscribeArt.contentType != 1
                                || subscribeArt.updateNo <= 0
                                || subscribeArt.singleInfo == null) {
                            return subscribeArt;
                        }

                        SubscribeArt.LocalReadInfo localReadInfo = new SubscribeArt.LocalReadInfo();
                        ReadHistory readHistory = null;
                        // Types 3, 13 and 21 each query a different last-read-history lookup by
                        // serialId; any other type leaves readHistory null and takes the
                        // server-data branch below.
                        if (subscribeArt.type == 3) {
                            readHistory = DBManage.getInstance().findLastComicSerialsReadHistory(subscribeArt.serialId);
                        } else if (subscribeArt.type == 13) {
                            readHistory = DBManage.getInstance().findLastDramaSerialsReadHistory(subscribeArt.serialId);
                        } else if (subscribeArt.type == 21) {
                            readHistory = DBManage.getInstance().findLastMovieSerialsReadHistory(subscribeArt.serialId);
                        }
                        // A local history record wins: its group id, works id, name and fixed
                        // group index are copied and fromCache is true. Without one, the serial id
                        // and the single item's id and title from the server are used, with
                        // groupIndex -1 and fromCache false.
                        if (readHistory != null) {
                            localReadInfo.fromCache = true;
                            localReadInfo.serialId = readHistory.getGroupID();
                            localReadInfo.artId = readHistory.getWorksID();
                            localReadInfo.artTitle = readHistory.getName();
                            localReadInfo.groupIndex = readHistory.getFixedGroupIndex();
                        } else {
                            localReadInfo.fromCache = false;
                            localReadInfo.serialId = subscribeArt.serialId;
                            localReadInfo.artId = subscribeArt.singleInfo.artId;
                            localReadInfo.artTitle = subscribeArt.singleInfo.title;
                            localReadInfo.groupIndex = -1;
                        }
                        subscribeArt.localReadInfo = localReadInfo;
                        return subscribeArt;
                    }
                })
                .map(new Function<SubscribeArt, FollowedListFragment.ItemData>() {
                    @Override
                    public FollowedListFragment.ItemData apply(SubscribeArt subscribeActivity) throws Exception {
                        // Show type 10 wraps items as type 1 and any other show type as type 2;
                        // the same test in getMethodByType decides which repository call supplies
                        // the page.
                        if (mView.getShowType() == 10) {
                            return new FollowedListFragment.ItemData(1, subscribeActivity);
                        }
                        return new FollowedListFragment.ItemData(2, subscribeActivity);
                    }
                });
    }

    private Observable<List<SubscribeArt>> getMethodByType(int page) {
        // Show type 10 reads subscribeActivities and any other show type reads
        // getSubscribeGroupList, both with the same page number.
        if (mView.getShowType() == 10) {
            return subscribeRepository.subscribeActivities(page);
        }
        return subscribeRepository.getSubscribeGroupList(page);
    }

    @Override
    public void loadFirstPageRecommend(final boolean isPullToRefresh) {
        // A pull-to-refresh call shows the loading view and any other call shows the refresh view;
        // the handlers below check the same flag to decide which one to hide.
        if (isPullToRefresh) {
            mView.showLoadingView(true);
        } else {
            mView.showRefreshView(true);
        }
        // Resetting here makes the next loadNextPageRecommend call request page 2.
        currentPage = 1;
        // startWith subscribes to the channel stream first, so its item lands at index 0 of the
        // collected list, ahead of the activity items. toList waits for both streams to complete,
        // so a failed activity request discards the channel item too and goes to the error
        // handler.
        subscribeActivities(currentPage)
                .startWith(channelList())
                .filter(new Predicate<FollowedListFragment.ItemData>() {
                    @Override
                    public boolean test(FollowedListFragment.ItemData itemData) throws Exception {
                        // Drops the type -1 item that channelList produces when there are no
                        // channels or an error occurred.
                        return itemData.type != -1;
                    }
                })
                .toList()
                .compose(mView.getHostActivity().<List<FollowedListFragment.ItemData>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FollowedListFragment.ItemData>>() {
                    @Override
                    public void accept(List<FollowedListFragment.ItemData> itemDatas) throws Exception {
                        //清除未读资源
                        EventBus.getDefault().post(new FollowUnreadEvent(false));
                        // A list holding only the channel row still counts as non-empty, so
                        // loading more is enabled as soon as any item exists. With zero items the
                        // empty view is shown and loading more is turned off.
                        if (itemDatas != null && itemDatas.size() > 0) {
                            if (isPullToRefresh) {
                                mView.showLoadingView(false);
                            }
                            mView.bindListData(itemDatas, false);
                            //加载更多可用
                            mView.enableLoadingMoreView(true);
                        } else {
                            mView.showEmptyView();
                            //加载更多不可用
                            mView.enableLoadingMoreView(false);
                        }
                        if (!isPullToRefresh) {
                            mView.showRefreshView(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the pull-to-refresh path shows the empty view and turns loading
                        // more off, while the other path only hides the refresh view.
                        if (isPullToRefresh) {
                            mView.showEmptyView();
                            //加载更多不可用
                            mView.enableLoadingMoreView(false);
                        } else {
                            mView.showRefreshView(false);
                        }
                    }
                });

    }

    @Override
    public void loadNextPageRecommend() {
        // The page is advanced before the request, so the first call after a first-page load
        // fetches page 2.
        currentPage += 1;

        // Unlike the first page, no channel item and no -1 filter are involved; every item from
        // subscribeActivities here is type 1 or 2.
        subscribeActivities(currentPage)
                .toList()
                .compose(mView.getHostActivity().<List<FollowedListFragment.ItemData>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FollowedListFragment.ItemData>>() {
                    @Override
                    public void accept(List<FollowedListFragment.ItemData> itemDatas) throws Exception {
                        // The loading-more indicator is finished first in both the success and
                        // error handlers. An empty page turns loading more off, which is how the
                        // end of the list is detected.
                        mView.onLoadingMoreFinish();
                        if (itemDatas != null && !itemDatas.isEmpty()) {
                            mView.bindListData(itemDatas, true);
                            mView.enableLoadingMoreView(true);
                        } else {
                            mView.enableLoadingMoreView(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed page leaves the items already bound untouched; only the error
                        // message from the throwable is passed to the view.
                        mView.onLoadingMoreFinish();
                        mView.showLoadingMoreError(throwable.getMessage());
                    }
                });
    }

    @Override
    public void retryLoadingMoreCurrentPage() {
    }


    @Override
    public void openChannelDetail(@NonNull String channel_id) {
        // Only forwards the id to the view; no request is made here.
        mView.showChannelDetailPage(channel_id);
    }

    @Override
    public void sendCongratulationCommend(@NonNull final SubscribeArt art, @NonNull String content) {
        // Nothing happens at all, not even the dialog, unless the item has isOfficial 1 and a
        // non-null singleInfo, whose artId is the comment target. The dialog is shown before the
        // endpoint is chosen, and every branch, including the fallback, hides it again.
        if (art.isOfficial == 1 && art.singleInfo != null) {
            mView.showCommentRequestDialog(true);
            // Type 3 posts through sendComment with an empty string and null as its third and
            // fourth arguments, type 13 through comicScriptAddComment, and type 21 through
            // movieSingleAddComment on a new CommentMovieSingleApi; all three callbacks handle
            // results the same way.
            if (art.type == 3) {
                PostCommentData data = new PostCommentData();
                data.setID(art.singleInfo.artId);
                data.setMessage(content);
                CommentV2Api.getCommentApi(mView.getHostActivity())
                        .sendComment(data.getID(), data.getMessage(), "",
                                null, true, new IBlogCommentCallback() {

                                    @Override
                                    public void onReplySuccess(ApiResult ret) {

                                    }

                                    @Override
                                    public void onCommentSuccess(com.evneren.gugu.common.api.core.model.ApiResult ret) {
                                        mView.showCommentRequestDialog(false);
                                        // A successful result sets isOfficial and needCongratulate
                                        // to 0 on the art object the caller passed in, so a second
                                        // call for the same item fails the guard above and does
                                        // nothing. A failed result passes the server's message to
                                        // the view.
                                        if (ret.isSuccess()) {
                                            art.isOfficial = 0;
                                            art.needCongratulate = 0;
                                            mView.notifyCommentResult(true, "评论成功");
                                        } else {
                                            mView.notifyCommentResult(false, ret.getMessage().getMessage());
                                        }
                                    }

                                    @Override
                                    public void onFail(Exception e, String msg) {
                                        // A request failure hides the dialog and reports the
                                        // callback's message, leaving the art flags set, so the
                                        // guard still allows another attempt.
                                        mView.showCommentRequestDialog(false);
                                        mView.notifyCommentResult(false, msg);
                                    }
                                });
            } else if (art.type == 13) {
                PostCommentData data = new PostCommentData();
                data.setID(art.singleInfo.artId);
                data.setMessage(content);
                CommentV2Api.getCommentApi(mView.getHostActivity())
                        .comicScriptAddComment(data, true, new IBlogCommentCallback() {
                            @Override
                            public void onReplySuccess(ApiResult ret) {

                            }

                            @Override
                            public void onCommentSuccess(ApiResult ret) {
                                mView.showCommentRequestDialog(false);
                                // Same result handling as the type 3 branch: success clears both
                                // flags on art and reports success, anything else reports the
                                // server message.
                                if (ret.isSuccess()) {
                                    art.isOfficial = 0;
                                    art.needCongratulate = 0;
                                    mView.notifyCommentResult(true, "评论成功");
                                } else {
                                    mView.notifyCommentResult(false, ret.getMessage().getMessage());
                                }
                            }

                            @Override
                            public void onFail(Exception e, String msg) {
                                mView.showCommentRequestDialog(false);
                                mView.notifyCommentResult(false, msg);
                            }
                        });
            } else if (art.type == 21) {
                PostCommentData data = new PostCommentData();
                data.setID(art.singleInfo.artId);
                data.setMessage(content);
                CommentMovieSingleApi commentMovieSingleApi = new CommentMovieSingleApi();
                commentMovieSingleApi.movieSingleAddComment(data, true, new IBlogCommentCallback() {
                    @Override
                    public void onReplySuccess(ApiResult ret) {

                    }

                    @Override
                    public void onCommentSuccess(ApiResult ret) {
                        mView.showCommentRequestDialog(false);
                        // Same result handling as the other two branches, so all three comment
                        // endpoints update art and the view in the same way.
                        if (ret.isSuccess()) {
                            art.isOfficial = 0;
                            art.needCongratulate = 0;
                            mView.notifyCommentResult(true, "评论成功");
                        } else {
                            mView.notifyCommentResult(false, ret.getMessage().getMessage());
                        }
                    }

                    @Override
                    public void onFail(Exception e, String msg) {
                        mView.showCommentRequestDialog(false);
                        mView.notifyCommentResult(false, msg);
                    }
                });
            } else {
                // Any other type hides the dialog shown above and shows the message_update string
                // instead of posting.
                mView.showCommentRequestDialog(false);
                ToastUtils.show(com.evneren.gugu.R.string.message_update);
            }
        }
    }

    @Override
    public void subscribeComic(@NonNull String serialId) {
        // Without a login the view opens the login page and no request is sent. Otherwise the
        // response is moved to the main thread for the toast and dropped once the host activity's
        // lifecycle ends.
        if (!SettingsManagement.isLogin()) {
            mView.showLoginPage();
        } else {
            subscribeRepository.subscribeComic(serialId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mView.getHostActivity().<ResponseWrapper<Object>>bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> responseWrapper) throws Exception {
                            ToastUtils.show("订阅成功");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Neither outcome changes presenter or view state; both only show a
                            // toast, with the error's own message on failure.
                            ToastUtils.show(throwable.getMessage());
                        }
                    });
        }
    }

    @Override
    public void unSubscribeComic(@NonNull String serialId) {
        // Same login gate, threading and lifecycle binding as subscribeComic; only the repository
        // call and the success toast differ.
        if (!SettingsManagement.isLogin()) {
            mView.showLoginPage();
        } else {
            subscribeRepository.unSubscribeComic(serialId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mView.getHostActivity().<ResponseWrapper<Object>>bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> responseWrapper) throws Exception {
                            ToastUtils.show("已取消订阅");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ToastUtils.show(throwable.getMessage());
                        }
                    });
        }
    }

    @Override
    public void subscribeDrama(@NonNull String serialId) {
        // Follows the subscribeComic pattern with the drama repository call; a failure shows the
        // throwable's message as a toast.
        if (!SettingsManagement.isLogin()) {
            mView.showLoginPage();
        } else {
            subscribeRepository.subscribeDrama(serialId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mView.getHostActivity().<ResponseWrapper<Object>>bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> responseWrapper) throws Exception {
                            ToastUtils.show("订阅成功");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ToastUtils.show(throwable.getMessage());
                        }
                    });
        }
    }

    @Override
    public void unSubscribeDrama(@NonNull String serialId) {
        // Same pattern as unSubscribeComic with the drama repository call; the list items are not
        // updated here, only a toast is shown.
        if (!SettingsManagement.isLogin()) {
            mView.showLoginPage();
        } else {
            subscribeRepository.unSubscribeDrama(serialId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mView.getHostActivity().<ResponseWrapper<Object>>bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> responseWrapper) throws Exception {
                            ToastUtils.show("已取消订阅");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            ToastUtils.show(throwable.getMessage());
                        }
                    });
        }
    }
}
