/*
 * Builds each page of the followed-users feed as one RxJava chain. It fetches activity after the
 * lastId cursor, and on page 1 it also fetches the unread message and pushes it, with the
 * missed-users list, to the view. The activity is turned into rows, a live-info row is added in
 * front on page 1, and the recommendation footer is added once per refresh cycle. lastId,
 * listDataCount and hasAppendRecommendData carry over between pages and are reset only when page 1
 * is requested, so pages must be loaded in order starting from 1. Follow and unfollow call the
 * server, then update the view and post a WeiboEvent on EventBus.
 */
package com.evneren.gugu.module.friend.circleofconcern;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.live.FollowLiveInfo;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.ConcernListApiEnvelope;
import com.evneren.gugu.data.model.subscribed.ConcernUserInfo;
import com.evneren.gugu.data.model.subscribed.ConcernUserMessage;
import com.evneren.gugu.data.model.subscribed.UserInfoApiEnvelope;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.friend.UnreadChangedEvent;
import com.evneren.gugu.module.subscribe.data.ChangeRefresh;
import com.evneren.gugu.module.subscribe.data.RecommendUser;
import com.evneren.gugu.modules.comment.model.RecommendUserData;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.lib.app.mvp.ListMvpPresenter;
import com.evneren.lib.app.mvp.ListMvpView;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

class LinkTabCircleOfConcernPresenter extends ListMvpPresenter<LinkTabCircleOfConcernPresenter.View, Object> {
    /**
     * Paging cursor: the log id of the last concern item received, sent with the next page
     * request; empty for page 1.
     */
    private String lastId = "";
    /**
     * Running total of concern items over all loaded pages; once it passes 20, no more footer data
     * is requested.
     */
    private int listDataCount = 0;
    /**
     * Makes sure the recommendation footer goes into at most one page's result per refresh cycle.
     */
    private boolean hasAppendRecommendData = false;

    LinkTabCircleOfConcernPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    protected Observable<List<Object>> loadData(final int page) {
        // Page 1 means a new refresh cycle, so the cursor, the count and the footer flag start
        // over before the request uses lastId.
        if (page == 1) {
            lastId = "";
            listDataCount = 0;
            hasAppendRecommendData = false;
        }
        return RepositoryProvider.providerSubscribed().getSubscribedUserActionList(lastId, page)
                .flatMap(new Function<ConcernListApiEnvelope, ObservableSource<ConcernListApiEnvelope>>() {
                    @Override
                    public ObservableSource<ConcernListApiEnvelope> apply(final ConcernListApiEnvelope concernListApiEnvelope) {
                        if (page == 1) {
                            // Runs only on page 1. It switches to the main thread because the map
                            // calls view methods. getUnreadMessage replaces errors with an empty
                            // message, so a failed unread fetch does not fail the page.
                            return getUnreadMessage().observeOn(AndroidSchedulers.mainThread()).map(new Function<ConcernUserMessage, ConcernListApiEnvelope>() {
                                @Override
                                public ConcernListApiEnvelope apply(ConcernUserMessage concernUserMessage) {
                                    getView().refreshUnreadMessage(concernUserMessage);
                                    getView().refreshMissTrendsUserList(concernListApiEnvelope.missedMessageList);
                                    return concernListApiEnvelope;
                                }
                            });
                        }
                        return Observable.just(concernListApiEnvelope);
                    }
                }).observeOn(Schedulers.io()).map(new Function<ConcernListApiEnvelope, List<Object>>() {
                    @Override
                    public List<Object> apply(ConcernListApiEnvelope envelope) {
                        List<Object> data = new ArrayList<>();
                        boolean listIsEmpty = CollectionUtils.isEmpty(envelope.concernList);
                        boolean recommendIsEmpty = CollectionUtils.isEmpty(envelope.recommendUserList);
                        if (!listIsEmpty) {
                            data.addAll(envelope.concernList);
                            lastId = envelope.concernList.get(envelope.concernList.size() - 1).getLog_id();
                            listDataCount += envelope.concernList.size();
                        }
                        if (!recommendIsEmpty) {
                            List<UserInfo> userInfoList = new ArrayList<>();
                            for (UserInfoApiEnvelope ie : envelope.recommendUserList) {
                                userInfoList.add(ie.user);
                            }
                            data.add(new RecommendUser(userInfoList));
                        }
                        if (page == 1) {
                            // Posted on every page-1 load, from the io thread, whatever the unread
                            // content is.
                            EventBus.getDefault().post(new UnreadChangedEvent(true));
                        }
                        return data;
                    }
                }).flatMap(new Function<List<Object>, Observable<List<Object>>>() {
                    @Override
                    public Observable<List<Object>> apply(final List<Object> items) {
                        // Live info is fetched for every page, but it is put at index 0 only on
                        // page 1 and only when liveInfos is not empty. A failed fetch gives an
                        // empty FollowLiveInfo and so adds no row.
                        return getRecommendLiveData().map(new Function<FollowLiveInfo, List<Object>>() {
                            @Override
                            public List<Object> apply(FollowLiveInfo followLiveInfo) {
                                if (followLiveInfo.liveInfos != null && followLiveInfo.liveInfos.size() > 0 && page == 1) {
                                    items.add(0, followLiveInfo);
                                }
                                return items;
                            }
                        });
                    }
                }).flatMap(new Function<List<Object>, ObservableSource<Pair<List<Object>, List<Object>>>>() {
                    @Override
                    public ObservableSource<Pair<List<Object>, List<Object>>> apply(final List<Object> list) {
                        // Footer data is fetched only while the total is 20 or less. For example,
                        // 15 items on page 1 still fetch it, and after a second page of 10 (total
                        // 25) later pages skip it. When skipped, an empty list stands in as the
                        // second half of the pair.
                        if (listDataCount > 20) {
                            return Observable.just(Pair.create(list, Collections.emptyList()));
                        }
                        return getRecommendFooterData().map(new Function<List<Object>, Pair<List<Object>, List<Object>>>() {
                            @Override
                            public Pair<List<Object>, List<Object>> apply(
                                    List<Object> objects) {
                                return Pair.create(list, objects);
                            }
                        });
                    }
                }).map(new Function<Pair<List<Object>, List<Object>>, List<Object>>() {
                    @Override
                    public List<Object> apply(Pair<List<Object>, List<Object>> pairs) {
                        // The first page to get here in a cycle sets the flag and gets the footer
                        // rows after its own rows; later pages return only their own rows, and any
                        // footer fetched for them is dropped. If that first page already had more
                        // than 20 items, the second list is empty and the flag is still set, so
                        // that cycle shows no footer at all.
                        if (!hasAppendRecommendData) {
                            hasAppendRecommendData = true;
                            List<Object> result = new ArrayList<>();
                            result.addAll(pairs.first);
                            result.addAll(pairs.second);
                            return result;
                        } else {
                            return pairs.first;
                        }
                    }
                });
    }

    @SuppressWarnings({"ResultOfMethodCallIgnored", "deprecation"})
    private Observable<ConcernUserMessage> getUnreadMessage() {
        // Keeps only the message part of the user info; any error becomes a new empty
        // ConcernUserMessage.
        return RepositoryProvider.providerSubscribed().getSubscribedUserInfo()
                .map(new Function<ConcernUserInfo, ConcernUserMessage>() {
                    @Override
                    public ConcernUserMessage apply(ConcernUserInfo concernUserInfo) {
                        return concernUserInfo.message;
                    }
                }).onErrorReturnItem(new ConcernUserMessage());
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private Observable<List<Object>> getRecommendFooterData() {
        // Recommended activity items are tagged with item type 1 so they can be told apart from
        // the user's own concern items.
        Observable<List<CircleOfConcern>> recurList = RepositoryProvider.providerSubscribed().getRecUserActionList()
                .map(new Function<List<CircleOfConcern>, List<CircleOfConcern>>() {
                    @Override
                    public List<CircleOfConcern> apply(List<CircleOfConcern> data) {
                        for (CircleOfConcern item : data) {
                            item.setItemType(1);
                        }
                        return data;
                    }
                });
        return Observable
                .zip(RepositoryProvider.providerUser().getRecommendUserList().map(RecommendUserData::transform), recurList, new BiFunction<RecommendUserData, List<CircleOfConcern>, List<Object>>() {
                    @Override
                    public List<Object> apply(RecommendUserData rec, List<CircleOfConcern> circleOfConcerns) {
                        List<Object> objects = new ArrayList<>();
                        if (rec.recommendUserInfos != null && !rec.recommendUserInfos.isEmpty()) {
                            objects.add(rec);
                        }
                        objects.addAll(circleOfConcerns);
                        return objects;
                    }
                })
                .map(new Function<List<Object>, List<Object>>() {
                    @Override
                    public List<Object> apply(List<Object> objects) {
                        objects.add(new ChangeRefresh());
                        return objects;
                    }
                });
    }

    private Observable<FollowLiveInfo> getRecommendLiveData() {
        // Any error becomes an empty FollowLiveInfo, so a failed live request never fails the
        // page.
        return RepositoryProvider.providerLiveRepo().getConcernLiveList()
                .onErrorReturn(new Function<Throwable, FollowLiveInfo>() {
                    @Override
                    public FollowLiveInfo apply(Throwable throwable) {
                        return new FollowLiveInfo();
                    }
                });
    }

    void onUserFollowClick(@NonNull final UserInfo data) {
        // Results arrive on the main thread and the subscription is bound to the presenter's
        // lifecycle. On success, the view's rows are updated and a USER_FOLLOW WeiboEvent carrying
        // the user id is posted. On failure, the error is logged and shown as a toast, and the
        // rows are left unchanged.
        RepositoryProvider.providerUser().follow(data.id)
                .observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) {
                        getView().notifyUserFollowStateChange(data.id, true);
                        WeiboEvent event = new WeiboEvent();
                        event.type = "USER_FOLLOW";
                        event.data = data.id;
                        EventBus.getDefault().post(event);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    void onUserUnFollowClick(@NonNull final UserInfo data) {
        // Same as onUserFollowClick but for cancelFollow: on success the rows are set to
        // unfollowed and a USER_UNFOLLOW event is posted.
        RepositoryProvider.providerUser().cancelFollow(data.id)
                .observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) {
                        getView().notifyUserFollowStateChange(data.id, false);
                        WeiboEvent event = new WeiboEvent();
                        event.type = "USER_UNFOLLOW";
                        event.data = data.id;
                        EventBus.getDefault().post(event);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Adds to the list view contract the follow-state patch and the two header updates that
     * loadData sends on page 1.
     */
    interface View extends ListMvpView<Object> {
        void notifyUserFollowStateChange(String userId, boolean isFollowed);

        void refreshUnreadMessage(@Nullable ConcernUserMessage data);

        void refreshMissTrendsUserList(@Nullable List<ConcernUserMessage> data);
    }
}
