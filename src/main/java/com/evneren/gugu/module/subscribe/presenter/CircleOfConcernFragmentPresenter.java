/*
 * Drives a feed of activity from followed users. refresh loads the first page together with the
 * viewer's header info; loadMore fetches later pages by cursor and, at most once per refresh
 * cycle, a footer of recommended users and items, and the View renders the mixed row list. Paging
 * state lives in lastId, page, listDataCount and hasAppendRecommendData: refresh resets it and
 * getData advances it after each response, so each load-more continues from the previous page.
 * Click handlers turn numeric type codes on feed items into navigation to reader, detail, comment
 * or web screens. Like, comment, follow and removal results are applied directly to the adapter's
 * row objects and redrawn, and changeBackground uploads an image and then sends the upload result
 * to the server.
 */
package com.evneren.gugu.module.subscribe.presenter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.CircleOfConcernComment;
import com.evneren.gugu.data.model.subscribed.CircleOfConcernSource;
import com.evneren.gugu.data.model.subscribed.ConcernListApiEnvelope;
import com.evneren.gugu.data.model.subscribed.ConcernUserInfo;
import com.evneren.gugu.data.model.subscribed.UserInfoApiEnvelope;
import com.evneren.gugu.data.model.user.RecommendNpcEnvelope;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.model.works.ShareObj;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.post.RegionDetailNormalActivity;
import com.evneren.gugu.module.post.RegionDetailOfficialActivity;
import com.evneren.gugu.module.post.detail.PostDetailActivity;
import com.evneren.gugu.module.subscribe.data.ChangeRefresh;
import com.evneren.gugu.module.subscribe.data.ConcernHeaderData;
import com.evneren.gugu.module.subscribe.data.PartEmpty;
import com.evneren.gugu.module.subscribe.data.RecommendNpc;
import com.evneren.gugu.module.subscribe.data.RecommendUser;
import com.evneren.gugu.module.subscribe.detail.CircleOfConcernDetailActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.another.self.AnotherSelfActivity;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImagePreviewDelOrSaveActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.square.reward.RewardActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardAnswerDetailActivity;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.gugu.modules.web_h5.WebHelper;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps paging state between calls, so a single instance must serve both refresh and every
 * following loadMore for the same list. Result handlers that touch the view sit after
 * observeOn(mainThread), and each chain is bound to the view lifecycle through bindToLifecycle.
 */
public class CircleOfConcernFragmentPresenter extends MvpPresenter<CircleOfConcernFragmentPresenter.View> {
    public CircleOfConcernFragmentPresenter(@NonNull CircleOfConcernFragmentPresenter.View view) {
        super(view);
    }

    /**
     * Paging cursor: the log id of the last item of the most recent non-empty page, sent with page
     * to the feed request. The empty string is the value used for the first page after a refresh.
     */
    protected String lastId = "";
    /**
     * Page number, starting at 1. getData increments it after every response, including responses
     * with an empty list.
     */
    private int page = 1;
    /**
     * Becomes true the first time loadMore's final map runs, so the recommendation footer is
     * appended at most once per refresh cycle.
     */
    private boolean hasAppendRecommendData = false;
    /**
     * Running total of feed items received since the last refresh. loadMore checks it against 20
     * to decide whether to request the footer at all.
     */
    private int listDataCount = 0;

    /**
     * Reloads the list from the first page. When isShowEmptyView is true, no loading indicator is
     * shown while the request runs. Success replaces all adapter rows; failure closes the
     * indicator and shows the failure state.
     */
    public void refresh(final boolean isShowEmptyView) {
        // The reset must come before getData() is called, because getData reads lastId and page
        // when it builds the request, not when it is subscribed.
        lastId = "";
        page = 1;
        listDataCount = 0;
        hasAppendRecommendData = false;
        // zipWith waits for one feed page and one user-info value. getConcernUserInfo falls back
        // to local data on error, so in practice only a feed failure reaches the error handler.
        // Example: 3 feed items and 2 recommended users give [header, item1, item2, item3,
        // RecommendUser(2 users)]; no items and no recommendations give [header, PartEmpty].
        getData().zipWith(getConcernUserInfo(), new BiFunction<ConcernListApiEnvelope, ConcernUserInfo, List<Object>>() {
            @Override
            public List<Object> apply(ConcernListApiEnvelope data, ConcernUserInfo user) {
                // The header row is always first and carries the viewer's info plus the
                // missed-message list from the same response.
                ConcernHeaderData headerData = new ConcernHeaderData();
                headerData.userInfo = user;
                headerData.mayMissedMessage = data.missedMessageList;

                List<Object> value = new ArrayList<>();
                value.add(headerData);
                // A null list and an empty list are both treated as empty.
                boolean isListEmpty = (data.concernList == null || data.concernList.isEmpty());
                boolean isRecommendEmpty = (data.recommendUserList == null || data.recommendUserList.isEmpty());

                if (!isListEmpty) {
                    value.addAll(data.concernList);
                }
                if (!isRecommendEmpty) {
                    // Unwraps each envelope into a plain UserInfo, so all recommended users end up
                    // in a single RecommendUser row placed after the feed items.
                    List<UserInfo> recommendUsers = new ArrayList<>();
                    for (UserInfoApiEnvelope envelope : data.recommendUserList) {
                        recommendUsers.add(envelope.user);
                    }
                    value.add(new RecommendUser(recommendUsers));
                }
                // PartEmpty is added only when both the feed and the recommendations are missing,
                // so the header row is still shown above it.
                if (isListEmpty && isRecommendEmpty) {
                    value.add(new PartEmpty());
                }
                return value;
            }
        }).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {

                // The loading indicator is shown at subscription time, before any data arrives.
                if (!isShowEmptyView) {
                    getView().showLoading();
                }
            }
        }).compose(this.<List<Object>>bindToLifecycle()).subscribe(new Consumer<List<Object>>() {
            @Override
            public void accept(List<Object> envelope) {
                if (envelope == null || envelope.size() == 0) {
                    getView().showEmpty();
                } else {
                    // resetData replaces all existing rows, which drops whatever earlier loadMore
                    // calls had appended.
                    getView().resetData(envelope);
                    getView().closeLoading();
                    getView().setEnableLoadMore(envelope.size() > 0);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // On failure, the indicator is closed before the failure state is shown, so the
                // two never appear together.
                throwable.printStackTrace();
                getView().closeLoading();
                getView().showLoadingFail();
            }
        });
    }

    /**
     * Prefers the server's user info. If that request errors, onErrorResumeNext switches to a
     * value built from the locally stored profile, and the callable runs only at that point. With
     * no stored profile, the returned ConcernUserInfo has no userInfo set, but the stream still
     * emits, so refresh's zip is not blocked.
     */
    protected Observable<ConcernUserInfo> getConcernUserInfo() {
        Observable<ConcernUserInfo> fromDB = Observable.fromCallable(new Callable<ConcernUserInfo>() {
            @Override
            public ConcernUserInfo call() {
                ConcernUserInfo info = new ConcernUserInfo();
                UserProfile userProfile = Settings.getUserProfile();
                if (null != userProfile) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.id = userProfile.userId;
                    userInfo.nickname = userProfile.nickname;
                    userInfo.avatar = userProfile.avatar;
                    info.userInfo = userInfo;
                }
                return info;
            }
        });
        return RepositoryProvider.providerSubscribed().getSubscribedUserInfo().onErrorResumeNext(fromDB);
    }

    /**
     * Appends the next page. The request uses the cursor that the previous getData left behind.
     * The page is turned into rows, then the footer decision is made, then the footer is merged in
     * at most once. Example: after a refresh of 10 items, a load-more of 5 items gives a count of
     * 15, so the footer is fetched and appended: [5 items, NPC row if any, recommended items,
     * ChangeRefresh].
     */
    public void loadMore() {
        getData().map(new Function<ConcernListApiEnvelope, List<Object>>() {
            @Override
            public List<Object> apply(ConcernListApiEnvelope data) {
                List<Object> value = new ArrayList<>();
                // Unlike refresh, no header and no PartEmpty are added, so an empty page with no
                // recommendations maps to an empty list.
                if (data.concernList != null && !data.concernList.isEmpty()) {
                    value.addAll(data.concernList);
                }
                if (data.recommendUserList != null && !data.recommendUserList.isEmpty()) {
                    List<UserInfo> recommendUsers = new ArrayList<>();
                    for (UserInfoApiEnvelope envelope : data.recommendUserList) {
                        recommendUsers.add(envelope.user);
                    }
                    value.add(new RecommendUser(recommendUsers));
                }
                return value;
            }
        }).flatMap(new Function<List<Object>, ObservableSource<Pair<List<Object>, List<Object>>>>() {

            @Override
            public ObservableSource<Pair<List<Object>, List<Object>>> apply(final List<Object> objects) {
                // getData's doOnNext has already added this page, so the count includes it.
                // Example: 10 after refresh plus 15 now gives 25, which is over 20, so no footer
                // request is made and an empty second list is passed on.
                if (listDataCount > 20) {
                    return Observable.just(Pair.create(objects, Collections.emptyList()));
                }
                // The footer is still requested on every load-more while the count stays at 20 or
                // below. The next map discards it once it has been appended. A footer error fails
                // the whole emission and reaches the error handler below.
                return getRecommendFooterData().map(new Function<List<Object>, Pair<List<Object>, List<Object>>>() {
                    @Override
                    public Pair<List<Object>, List<Object>> apply(List<Object> objects2) {
                        return Pair.create(objects, objects2);
                    }
                });
            }
        }).map(new Function<Pair<List<Object>, List<Object>>, List<Object>>() {
            @Override
            public List<Object> apply(Pair<List<Object>, List<Object>> data) {
                // The flag is set on the first load-more whichever path produced the pair. If that
                // first load-more already pushed the count over 20, the second list is empty and
                // no footer is ever shown in this refresh cycle.
                if (!hasAppendRecommendData) {
                    hasAppendRecommendData = true;
                    List<Object> value = new ArrayList<>();
                    value.addAll(data.first);
                    value.addAll(data.second);
                    return value;
                }
                return data.first;
            }
        }).observeOn(AndroidSchedulers.mainThread()).compose(this.<List<Object>>bindToLifecycle()).subscribe(new Consumer<List<Object>>() {
            @Override
            public void accept(List<Object> data) {
                // Rows are appended to the adapter. Load-more stays enabled only while a call
                // produces at least one row, so an empty page without a footer stops further
                // paging.
                getView().addPageData(data);
                getView().closeLoading();
                getView().setEnableLoadMore(data.size() > 0);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any error, from the page or from the footer, turns load-more off without showing
                // a message. A later refresh turns it back on.
                getView().setEnableLoadMore(false);
            }
        });
    }

    public void onClickFollow(@NonNull CircleOfConcern item, int position) {

    }

    /**
     * Builds the feed request from the current lastId and page. On each successful response,
     * doOnNext advances the shared cursor before downstream operators run. Example: page 1 returns
     * 10 items, so lastId becomes the tenth item's log id, listDataCount becomes 10, and page
     * becomes 2. An empty page leaves lastId and the count unchanged but still increments page.
     */
    private Observable<ConcernListApiEnvelope> getData() {
        return RepositoryProvider.providerSubscribed()
                .getSubscribedUserActionList(lastId, page)
                .doOnNext(new Consumer<ConcernListApiEnvelope>() {
                    @Override
                    public void accept(ConcernListApiEnvelope data) {
                        List<CircleOfConcern> list = data.concernList;
                        if (list != null && !list.isEmpty()) {
                            CircleOfConcern item = list.get(list.size() - 1);
                            lastId = item.getLog_id();
                            listDataCount += list.size();
                        }
                        page++;
                    }
                });
    }

    /**
     * Zips the NPC recommendation with the recommended feed items, so both requests must succeed
     * and any error fails the footer. The NPC row is included only when it has users. The
     * recommended items follow it, and a ChangeRefresh row is always appended last, even when both
     * are empty.
     */
    private Observable<List<Object>> getRecommendFooterData() {
        return Observable.zip(getNpcData(), getRecommendList(), new BiFunction<RecommendNpc, List<CircleOfConcern>, List<Object>>() {
            @Override
            public List<Object> apply(RecommendNpc npc, List<CircleOfConcern> circleOfConcerns) {
                List<Object> list = new ArrayList<>();
                if (null != npc.users && !npc.users.isEmpty()) {
                    list.add(npc);
                }
                list.addAll(circleOfConcerns);
                return list;
            }
        }).map(new Function<List<Object>, List<Object>>() {
            @Override
            public List<Object> apply(List<Object> objects) {
                objects.add(new ChangeRefresh());
                return objects;
            }
        });
    }

    /**
     * Flattens each list from the repository into single items, tags each one, and collects them
     * back with toList. That emits one list once the upstream completes, and an empty list when
     * nothing arrived.
     */
    private Observable<List<CircleOfConcern>> getRecommendList() {
        return RepositoryProvider.providerSubscribed().getRecUserActionList().flatMap(new Function<List<CircleOfConcern>, ObservableSource<CircleOfConcern>>() {
            @Override
            public ObservableSource<CircleOfConcern> apply(List<CircleOfConcern> List) {
                return Observable.fromIterable(List);
            }
        }).map(new Function<CircleOfConcern, CircleOfConcern>() {
            @Override
            public CircleOfConcern apply(CircleOfConcern item) {
                // mark as a recommended item
                item.setItemType(1);
                return item;
            }
        }).toList().toObservable();
    }

    /**
     * Wraps the envelope's title and user list into a RecommendNpc row. The request is also bound
     * to the lifecycle, separately from the chain that zips it.
     */
    private Observable<RecommendNpc> getNpcData() {
        return RepositoryProvider.providerUser().getRecommendNpcUser().compose(this.<RecommendNpcEnvelope>bindToLifecycle()).map(new Function<RecommendNpcEnvelope, RecommendNpc>() {
            @Override
            public RecommendNpc apply(RecommendNpcEnvelope envelope) {
                return new RecommendNpc(envelope.title, envelope.list);
            }
        });
    }

    /**
     * Follows the user on the server. On success, it marks the user as followed in every
     * recommendation row that lists them, then posts a USER_FOLLOW event with the user id on the
     * default EventBus so other subscribers can react. Failures are logged and shown as a toast,
     * and no row changes.
     */
    public void onUserFollowClick(@NonNull final UserInfo data) {
        RepositoryProvider.providerUser().follow(data.id).observeOn(AndroidSchedulers.mainThread()).compose(this.<JsonElement>bindToLifecycle()).subscribe(new Consumer<JsonElement>() {
            @Override
            public void accept(JsonElement jsonElement) {

                notifyUserFollowStateChange(data.id, true);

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

    /**
     * Mirror of onUserFollowClick. It cancels the follow, clears the followed flag in matching
     * recommendation rows, and posts USER_UNFOLLOW.
     */
    public void onUserUnFollowClick(@NonNull final UserInfo data) {
        RepositoryProvider.providerUser().cancelFollow(data.id).observeOn(AndroidSchedulers.mainThread()).compose(this.<JsonElement>bindToLifecycle()).subscribe(new Consumer<JsonElement>() {
            @Override
            public void accept(JsonElement jsonElement) {

                notifyUserFollowStateChange(data.id, false);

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
     * Opens a shared work chosen by its object type code, passing the numeric object id as a
     * string. A null argument is ignored, and any code not listed shows the update message toast.
     */
    public void onClickWork(@Nullable ShareObj data) {
        if (null != data) {
            switch (data.getObjType()) {
                case 4:
                    ReadComicUtil.open(new ContextProxy(getView().getActivity()), String.valueOf(data.getObjId()));
                    break;
                case 3:
                    ComicSerialsActivity.read(getView().getActivity(), String.valueOf(data.getObjId()));
                    break;
                case 22:
                    MoviePresenter.readMovieSingle(new ContextProxy(getView().getActivity()), String.valueOf(data.getObjId()));
                    break;
                case 21:
                    MoviePresenter.readMovieSerials(new ContextProxy(getView().getActivity()), String.valueOf(data.getObjId()));
                    break;
                case 14:
                    H5PlaysActivity.readDramaByID(new ContextProxy(getView().getActivity()), String.valueOf(data.getObjId()));
                    break;
                case 13:
                    DramaSerialsActivity.openDetail(new ContextProxy(getView().getActivity()), String.valueOf(data.getObjId()));
                    break;
                default:
                    ToastUtils.show(R.string.message_update);
            }
        }
    }

    /**
     * Navigates to an item's source. The source type selects the kind of screen. For types 1 and
     * 2, sp_type then chooses among three readers, and any other sp_type shows the update message.
     * Types 5, 6, 205 and 206 open the source's jump URL in the web helper. Type 204 opens the
     * reward screen with no id. A null source does nothing.
     */
    public void onClickSource(@NonNull CircleOfConcern data) {
        CircleOfConcernSource source = data.getSource();
        if (null != source) {
            switch (source.getType()) {
                case 1:
                    if (source.getSp_type() == 1) {
                        ReadComicUtil.open(new ContextProxy(getView().getActivity()), source.getTarget_id());
                    } else if (source.getSp_type() == 2) {
                        H5PlaysActivity.readDramaByID(new ContextProxy(getView().getActivity()), source.getTarget_id());
                    } else if (source.getSp_type() == 3) {
                        MoviePresenter.readMovieSingle(new ContextProxy(getView().getActivity()), source.getTarget_id());
                    } else ToastUtils.show(R.string.message_update);
                    break;
                case 2:
                    if (data.getSource().getSp_type() == 1) {
                        ComicSerialsActivity.read(getView().getActivity(), source.getTarget_id());
                    } else if (source.getSp_type() == 2) {
                        DramaSerialsActivity.openDetail(new ContextProxy(getView().getActivity()), source.getTarget_id());
                    } else if (source.getSp_type() == 3) {
                        MoviePresenter.readMovieSerials(new ContextProxy(getView().getActivity()), source.getTarget_id());
                    } else ToastUtils.show(R.string.message_update);
                    break;
                case 3:
                    PostDetailActivity.open(new ContextProxy(getView().getActivity()), source.getTarget_id());
                    break;
                case 4:
                    NewOfferRewardBaseDetailActivity.open(getView().getActivity(), data.getSource().getTarget_id());
                    break;
                case 5:
                case 6:
                case 205:
                case 206:
                    WebHelper.openDreamIsland(new ContextProxy(getView().getActivity()), source.getJump_url());
                    break;
                case 204:
                    RewardActivity.open(getView().getActivity());
                    break;
                case 7:
                    CircleOfConcernDetailActivity.open(getView().getActivity(), source.getTarget_id());
                    break;
                // For this type, sp_type 1 opens the normal region screen and every other value
                // opens the official one.
                case 203:
                    if (data.getSource().getSp_type() == 1) {
                        RegionDetailNormalActivity.open(new ContextProxy(getView().getActivity()), source.getTarget_id());
                    } else {
                        RegionDetailOfficialActivity.open(getView().getActivity(), source.getTarget_id());
                    }
                    break;
                default:
                    ToastUtils.show(R.string.message_update);
            }
        }
    }

    /**
     * Handles a tap on an item's body. When user info is present, it first fires an attention
     * increment for the author whose result is ignored, then dispatches on the item's own type.
     * Every case except 103 reads getSource() without a null check, so those types rely on the
     * server always sending a source.
     */
    public void onClickBody(@NonNull CircleOfConcern data) {
        if (data.getUser_info() != null) {
            RepositoryProvider.providerSubscribed().addAttentionValueByClick(data.getUser_info().userId)
                    .compose(bindToLifecycle())
                    .subscribe();
        }
        switch (data.getType()) {
            case 1:
            case 2:
                // sp_type comes from the source, not from the item, and selects the reader; the
                // item's own target id is opened.
                if (data.getSource().getSp_type() == 1) {
                    ReadComicUtil.open(new ContextProxy(getView().getActivity()), data.getTarget_id());
                } else if (data.getSource().getSp_type() == 2) {
                    H5PlaysActivity.readDramaByID(new ContextProxy(getView().getActivity()), data.getTarget_id());
                } else if (data.getSource().getSp_type() == 3) {
                    MoviePresenter.readMovieSingle(new ContextProxy(getView().getActivity()), data.getTarget_id());
                } else ToastUtils.show(R.string.message_update);
                break;
            case 3:
                PostDetailActivity.open(new ContextProxy(getView().getActivity()), data.getTarget_id());
                break;
            case 4:
                NewOfferRewardBaseDetailActivity.open(getView().getActivity(), data.getTarget_id());
                break;
            case 101:
                // Comment-type items pass both ids: the source's target id for the commented work
                // and the item's target id. The author's user id is also passed.
                if (data.getSource().getSp_type() == 1) {
                    CommentActivity.openH5CommentNoReward(getView().getActivity(), data.getSource().getTarget_id(), data.getTarget_id(),
                            data.getUser_info().userId, false);
                } else if (data.getSource().getSp_type() == 2) {
                    CommentActivity.openComicScriptComment(new ContextProxy(getView().getActivity()), data.getUser_info().userId,
                            data.getSource().getTarget_id(), data.getTarget_id(), false);
                } else if (data.getSource().getSp_type() == 3) {
                    CommentActivity.openMovieSingleComment(getView().getActivity(), data.getUser_info().userId,
                            data.getSource().getTarget_id(), data.getTarget_id(), false);
                } else ToastUtils.show(R.string.message_update);
                break;
            case 102:
                // Only sp_type 2 is handled here. Any other value falls through to break with no
                // navigation and no toast.
                if (data.getSource().getSp_type() == 2) {
                    CommentActivity.openComicPlaysGroupComment(getView().getActivity(), data.getUser_info().userId,
                            data.getSource().getTarget_id(), data.getTarget_id());
                }
                break;
            case 103:
                // Opens the post named by the source, with the item's target id as the second
                // argument, only when the source exists and is of type 3. Otherwise nothing
                // happens.
                if (data.getSource() != null && data.getSource().getType() == 3) {
                    PostDetailActivity.open(new ContextProxy(getView().getActivity()), data.getSource().getTarget_id(), data.getTarget_id());
                }
                break;
            case 104:
                NewOfferRewardAnswerDetailActivity.open(getView().getActivity(), data.getTarget_id());
                break;
            case 7:
                CircleOfConcernDetailActivity.open(getView().getActivity(), data.getTarget_id());
                break;
            case 107:
                // Opens the detail screen for the source target, positioned by the item's own
                // target id.
                CircleOfConcernDetailActivity.openByComment(getView().getActivity(), data.getSource().getTarget_id(),
                        data.getTarget_id());
                break;
            case 5:
            case 6:
            case 105:
            case 106:
                // All four codes open the item's jump URL, unlike onClickComment, which splits
                // these codes between two URLs.
                WebHelper.openDreamIsland(new ContextProxy(getView().getActivity()), data.getJump_url());
                break;
            default:
                ToastUtils.show(R.string.message_update);
        }
    }

    public void onClickClose(@NonNull CircleOfConcern data, int position) {
        LogUtils.d("onClickClose==" + data + "--position==" + position);

    }

    /**
     * Records a like. It bumps the author's attention value first, fire-and-forget, then sends the
     * like. Because && binds tighter than ||, the first branch is taken when the type is 1 or 2
     * and sp_type is 1; every other combination uses the generic like call with type, sp_type and
     * target id. Both paths update the rows via notifyLike only on success.
     */
    public void onClickLike(@NonNull final CircleOfConcern item) {
        if (item.getUser_info() != null) {
            RepositoryProvider.providerSubscribed().addAttentionValueByLike(item.getUser_info().userId)
                    .compose(bindToLifecycle())
                    .subscribe();
        }
        if (item.getType() == 1 && item.getSp_type() == 1 ||
                item.getType() == 2 && item.getSp_type() == 1) {
            //漫画点赞
            RepositoryProvider.getComicRepository().comicLike(item.getTarget_id()).observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<JsonElement>bindToLifecycle())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement jsonElement) {

                            notifyLike(item);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    });
            // Stops here so a single tap never sends both the dedicated like request and the
            // generic one.
            return;
        }
        //全是点赞
        RepositoryProvider.providerSubscribed().addTargetLike(item.getType(), item.getSp_type(), item.getTarget_id())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<JsonElement>bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) {
                        notifyLike(item);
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
     * Opens the comment entry for an item, and sends users who are not logged in to the welcome
     * screen instead. The dispatch mirrors onClickBody, but for types 1 and 2 the item's target id
     * is passed as the work, and "0" is passed where onClickBody's comment case passes a second
     * target id.
     */
    public void onClickComment(@NonNull final CircleOfConcern data) {
        if (SettingsManagement.isLogin()) {
            switch (data.getType()) {
                case 1:
                case 2:
                    if (data.getSource().getSp_type() == 1) {
                        CommentActivity.openH5CommentNoReward(getView().getActivity(), data.getTarget_id(), "0"
                                , data.getUser_info().userId, false);
                    } else if (data.getSource().getSp_type() == 2) {
                        CommentActivity.openComicScriptComment(new ContextProxy(getView().getActivity()), data.getUser_info().userId,
                                data.getTarget_id(), false);
                    } else if (data.getSource().getSp_type() == 3) {
                        CommentActivity.openMovieSingleComment(getView().getActivity(), data.getUser_info().userId,
                                data.getTarget_id(), false);
                    } else ToastUtils.show(R.string.message_update);
                    break;
                case 3:
                    PostDetailActivity.open(new ContextProxy(getView().getActivity()), data.getTarget_id());
                    break;
                case 4:
                    NewOfferRewardBaseDetailActivity.open(getView().getActivity(), data.getTarget_id());
                    break;
                case 101:
                    if (data.getSource().getSp_type() == 1) {
                        CommentActivity.openH5CommentNoReward(getView().getActivity(), data.getSource().getTarget_id(), data.getTarget_id(),
                                data.getUser_info().userId, false);
                    } else if (data.getSource().getSp_type() == 2) {
                        CommentActivity.openComicScriptComment(new ContextProxy(getView().getActivity()), data.getUser_info().userId,
                                data.getSource().getTarget_id(), data.getTarget_id(), false);
                    } else if (data.getSource().getSp_type() == 3) {
                        CommentActivity.openMovieSingleComment(getView().getActivity(), data.getUser_info().userId,
                                data.getSource().getTarget_id(), data.getTarget_id(), false);
                    } else ToastUtils.show(R.string.message_update);
                    break;
                case 102:
                    if (data.getSource().getSp_type() == 2) {
                        CommentActivity.openComicPlaysGroupComment(getView().getActivity(), data.getUser_info().userId,
                                data.getSource().getTarget_id(), data.getTarget_id());
                    }
                    break;
                case 103:
                    if (data.getSource() != null && data.getSource().getType() == 3) {
                        PostDetailActivity.open(new ContextProxy(getView().getActivity()), data.getSource().getTarget_id(), data.getTarget_id());
                    }
                    break;
                case 104:
                    NewOfferRewardAnswerDetailActivity.open(getView().getActivity(), data.getTarget_id());
                    break;
                case 7:
                    CircleOfConcernDetailActivity.open(getView().getActivity(), data.getTarget_id());
                    break;
                case 107:
                    CircleOfConcernDetailActivity.openByComment(getView().getActivity(), data.getSource().getTarget_id(),
                            data.getTarget_id());
                    break;
                // Codes 5 and 6 open the separate comment jump URL, while 105 and 106 below use
                // the item's regular jump URL.
                case 5:
                case 6:
                    WebHelper.openDreamIsland(new ContextProxy(getView().getActivity()), data.getComment_jump_url());
                    break;
                case 105:
                case 106:
                    WebHelper.openDreamIsland(new ContextProxy(getView().getActivity()), data.getJump_url());
                    break;
                default:
                    ToastUtils.show(R.string.message_update);
            }
        } else WelcomeActivity.openWelcome(getView().getActivity(), true);
    }

    /**
     * A tap on one comment under an item. For types 7 and 107, it opens the detail screen for the
     * item's target id, scrolled to that comment's id. Every other type ignores which comment was
     * tapped and behaves like tapping the comment button. A null item is ignored.
     */
    public void onClickCommentItem(@Nullable CircleOfConcern data, @NonNull CircleOfConcernComment item) {
        if (null == data) return;
        if (data.getType() == 7 || data.getType() == 107) {
            CircleOfConcernDetailActivity.openByComment(getView().getActivity(), data.getTarget_id()
                    , item.getComment_id());
        } else {
            onClickComment(data);
        }
    }

    /**
     * Same as tapping the comment button on the item. A null item is ignored.
     */
    public void onClickCommentMore(@Nullable CircleOfConcern data) {
        if (null == data) return;
        onClickComment(data);
    }

    /**
     * Login is required first. An empty user id or "0" does nothing. The viewer's own id opens the
     * self page, and any other id opens that user's page.
     */
    public void onClickUserAvatar(@NonNull User user) {
        //跳他人主页
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(getView().getActivity(), true);
            return;
        }
        if (!TextUtils.isEmpty(user.userId) && !TextUtils.equals("0", user.userId)) {
            String gid = SettingsManagement.getUserId();
            if (TextUtils.equals(user.userId, gid)) {
                AnotherSelfActivity.open(getView().getActivity());
            } else {
                AnotherNewActivity.open(getView().getActivity(), user.userId);
            }
        }
    }

    /**
     * Contract the hosting fragment implements. The notify methods mutate the list returned by
     * getAdapter().getData() and then ask the adapter to redraw, so changes appear only if that
     * list is the adapter's live backing list.
     */
    public interface View extends MvpView {
        Activity getActivity();

        LoadMoreRecyclerAdapter getAdapter();

        void addPageData(List<Object> data);

        void showEmpty();

        void showLoadingFail();

        void showLoading();

        void closeLoading();

        void setEnableLoadMore(boolean enableLoadMore);

        void likeEvent(@NonNull CircleOfConcern item);

        void commentEvent(@NonNull CircleOfConcern item);

        void setEnableRefresh(boolean enable);

        void resetData(List<Object> data);

        void showLoadingDialog();

        void dismissLoadingDialog();

        void updateBackgroundImage(@NonNull String path);
    }

    /**
     * Applies a confirmed like to every matching row: it adds 1 to like_num, sets has_like to 1,
     * then redraws everything and tells the view. Rows of type 1 or 2 match on sp_type and target
     * id alone, whatever the liked item's type, while other rows also need the same type. Example:
     * liking a type 1, sp_type 1 item with target "42" also updates a type 2 row with sp_type 1
     * and target "42". Rows need non-null target ids for equals.
     */
    public void notifyLike(@NonNull CircleOfConcern item) {
        List<Object> data = getView().getAdapter().getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof CircleOfConcern) {
                CircleOfConcern co = (CircleOfConcern) data.get(i);
                if (co.getType() == 1 || co.getType() == 2) {
                    if (item.getSp_type() == co.getSp_type() && co.getTarget_id().equals(item.getTarget_id())) {
                        co.setLike_num(co.getLike_num() + 1);
                        co.setHas_like(1);
                    }
                } else {
                    if (co.getType() == item.getType() && item.getSp_type() == co.getSp_type() && co.getTarget_id().equals(item.getTarget_id())) {
                        co.setLike_num(co.getLike_num() + 1);
                        co.setHas_like(1);
                    }
                }
            }
        }
        getView().getAdapter().notifyDataSetChanged();
        getView().likeEvent(item);
    }

    /**
     * Same matching rules as notifyLike, but it adds 1 to comment_num only and reports through
     * commentEvent.
     */
    public void notifyComment(@NonNull CircleOfConcern item) {
        List<Object> data = getView().getAdapter().getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof CircleOfConcern) {
                CircleOfConcern co = (CircleOfConcern) data.get(i);
                if (co.getType() == 1 || co.getType() == 2) {
                    if (item.getSp_type() == co.getSp_type() && co.getTarget_id().equals(item.getTarget_id())) {
                        co.setComment_num(co.getComment_num() + 1);
                    }
                } else {
                    if (co.getType() == item.getType() && item.getSp_type() == co.getSp_type() && co.getTarget_id().equals(item.getTarget_id())) {
                        co.setComment_num(co.getComment_num() + 1);
                    }
                }
            }
        }
        getView().getAdapter().notifyDataSetChanged();
        getView().commentEvent(item);
    }

    /**
     * Removes every feed row whose author has the given id; header and recommendation rows are
     * kept. Matches are collected first and removed afterwards, which avoids changing the list
     * while indexing through it. If nothing at all remains, the empty state is shown before the
     * redraw.
     */
    public void notifyUser(@NonNull String userId) {
        List<Object> data = getView().getAdapter().getData();
        List<CircleOfConcern> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i) instanceof CircleOfConcern) {
                CircleOfConcern co = (CircleOfConcern) data.get(i);
                if (co.getUser_info() != null && userId.equals(co.getUser_info().userId)) {
                    list.add(co);
                }
            }
        }
        getView().getAdapter().getData().removeAll(list);
        if (getView().getAdapter().getData().size() == 0) {
            getView().showEmpty();
        }
        getView().getAdapter().notifyDataSetChanged();
    }


    /**
     * Returns early when there is no adapter or no rows. Only RecommendUser and RecommendNpc rows
     * are checked; feed rows keep their follow state. Each matching user gets hasFollow set to 1
     * or 0, and that row's position is redrawn.
     */
    private void notifyUserFollowStateChange(String userId, boolean hasFollow) {
        if (getView().getAdapter() == null || getView().getAdapter().getData() == null
                || getView().getAdapter().getData().isEmpty()) {
            return;
        }
        for (int i = 0; i < getView().getAdapter().getData().size(); i++) {
            Object obj = getView().getAdapter().getData().get(i);
            if (obj instanceof RecommendUser) {
                RecommendUser recommendUser = (RecommendUser) obj;
                if (recommendUser.users == null) {
                    continue;
                }
                for (UserInfo info : recommendUser.users) {
                    if (info != null && TextUtils.equals(userId, info.id)) {
                        info.hasFollow = hasFollow ? 1 : 0;
                        getView().getAdapter().notifyItemChanged(i);
                    }
                }
            } else if (obj instanceof RecommendNpc) {
                RecommendNpc npc = (RecommendNpc) obj;
                if (npc.users == null) {
                    continue;
                }
                for (UserInfo info : npc.users) {
                    if (info != null && TextUtils.equals(userId, info.id)) {
                        info.hasFollow = hasFollow ? 1 : 0;
                        getView().getAdapter().notifyItemChanged(i);
                    }
                }
            }
        }
    }


    /**
     * Opens the full-screen image viewer on the given URLs, starting at currentIndex, in its save
     * mode.
     */
    public void onClickPreviewImage(@NonNull String[] imageUrl, int currentIndex) {
        ImagePreviewDelOrSaveActivity.openSave(getView().getActivity(), imageUrl, currentIndex);
    }

    /**
     * Uploads the file, then sends the first value of the upload result to the server as the new
     * background. The server's returned path is passed to the view. The loading dialog appears on
     * subscription, and doFinally dismisses it after success, error or disposal. Errors are logged
     * and shown as a toast.
     */
    public void changeBackground(File file) {
        ImageUploadManager.upload(file)
                .flatMap(new Function<Pair<String, ImageSize>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Pair<String, ImageSize> value) {
                        return RepositoryProvider.providerUser().updateConcernBackgroundImage(value.first);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<String>bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        getView().showLoadingDialog();
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        getView().dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) {
                        getView().updateBackgroundImage(path);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }
}
