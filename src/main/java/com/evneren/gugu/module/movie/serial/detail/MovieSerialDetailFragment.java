/*
 * Shows the detail screen of a movie serial: a header with play and reward actions, a two-tab
 * pager holding the description and the episode list, and a footer pinned to the bottom with a
 * read button and a subscribe button. Base info comes from createRequest, and
 * onFetchBaseInfoSuccess fills the header and footer from it. Subscription state is held in
 * isSubscribe and mArtSerialInfo; a click flips it at once and a failed request reverts it. Other
 * screens are told of the change by a posted SubscribeEvent, which onSubscribeEvent here also
 * handles. The read button's label comes from the local read-history database, matched against the
 * loaded episode list.
 */
package com.evneren.gugu.module.movie.serial.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.beginner.SerialFollowUserGuide;
import com.evneren.gugu.common.widget.beginner.SerialSubscribeGuide;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.serial.MovieSerialVideoActivity;
import com.evneren.gugu.module.movie.serial.manager.MovieSerialManageFragment;
import com.evneren.gugu.module.movie.serial.view.MovieOuterHeaderView;
import com.evneren.gugu.module.task.event.TaskShareEvent;
import com.evneren.gugu.module.works.reward.WorksRewardRankingActivity;
import com.evneren.gugu.modules.conference.event.FollowItemLikeEvent;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.drama.serial.view.DramaSerialListFragment;
import com.evneren.gugu.modules.home.follower.SubscribeEvent;
import com.evneren.gugu.modules.user.dialog.GivingGiftsDialog;
import com.evneren.gugu.modules.user.domain.ReadHistory;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("WeakerAccess")
public class MovieSerialDetailFragment extends MovieSerialManageFragment {
    @Nullable
    private MovieOuterHeaderView mHeaderView;
    @Nullable
    private TextView btnSubscribe;
    @Nullable
    private TextView btnRead;
    /**
     * Current subscribe state shown on the button; the click listener reads this field at click
     * time, so it always acts on the latest state rather than the one seen at bind time.
     */
    private boolean isSubscribe;
    /**
     * Makes the match icon on tab 0 appear at most once per fragment instance, even though base
     * info is refetched on several events.
     */
    private boolean hasClickDetail = false;
    /**
     * Set by follow/unfollow events and cleared by the next bindFooterUiData, so the subscribe
     * guide is only considered on the refresh that a follow change triggered.
     */
    private boolean shouldCheckSubscribeGuide = false;

    /**
     * The serial ID goes into the fragment arguments through the inherited createArgs, so the
     * system keeps it when it recreates the fragment.
     */
    public static Fragment newInstance(@NonNull String artSerialID) {
        Fragment fragment = new MovieSerialDetailFragment();
        fragment.setArguments(createArgs(artSerialID));
        return fragment;
    }

    @Override
    protected void onHeaderViewSetup(LayoutInflater inflater, FrameLayout rootView){
        mHeaderView = new MovieOuterHeaderView(getContext());
        // Playing needs an attached activity; if the fragment is detached, the tap is only
        // tracked.
        mHeaderView.setOnPlayVideo(artID -> {
            AnalyticsUtil.trackEvent("sy49");
            if(getActivity() != null) {
                MovieSerialVideoActivity.open(new ContextProxy(getActivity()), artID);
            }
        });
        rootView.addView(mHeaderView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }


    @Override
    protected void onRootViewSetup(LayoutInflater inflater, FrameLayout rootView) {
        // The footer is inflated without attaching and then added with a 50dp height and bottom
        // gravity, which pins it over the bottom of the root.
        View view = inflater.inflate(R.layout.v_comic_serials_read_footer, rootView, false);
        btnSubscribe = view.findViewById(R.id.subscribe_btn);
        btnRead = view.findViewById(R.id.btn_read);
        rootView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtil.dpToPx(50), Gravity.BOTTOM));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(WeiboEvent event) {
        // Only follow and unfollow events matter; the flag is set before the refetch so that the
        // refetch's footer binding may show the subscribe guide.
        if (TextUtils.equals(event.type, "USER_FOLLOW") || TextUtils.equals(event.type, "USER_UNFOLLOW")) {
            shouldCheckSubscribeGuide = true;
            fetchBaseInfo(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(SubscribeEvent subscribeEvent) {
        // Events for other serials are ignored; the cached info is updated first so later footer
        // bindings agree with the button.
        if (TextUtils.equals(subscribeEvent.artId, getDramaSerialId())) {
            if (mArtSerialInfo != null) {
                mArtSerialInfo.isSubscribeInt = subscribeEvent.isSubscribed ? 1 : 0;
            }
            updateSubscribeState(subscribeEvent.isSubscribed);
            // After a subscribe, the follow-user guide is shown only when the author is known, is
            // not the current user, and is not yet followed.
            if (mArtSerialInfo != null
                    && mArtSerialInfo.isSubscribeInt == 1
                    && mArtSerialInfo.authorInfo != null) {

                boolean isMine = TextUtils.equals(mArtSerialInfo.authorInfo.userId, SettingsManagement.getUserId());
                boolean hasFollowed = mArtSerialInfo.authorInfo.followInt == 1;
                if (!isMine && !hasFollowed) {
                    SerialFollowUserGuide.show(btnSubscribe, "movie_" + mArtSerialInfo.groupId, mArtSerialInfo.authorInfo.avatar
                            , mArtSerialInfo.authorInfo.userId, mArtSerialInfo.authorInfo.identityLevel);
                }
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateComicLikeEvent(FollowItemLikeEvent event) {
        fetchBaseInfo(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the read label on every resume so that returning from the player shows the
        // latest position.
        fetchReadHistory(getDramaSerialId());
    }

    private void readSingleComic(@NonNull String artID) {
        // Both "0" and an empty ID mean there is no episode to open, so only a toast is shown.
        if (TextUtils.equals(artID, "0") || TextUtils.isEmpty(artID)) {
            ToastUtils.show("暂无可阅读章节");
            return;
        }
        MoviePresenter.readMovieSingle(getContextProxy(), artID);
    }

    @Override
    protected void onViewPageTabChanged(int position) {
        if(position == 0){
            AnalyticsUtil.trackEvent("sy57");
        }
    }

    /**
     * Order matters: index 0 is the description and index 1 the episode list, which
     * onViewPageTabChanged and showTabMatchIcon(0) rely on. It also assigns the inherited
     * descFragment and listFragment fields that fetchReadHistory reads.
     */
    @Override
    protected List<Fragment> getFragmentList() {
        List<Fragment> fragmentList = new ArrayList<>();
        descFragment = MovieSerialDescViewerFragment.newInstance(getDramaSerialId());
        listFragment = createListFragment(getDramaSerialId());
        fragmentList.add(descFragment);
        fragmentList.add(listFragment);
        return fragmentList;
    }

    /**
     * Overridable so a subclass can supply a different episode list for the second tab.
     */
    protected DramaSerialListFragment createListFragment(String artId) {
        return MovieSerialReadListFragment.newInstance(artId);
    }

    @Override
    public Observable<ArtSerialInfo> createRequest() {
        // The response's data object must contain "group_info", which is mapped to ArtSerialInfo.
        // If data is not a JSON object, getAsJsonObject throws inside map and the Observable ends
        // with an error.
        return Request
                .build("?m=Api&c=AdventureGame&a=get_game_group_info")
                .setMethod(0)
                .addUrlParams("group_id", getDramaSerialId())
                .addUrlParams("is_outside", "1")
                .rx()
                .map(result -> JSONHelper.fromJson(result.getData().getAsJsonObject().get("group_info"), ArtSerialInfo.class));
    }

    @Override
    public void onFetchBaseInfoSuccess(@NonNull ArtSerialInfo info) {
        // super runs first so the inherited state, such as mArtSerialInfo, is set before the
        // header and footer read it.
        super.onFetchBaseInfoSuccess(info);
        if(mHeaderView != null) {
            mHeaderView.setData(info);
            mHeaderView.setOnRewordListener(info1 -> {

                // Reward checks run in order: rewarding oneself is refused, then a logged-out user
                // is sent to the welcome screen, then a missing author silently stops.
                if(info1.authorInfo != null &&
                        TextUtils.equals(info1.authorInfo.userId ,SettingsManagement.getUserId())){
                    ToastUtils.show(R.string.message_cannot_reward_self);
                    return;
                }
                if (!SettingsManagement.isLogin()) {
                    WelcomeActivity.openWelcome(requireContext(), false);
                    return;
                }

                if (info1.authorInfo == null) {
                    return;
                }
                AnalyticsUtil.trackEvent("cx001");
                // A missing or empty giftInfo opens the gift dialog; otherwise the reward ranking
                // screen opens. The listener reads giftInfo from the outer info, not from the
                // callback argument.
                if(info.giftInfo == null || info.giftInfo.isNull()) {
                    GivingGiftsDialog
                            .openMovieSerialGift(info1.authorInfo.nickname, info1.authorInfo.userId, info1.groupId)
                            .show(getChildFragmentManager());
                }else{
                    WorksRewardRankingActivity.open(getContext(), 3, info1.groupId, info1.authorInfo.userId,
                            info1.authorInfo.nickname, MovieSerialDescViewerFragment.WorksRewardRankingAnalyticsProcessor.class);
                }

            });
            // When matchState reports status 2, tab 0 gets its match icon; hasClickDetail stops
            // this from repeating on later refetches.
            if (info.matchState != null && info.matchState.getMatch_status() == 2 && !hasClickDetail) {
                showTabMatchIcon(0, true);
                hasClickDetail = true;
            }
        }
        bindFooterUiData(info);
    }

    /**
     * Binds the footer from fresh info. The read button first gets the "start" label and a
     * read-first-episode action, then fetchReadHistory may replace both asynchronously, so the
     * fallback is in place if there is no usable history.
     */
    protected void bindFooterUiData(@NonNull ArtSerialInfo info) {
        if (btnRead != null) {
            btnRead.setText(getResources().getString(R.string.start));
            btnRead.setOnClickListener(v -> {
                AnalyticsUtil.trackEvent("sy53");//从头开始点击
                if (info.firstArtInfo != null && !TextUtils.isEmpty(info.firstArtInfo.id)) {
                    readSingleComic(info.firstArtInfo.id);
                } else {
                    ToastUtils.show("作者还在构思大作呢");
                }
            });

            fetchReadHistory(getDramaSerialId());
        }
        if (btnSubscribe != null) {
            isSubscribe = info.isSubscribeInt == 1;
            updateSubscribeState(isSubscribe);
            // The lambda reads the isSubscribe field when clicked, so a toggle done by
            // updateSubscribeState is picked up without rebinding.
            btnSubscribe.setOnClickListener((v) -> subscribeOrUnSubscribe(v.getContext(), isSubscribe, info.groupId));
            if (shouldCheckSubscribeGuide) {
                boolean isMine = info.authorInfo != null ? TextUtils.equals(info.authorInfo.userId, SettingsManagement.getUserId()) : false;
                boolean hasFollowed = info.authorInfo != null ? info.authorInfo.followInt == 1 : false;
                // The subscribe guide targets users who follow the author but have not subscribed,
                // never the author. The flag is cleared afterwards whether or not the guide
                // showed.
                if (!isMine && hasFollowed && !isSubscribe) {
                    SerialSubscribeGuide.show(btnSubscribe, "movie_" + info.groupId);
                }
            }
            shouldCheckSubscribeGuide = false;
        }
    }

    /**
     * Keeps the field and the button's text, colour and background in step; the field is updated
     * even when the button is absent.
     */
    private void updateSubscribeState(boolean subscribe) {
        isSubscribe = subscribe;
        if (btnSubscribe != null) {
            if (subscribe) {
                btnSubscribe.setText(getResources().getString(R.string.serials_has_subscribed));
                btnSubscribe.setTextColor(ContextCompat.getColor(btnSubscribe.getContext(), R.color.color_999999));
                ViewCompat.setBackground(btnSubscribe, ContextCompat.getDrawable(btnSubscribe.getContext(), R.drawable.shape_rect_bg_eeeeee_corners_3dp_border_bdbdbd_1dp));
            } else {
                btnSubscribe.setText(getResources().getString(R.string.serials_subscribe));
                btnSubscribe.setTextColor(ContextCompat.getColor(btnSubscribe.getContext(), R.color.color_fc6970));
                ViewCompat.setBackground(btnSubscribe, ContextCompat.getDrawable(btnSubscribe.getContext(), R.drawable.shape_rect_bg_ffffff_corners_3dp_border_fc6970_1dp));
            }
        }
    }

    /**
     * Requires login. The button is flipped before the request and reverted in the error callback.
     * A success posts SubscribeEvent, which onSubscribeEvent handles for the matching ID.
     * bindToLifecycle drops results that arrive after the fragment's lifecycle ends.
     */
    private void subscribeOrUnSubscribe(Context context, boolean isSubscribed, String comicId) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(context, false);
            return;
        }
        if (isSubscribed) {
            updateSubscribeState(false);
            RepositoryProvider
                    .providerSubscribeRepository()
                    .unSubscribeMovie(comicId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                        @Override
                        public void accept(ResponseWrapper<Object> objectResponseWrapper) throws Exception {
                            ToastUtils.show("已取消订阅");
                            EventBus.getDefault().post(new SubscribeEvent(comicId, false));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                            ToastUtils.show(throwable.getMessage());
                            updateSubscribeState(true);
                        }
                    });
        } else {
            updateSubscribeState(true);
            RepositoryProvider
                    .providerSubscribeRepository()
                    .subscribeMovie(comicId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper<Object>>() {
                                   @Override
                                   public void accept(ResponseWrapper<Object> objectResponseWrapper) throws Exception {
                                       AnalyticsUtil.trackEvent("sy52");//订阅按钮点击
                                       ToastUtils.show("订阅成功");
                                       EventBus.getDefault().post(new SubscribeEvent(comicId, true));
                                   }
                               }
                            , new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    LogUtils.e(throwable);
                                    ToastUtils.show(throwable.getMessage());
                                    updateSubscribeState(false);
                                }
                            });
        }
    }

    /**
     * The database lookup runs on the io scheduler; a missing record is emitted as an error, which
     * leads the label back to "start".
     */
    private void fetchReadHistory(String serialId) {
        if (btnRead != null) {
            Observable.create(emitter -> {
                ReadHistory readHistory = DBManage.getInstance().findLastMovieSerialsReadHistory(serialId);
                if (readHistory == null) {
                    emitter.onError(new Exception("No history found"));
                } else {
                    emitter.onNext(readHistory);
                }
                emitter.onComplete();
            }).subscribeOn(Schedulers.io())
                    .compose(RxUtil.bindToLifecycle(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> {
                        // Starts from the history's own index but only trusts it if the history's
                        // works ID is in the loaded episode list, in which case the list item's
                        // sortNo wins. For example, works ID 123 matching an item with id "123"
                        // and sortNo 5 gives the label "续看5章".
                        final ReadHistory readHistory = (ReadHistory) o;
                        int sortNo = readHistory.getFixedGroupIndex();
                        boolean isContain = false;
                        // If the list fragment is not added or its data is not loaded yet, no
                        // match is possible and the label falls back to "start".
                        if (listFragment != null && listFragment.isAdded() && listFragment.getDataList() != null && listFragment.getDataList().size() > 0) {
                            for (int i = 0; i < listFragment.getDataList().size(); i++) {
                                if (String.valueOf(readHistory.getWorksID()).equals(listFragment.getDataList().get(i).id)) {
                                    isContain = true;
                                    sortNo = listFragment.getDataList().get(i).sortNo;
                                    break;
                                }
                            }
                        }

                        if (isContain) {
                            btnRead.setText("续看" + sortNo + "章");
                            btnRead.setOnClickListener(v -> {
                                AnalyticsUtil.trackEvent("sy54");
                                readSingleComic(readHistory.getWorksID());
                            });
                        } else {
                            // Throwing here routes to the error consumer below, which resets the
                            // label to "start" but leaves the read-first-episode click action set
                            // by bindFooterUiData.
                            throw new Exception("id不在连载内");
                        }
                    }, throwable -> {
                        LogUtils.e(throwable);
                        btnRead.setText(getResources().getString(R.string.start));
                    });
        }
    }

    @Override
    protected void createShareDialogAndShow(@NonNull final ArtSerialInfo serialInfo) {
        // Only a completed share is tracked, reported and announced with TaskShareEvent; failure
        // and cancel do nothing.
        ShareDialog shareDialog = new ShareDialog(getContext());
        shareDialog.setOnShareResultListener(new OnShareResultListener() {
            @Override
            public void onShareComplete(String shareType) {
                AnalyticsUtil.trackEvent("sy48");
                reportShareResult(shareType, serialInfo);
                EventBus.getDefault().post(new TaskShareEvent());
            }

            @Override
            public void onShareFail(String shareType) {

            }

            @Override
            public void onShareCancel() {

            }
        });
        // The share model is told whether the current user is the serial's author; a missing
        // author counts as not the author.
        shareDialog.setShareModel(ShareUtil.ShareModel.createMovieSerialShareModel(serialInfo, serialInfo.authorInfo != null ? TextUtils.equals(serialInfo.authorInfo.userId, SettingsManagement.getUserId()) : false));
        shareDialog.show();
        AnalyticsUtil.trackEvent("sy47");
    }
}
