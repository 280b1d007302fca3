/*
 * Drives the follow-recommendation screen. loadFirstPageRecommend fetches the recommendation list
 * from SubscribeRepository, turns each entry into a row object the fragment can render, and pushes
 * the result to the View. The subscribe and unsubscribe methods for comic, drama and movie, plus
 * followChannel and unFollowChannel, share one pattern. Each checks login, flips the item's state
 * in the View before the request, then on success shows a toast, adjusts the shared follow count,
 * and posts an EventBus event so other screens can update. Each request is observed on the main
 * thread and bound to the host activity's lifecycle.
 */
package com.evneren.gugu.modules.home.follower.recommend;

import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.subscribe.RecommendInfo;
import com.evneren.lib.data.response.ResponseWrapper;
import com.evneren.gugu.data.repository.ChannelRepository;
import com.evneren.gugu.data.repository.SubscribeRepository;
import com.evneren.gugu.modules.channel_read.api.ChannelReadApi;
import com.evneren.gugu.modules.channel_read.event.ChannelReadEvent;
import com.evneren.gugu.modules.home.follower.SubscribeEvent;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FollowRecommendPresenter implements FollowRecommendContract.Presenter {

    private final FollowRecommendContract.View mView;
    private final SubscribeRepository subscribeRepository;
    private final ChannelRepository channelRepository;
    /**
     * Net number of successful follow actions during this presenter's life, starting at 0. Each
     * success adds one, each successful undo subtracts one, and the bottom view is shown only
     * while the count is positive.
     */
    private int mFollowedCount;

    /**
     * Package-private, and it only stores its collaborators. No request starts until
     * loadFirstPageRecommend is called.
     */
    FollowRecommendPresenter(@NonNull FollowRecommendContract.View view,
                             @NonNull SubscribeRepository subscribeRepository,
                             @NonNull ChannelRepository channelRepository) {
        this.mView = view;
        this.subscribeRepository = subscribeRepository;
        this.channelRepository = channelRepository;
    }

    @Override
    public void loadFirstPageRecommend(boolean isRefresh) {
        if (isRefresh) {
            mView.showLoadingView(true);
        }

        // Results are moved to the main thread because both handlers touch views. bindToLifecycle
        // disposes the subscription when the host activity's lifecycle ends, so no callback
        // reaches a destroyed screen.
        loadDataByPage()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mView.getHostActivity().<List<Object>>bindToLifecycle())
                .subscribe(new Consumer<List<Object>>() {
                    @Override
                    public void accept(List<Object> subscribeFollowedInfos) throws Exception {
                        // On every success, the refresh indicator is stopped and load-more is
                        // disabled, since only one page exists.
                        mView.showRefreshView(false);
                        mView.enableLoadingMoreView(false);
                        // An empty result shows the empty view. setListData is not called in this
                        // branch, so the list keeps whatever it held before.
                        if (subscribeFollowedInfos == null || subscribeFollowedInfos.size() == 0) {
                            mView.showEmptyView(true);
                        } else {
                            mView.showLoadingView(false);
                            mView.setListData(subscribeFollowedInfos, false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.showRefreshView(false);
                        mView.showLoadingView(false);
                        mView.enableLoadingMoreView(false);
                        mView.showLoadingError(throwable.getMessage());
                    }
                });
    }

    // loading more is not supported
    @Override
    public void loadNextPageRecommend() {
    }

    /**
     * Builds the list for one screen. The repository's list is flattened into single items, each
     * item is mapped to a row object, and toList collects the rows back into a Single in their
     * original order. An empty source list yields an empty List rather than an error.
     */
    private Single<List<Object>> loadDataByPage() {
        return subscribeRepository.getRecommendList()
                .flatMap(new Function<List<RecommendInfo>, ObservableSource<RecommendInfo>>() {
                    @Override
                    public ObservableSource<RecommendInfo> apply(List<RecommendInfo> recommendInfos) throws Exception {
                        // fromIterable emits each entry synchronously, so the order of the server
                        // list is kept through map and toList.
                        return Observable.fromIterable(recommendInfos);
                    }
                })
                .map(new Function<RecommendInfo, Object>() {
                    @Override
                    public Object apply(RecommendInfo recommendInfo) throws Exception {
                        // The raw RecommendInfo is the default. Entries of any type other than 1
                        // or 2 reach the View as RecommendInfo itself.
                        Object data = recommendInfo;
                        // Type 2 becomes a channel row built from recommendInfo.channel. Type 1
                        // becomes a group row built from its arts list.
                        if (recommendInfo.type == 2) {
                            data = new FollowRecommendFragment.RecommendChannel(recommendInfo.channel);
                        } else if (recommendInfo.type == 1) {
                            // group item
                            data = new FollowRecommendFragment.RecommendArt(recommendInfo.arts);
                        }
                        return data;
                    }
                })
                .toList();
    }

    private Observable<List<RecommendInfo>> mockList() {
        String string = "[" +
                " { \"type\": 1, " +
                "\"group_list\": [ { \"type\": 3, \"type_name\": \"comic\", \"group_id\": \"123\", " +
                "\"title\": \"沐浴着春天的微风\", \"title_image\": \"app/users/avatars/tem_1492689997294.jpg\", " +
                "\"tag_list\": [ { \"tag_id\": 1, \"tag_name\": \"TAG\" }, { \"tag_id\": 2, \"tag_name\": \"TAG2\" } ], \"has_follow\": 0 }, " +
                "{ \"type\": 13, \"type_name\": \"drama\", \"group_id\": \"1234\", \"title\": \"曼珠沙华与曼陀罗已经够悲了\", " +
                "\"title_image\": \"app/users/avatars/tem_1489656412890.jpg\", " +
                "\"tag_list\": [ { \"tag_id\": 1, \"tag_name\": \"A\" }, { \"tag_id\": 2, \"tag_name\": \"B\" } ], \"has_follow\": 1 } " +
                "] }, " +
                "{ \"type\": 2, \"channel_info\": { \"channel_id\": \"12\", \"title\": \"Hello world\", " +
                "\"title_image\": \"app/users/avatars/tem_1489656412890.jpg\", " +
                "\"tag_list\": [ { \"tag_id\": 1, \"tag_name\": \"A\" }, { \"tag_id\": 2, \"tag_name\": \"B\" } ], " +
                "\"content_num\": 12, \"has_follow\": 0 } } ]";

        return Observable.just(string)
                .subscribeOn(Schedulers.computation())
                .map(new Function<String, List<RecommendInfo>>() {
                    @Override
                    public List<RecommendInfo> apply(String jsonData) throws Exception {
                        Type type = new TypeToken<List<RecommendInfo>>(){}.getType();
                        return (List<RecommendInfo>) JSONHelper.fromJson(jsonData, type);
                    }
                });
    }

    @Override
    public void retryLoadingFirstPage() {
        loadFirstPageRecommend(true);
    }

    @Override
    public void retryLoadingMoreCurrentPage() {

    }

    @Override
    public void updateFollowCount(boolean isAdd) {
        if (isAdd) {
            mFollowedCount += 1;
            mView.showBottomView(mFollowedCount > 0);
        } else {
            mFollowedCount -= 1;
            mView.showBottomView(mFollowedCount > 0);
        }
    }

    @Override
    public void subscribeComic(@NonNull final String comicSerialId) {
        if (!SettingsManagement.isLogin()) {
            mView.showLoginPage();
        } else {
            // The View is updated before the request so the tap responds at once. The failure
            // handler below only shows a toast and does not restore this state.
            mView.updateArtFollowState(comicSerialId, true);
            subscribeRepository.subscribeComic(comicSerialId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mView.getHostActivity().<ResponseWrapper<Object>>bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> objectResponseWrapper) throws Exception {
                            // Only after the server accepts does the follow count grow and a
                            // SubscribeEvent go out with the serial id and true, letting other
                            // subscribers update that comic.
                            ToastUtils.show("订阅成功");
                            updateFollowCount(true);
                            EventBus.getDefault().post(new SubscribeEvent(comicSerialId, true));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // The throwable's message is shown directly to the user.
                            ToastUtils.show(throwable.getMessage());
                        }
                    });
        }
    }

    @Override
    public void unSubscribeComic(@NonNull final String comicSerialId) {
        if (!SettingsManagement.isLogin()) {
            mView.showLoginPage();
        } else {
            mView.updateArtFollowState(comicSerialId, false);
            subscribeRepository.unSubscribeComic(comicSerialId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mView.getHostActivity().<ResponseWrapper<Object>>bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> objectResponseWrapper) throws Exception {
                            ToastUtils.show("已取消订阅");
                            updateFollowCount(false);
                            EventBus.getDefault().post(new SubscribeEvent(comicSerialId, false));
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
    public void subscribeDrama(@NonNull final String dramaSerialId) {
        if (!SettingsManagement.isLogin()) {
            mView.showLoginPage();
        } else {
            mView.updateArtFollowState(dramaSerialId, true);
            subscribeRepository.subscribeDrama(dramaSerialId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mView.getHostActivity().<ResponseWrapper<Object>>bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> objectResponseWrapper) throws Exception {
                            ToastUtils.show("订阅成功");
                            updateFollowCount(true);
                            EventBus.getDefault().post(new SubscribeEvent(dramaSerialId, true));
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
    public void unSubscribeDrama(@NonNull final String dramaSerialId) {
        if (!SettingsManagement.isLogin()) {
            mView.showLoginPage();
        } else {
            mView.updateArtFollowState(dramaSerialId, false);
            subscribeRepository.unSubscribeDrama(dramaSerialId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mView.getHostActivity().<ResponseWrapper<Object>>bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> objectResponseWrapper) throws Exception {
                            ToastUtils.show("已取消订阅");
                            updateFollowCount(false);
                            EventBus.getDefault().post(new SubscribeEvent(dramaSerialId, false));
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
    public void subscribeMovie(@NonNull final String movieSerialId) {
        if (!SettingsManagement.isLogin()) {
            mView.showLoginPage();
        } else {
            mView.updateArtFollowState(movieSerialId, true);
            subscribeRepository.subscribeMovie(movieSerialId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mView.getHostActivity().<ResponseWrapper<Object>>bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> objectResponseWrapper) throws Exception {
                            ToastUtils.show("订阅成功");
                            updateFollowCount(true);
                            EventBus.getDefault().post(new SubscribeEvent(movieSerialId, true));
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
    public void unSubscribeMovie(@NonNull final String movieSerialId) {
        if (!SettingsManagement.isLogin()) {
            mView.showLoginPage();
        } else {
            mView.updateArtFollowState(movieSerialId, false);
            subscribeRepository.unSubscribeMovie(movieSerialId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mView.getHostActivity().<ResponseWrapper<Object>>bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> objectResponseWrapper) throws Exception {
                            ToastUtils.show("已取消订阅");
                            updateFollowCount(false);
                            EventBus.getDefault().post(new SubscribeEvent(movieSerialId, false));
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
    public void followChannel(@NonNull final String channelId) {
        if (!SettingsManagement.isLogin()) {
            mView.showLoginPage();
        } else {
            // The channel is marked followed before the request, and the success handler sets the
            // same state again once the server confirms.
            mView.updateChannelFollowState(channelId, true);
            channelRepository.subscribe(channelId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mView.getHostActivity().bindToLifecycle())
                    .subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            ToastUtils.show("订阅成功");
                            // Records a tracking event for a successful channel follow; the
                            // unfollow path makes no such call.
                            UmengTrackUtils.track("UM_20170622_26");
                            mView.updateChannelFollowState(channelId, true);
                            updateFollowCount(true);
                            // Channel changes are broadcast as a ChannelReadEvent rather than a
                            // SubscribeEvent. The event's type is FOLLOW_CHANNEL and its data is
                            // the channel id.
                            ChannelReadEvent event = new ChannelReadEvent();
                            event.type = ChannelReadApi.FOLLOW_CHANNEL;
                            event.data = channelId;
                            EventBus.getDefault().post(event);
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
    public void unFollowChannel(@NonNull final String channelId) {
        if (!SettingsManagement.isLogin()) {
            mView.showLoginPage();
        } else {
            mView.updateChannelFollowState(channelId, false);
            channelRepository.unSubscribe(channelId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(mView.getHostActivity().bindToLifecycle())
                    .subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            ToastUtils.show("已取消订阅");
                            mView.updateChannelFollowState(channelId, false);
                            updateFollowCount(false);
                            ChannelReadEvent event = new ChannelReadEvent();
                            event.type = ChannelReadApi.UNFOLLOW_CHANNEL;
                            event.data = channelId;
                            EventBus.getDefault().post(event);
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
