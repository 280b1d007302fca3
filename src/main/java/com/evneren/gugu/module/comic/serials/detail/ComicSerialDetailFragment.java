/*
 * Shows a comic serial's detail screen on top of ComicSerialManageFragment, adding a header view
 * and a 50dp footer with subscribe and read buttons. Serial info comes from a get_comic_group_info
 * request and is bound to the header and footer in onFetchBaseInfoSuccess. The isSubscribe field
 * drives the subscribe button's style; clicks change it at once, roll it back on error and post a
 * SubscribeEvent on success, which onSubscribeEvent applies. The read button starts at the first
 * chapter, and fetchReadHistory then looks up local read history on an IO thread and may relabel
 * it to continue from a matched chapter.
 */
package com.evneren.gugu.module.comic.serials.detail;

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
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.beginner.SerialFollowUserGuide;
import com.evneren.gugu.common.widget.beginner.SerialSubscribeGuide;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.manager.ComicSerialManageFragment;
import com.evneren.gugu.module.comic.serials.view.ViewerHeaderView;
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
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.data.response.ResponseWrapper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fills the parent's hooks for header, root view, tab pages, the info request, the success
 * callback and the share dialog; the parent calls them and holds mArtSerialInfo, descFragment and
 * listFragment.
 */
public class ComicSerialDetailFragment extends ComicSerialManageFragment{

    /**
     * The comic id goes into the arguments through the inherited createArgs, and the rest of this
     * class reads it back with getDramaSerialId.
     */
    public static Fragment newInstance(@NonNull String comicId){
        Fragment fragment = new ComicSerialDetailFragment();
        fragment.setArguments(createArgs(comicId));
        return fragment;
    }

    /**
     * Set only in onHeaderViewSetup, so every use checks it for null first.
     */
    @Nullable
    private ViewerHeaderView mHeaderView;
    /**
     * Both footer buttons are found in onRootViewSetup and stay null until then; every method that
     * touches them checks for null first.
     */
    @Nullable
    private TextView btnSubscribe;
    @Nullable
    private TextView btnRead;
    /**
     * Keeps the match icon on tab 0 from being shown more than once per fragment instance, even
     * though base info can be fetched many times.
     */
    private boolean hasClickDetail = false;
    /**
     * Set by a follow or unfollow event and used once by the next bindFooterUiData call, which
     * always resets it when the subscribe button exists.
     */
    private boolean shouldCheckSubscribeGuide = false;
    @Override
    protected void onHeaderViewSetup(LayoutInflater inflater, FrameLayout frameLayout) {
        mHeaderView = new ViewerHeaderView(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        frameLayout.addView(mHeaderView, layoutParams);
    }

    @Override
    protected void onRootViewSetup(LayoutInflater layoutInflater, FrameLayout frameLayout) {
        // Inflated with attachToRoot false so it can be added with its own params: full width,
        // 50dp high, pinned to the bottom of the root frame.
        View   footerView      = layoutInflater.inflate(R.layout.v_comic_serials_read_footer, frameLayout, false);
        FrameLayout.LayoutParams footerLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dp2px(50));
        footerLayoutParams.gravity = Gravity.BOTTOM;
        frameLayout.addView(footerView, footerLayoutParams);
        btnSubscribe = footerView.findViewById(R.id.subscribe_btn);
        btnRead = footerView.findViewById(R.id.btn_read);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(WeiboEvent weiboEvent){
        // Any other WeiboEvent type is ignored. A follow change refetches the serial info so the
        // author's follow state is current, and the flag makes bindFooterUiData check whether to
        // show the subscribe guide on that result.
        if(TextUtils.equals(weiboEvent.type, "USER_FOLLOW")
                || TextUtils.equals(weiboEvent.type, "USER_UNFOLLOW")){
            shouldCheckSubscribeGuide = true;
            fetchBaseInfo(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(SubscribeEvent event){
        // Only events for this serial are handled; the cached info, the isSubscribe field and the
        // button style are all updated so later clicks toggle in the right direction.
        if(TextUtils.equals(event.artId, getDramaSerialId())){
            if(mArtSerialInfo != null) {
                mArtSerialInfo.isSubscribeInt = event.isSubscribed ? 1 : 0;
            }
            isSubscribe = event.isSubscribed;
            updateSubscribeState(event.isSubscribed);
            if(mArtSerialInfo != null
                    && mArtSerialInfo.isSubscribeInt == 1
                    && mArtSerialInfo != null
                    && mArtSerialInfo.authorInfo != null){
                // The follow-user guide shows only when the serial is now subscribed, the author
                // is someone else and the author is not yet followed; its key is "comic_" plus the
                // group id.
                boolean isSelf = TextUtils.equals(mArtSerialInfo.authorInfo.userId, SettingsManagement.getUserId());
                boolean checkIsFollow = mArtSerialInfo.authorInfo.followInt == 1;
                if(!isSelf && !checkIsFollow){
                    SerialFollowUserGuide.show(
                            btnSubscribe,
                            "comic_" + mArtSerialInfo.groupId,
                            mArtSerialInfo.authorInfo.avatar,
                            mArtSerialInfo.authorInfo.userId,
                            mArtSerialInfo.authorInfo.identityLevel);
                }
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateComicLikeEvent(FollowItemLikeEvent event){
        // A like change elsewhere refetches the serial info so the header shows the new like
        // state.
        fetchBaseInfo(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // History is read again on every resume, so the read button label matches reading done
        // since the screen was last shown.
        fetchReadHistory(getDramaSerialId());
    }

    private void readSingleComic(@NonNull String nextReadArtId){
        // Both "0" and an empty id count as no readable chapter and show a toast; for example, an
        // id of "0" never opens the reader.
        if(!TextUtils.equals(nextReadArtId, "0") && !TextUtils.isEmpty(nextReadArtId)){
            if(getContext() != null){
                ReadComicUtil.open(new ContextProxy(getContext()), nextReadArtId);
            }
        }else{
            ToastUtils.show("暂无可阅读章节");
        }
    }

    @Override
    protected void onViewPageTabChanged(int position) {
        // Only the first tab, the description page, is tracked.
        if(position == 0){
            AnalyticsUtil.trackEvent("sy123");
        }
    }

    @Override
    protected List<Fragment> getFragmentList() {
        // The order is fixed: the description page is tab 0 and the chapter list is tab 1.
        // Assigning descFragment and listFragment here is what lets fetchReadHistory look up
        // chapters later.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(descFragment = ComicSerialDescViewerFragment.newInstance(getDramaSerialId()));
        fragmentList.add(listFragment = createListFragment(getDramaSerialId()));
        return fragmentList;
    }

    /**
     * Subclasses can override this to use a different chapter list fragment; the default is
     * ComicSerialReadListFragment.
     */
    protected DramaSerialListFragment createListFragment(String comicId) {
        return ComicSerialReadListFragment.newInstance(comicId);
    }

    @Override
    public Observable<ArtSerialInfo> createRequest() {
        // Sends the group id with is_outside set to "1" and parses only the group_info object
        // inside the response data into ArtSerialInfo.
        return Request.build("?m=Api&c=Creation&a=get_comic_group_info")
                .setMethod(0)
                .addUrlParams("group_id", getDramaSerialId())
                .addUrlParams("is_outside", "1")
                .rx()
                .map(new Function<ApiResult, ArtSerialInfo>() {
                    @Override
                    public ArtSerialInfo apply(ApiResult apiResult) throws Exception {
                        return JSONHelper.fromJson(apiResult.getData().getAsJsonObject().get("group_info"), ArtSerialInfo.class);
                    }
                });
    }

    @Override
    public void onFetchBaseInfoSuccess(@NonNull final ArtSerialInfo artSerialInfo) {
        // The parent handles the shared part of the result first; this override then fills the
        // header, sets up the reward click and binds the footer.
        super.onFetchBaseInfoSuccess(artSerialInfo);
        if(mHeaderView != null){
            mHeaderView.setData(artSerialInfo);
            mHeaderView.setOnRewordListener(new ViewerHeaderView.OnRewordListener() {
                @Override
                public void onClick(@NonNull ArtSerialInfo info) {
                    // A user cannot reward their own serial. A logged-out user is sent to the
                    // welcome screen instead. Otherwise, if the serial already has gift info, the
                    // reward ranking opens; if not, the group gift dialog opens for the author.
                    if(info.authorInfo != null && TextUtils.equals(info.authorInfo.userId,
                            SettingsManagement.getUserId())){
                        ToastUtils.show(R.string.message_cannot_reward_self);
                        return;
                    }
                    if (!SettingsManagement.isLogin()) {
                        WelcomeActivity.openWelcome(requireContext(), false);
                    } else if (info.authorInfo != null) {
                        AnalyticsUtil.trackEvent("cx001");
                        // The gift check reads the artSerialInfo captured when the listener was
                        // set, while the other fields come from the info passed to onClick.
                        if (artSerialInfo.giftInfo != null && !artSerialInfo.giftInfo.isNull()) {
                            WorksRewardRankingActivity.open(getContext(), 1,
                                    info.groupId, info.authorInfo.userId,
                                    info.authorInfo.nickname,
                                    ComicSerialDescViewerFragment.WorksRewardRankingAnalyticsProcessor.class);
                        } else {
                            GivingGiftsDialog.openGroupGift(info.authorInfo.nickname,
                                    info.authorInfo.userId, info.groupId)
                                    .show(getChildFragmentManager());
                        }
                    }

                }
            });
            // When the match status equals 2, the match icon is shown on tab 0 the first time
            // only; hasClickDetail blocks it on later refetches.
            if(artSerialInfo.matchState != null
                    && artSerialInfo.matchState.getMatch_status() == 2
                    && !hasClickDetail){
                showTabMatchIcon(0,true);
                hasClickDetail = true;
            }
        }
        // Runs even when the header view is null, so the footer is always bound.
        bindFooterUiData(artSerialInfo);
    }

    protected void bindFooterUiData(@NonNull final ArtSerialInfo artSerialInfo) {
        if(btnRead != null){
            // The default label and first-chapter click are set before fetchReadHistory runs, so
            // if no history matches, the button still reads start and opens the first chapter.
            btnRead.setText(getResources().getString(R.string.start));
            btnRead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtil.trackEvent("sy119");
                    // A missing first chapter, or one with an empty id, shows a toast instead of
                    // opening the reader.
                    if(artSerialInfo.firstArtInfo != null && !TextUtils.isEmpty(artSerialInfo.firstArtInfo.id)){
                        readSingleComic(artSerialInfo.firstArtInfo.id);
                    }else{
                        ToastUtils.show("作者还在构思大作呢");
                    }
                }
            });
            fetchReadHistory(getDramaSerialId());
        }
        if(btnSubscribe != null){
            // The listener below reads the isSubscribe field when clicked, not a copy taken here,
            // so it follows later changes made by events and failed requests.
            isSubscribe = artSerialInfo.isSubscribeInt == 1;
            updateSubscribeState(isSubscribe);
            btnSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    subscribeOrUnSubscribe(v.getContext(), isSubscribe, artSerialInfo.groupId);
                }
            });
            // The subscribe guide is the reverse of the follow guide in onSubscribeEvent: it
            // appears when the author is someone else, already followed, and the serial is not
            // subscribed. A null author leaves checkIsFollow false, so no guide is shown.
            if(shouldCheckSubscribeGuide){
                boolean isSelf = false;
                boolean checkIsFollow = false;
                if(artSerialInfo.authorInfo != null){
                    isSelf = TextUtils.equals(artSerialInfo.authorInfo.userId, SettingsManagement.getUserId());
                    checkIsFollow = artSerialInfo.authorInfo.followInt == 1;
                }
                if(!isSelf && checkIsFollow && !isSubscribe){
                    SerialSubscribeGuide.show(btnSubscribe, "comic_" + artSerialInfo.groupId);
                }
            }
            shouldCheckSubscribeGuide = false;
        }
    }

    /**
     * Only changes how the button looks; callers must keep the isSubscribe field in step with it
     * themselves.
     */
    private void updateSubscribeState(boolean isSubscribe){
        if(btnSubscribe != null){
            if(isSubscribe){
                btnSubscribe.setText(getResources().getString(R.string.serials_has_subscribed));
                btnSubscribe.setTextColor(ContextCompat.getColor(btnSubscribe.getContext(), R.color.color_999999));
                ViewCompat.setBackground(btnSubscribe, ContextCompat.getDrawable(btnSubscribe.getContext(),
                        R.drawable.shape_rect_bg_eeeeee_corners_3dp_border_bdbdbd_1dp));
            }else{
                btnSubscribe.setText(getResources().getString(R.string.serials_subscribe));
                btnSubscribe.setTextColor(ContextCompat.getColor(btnSubscribe.getContext(), R.color.color_fc6970));
                ViewCompat.setBackground(btnSubscribe, ContextCompat.getDrawable(btnSubscribe.getContext(),
                        R.drawable.shape_rect_bg_ffffff_corners_3dp_border_fc6970_1dp));
            }
        }
    }

    /**
     * Shared by bindFooterUiData, onSubscribeEvent and subscribeOrUnSubscribe, and written from
     * each of them on the main thread.
     */
    private boolean isSubscribe = false;
    /**
     * A true unFollow means the serial is currently subscribed, so this unsubscribes; false
     * subscribes. Logged-out users go to the welcome screen and nothing changes.
     */
    private void subscribeOrUnSubscribe(final Context context, final boolean unFollow, final String groupId){
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(context, false);
            return;
        }
        if(unFollow){
            // Updating the UI before the request makes the click feel instant; the error handler
            // puts back both the field and the style.
            isSubscribe = false;
            updateSubscribeState(false);
            RepositoryProvider.providerSubscribeRepository().unSubscribeComic(groupId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ResponseWrapper>bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper>() {
                        @Override
                        public void accept(ResponseWrapper responseWrapper) throws Exception {
                            ToastUtils.show("已取消订阅");
                            // The event also reaches this fragment's own onSubscribeEvent, which
                            // applies the same state again and may show the follow-user guide.
                            EventBus.getDefault().post(new SubscribeEvent(groupId, false));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                            isSubscribe = true;
                            ToastUtils.show(throwable.getMessage());
                            updateSubscribeState(true);
                        }
                    });
        }else{
            isSubscribe = true;
            updateSubscribeState(true);
            RepositoryProvider.providerSubscribeRepository().subscribeComic(groupId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<ResponseWrapper>bindToLifecycle())
                    .subscribe(new Consumer<ResponseWrapper>() {
                        @Override
                        public void accept(ResponseWrapper responseWrapper) throws Exception {
                            AnalyticsUtil.trackEvent("sy118");
                            ToastUtils.show("订阅成功");
                            // After a successful subscribe, onSubscribeEvent receives this event
                            // and may show the follow-user guide if the author is not yet
                            // followed.
                            EventBus.getDefault().post(new SubscribeEvent(groupId, true));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                            isSubscribe = false;
                            ToastUtils.show(throwable.getMessage());
                            updateSubscribeState(false);
                        }
                    });
        }

    }

    /**
     * Does nothing before the footer exists. The database lookup runs on an IO thread and the
     * result is handled on the main thread; a missing record ends as an error that resets the
     * label to start.
     */
    private void fetchReadHistory(final String comicId){
        if(btnRead != null){
            Observable.create(new ObservableOnSubscribe<ReadHistory>() {
                @Override
                public void subscribe(ObservableEmitter<ReadHistory> e) throws Exception {
                    // 从本地数据库读取该连载最近的阅读记录
                    ReadHistory readHistory = DBManage.getInstance().findLastComicSerialsReadHistory(comicId);
                    if (readHistory == null) {
                        e.onError(new Exception("No history found"));
                    } else {
                        e.onNext(readHistory);
                    }
                    e.onComplete();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .compose(RxUtil.<ReadHistory>bindToLifecycle(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ReadHistory>() {
                        @Override
                        public void accept(final ReadHistory readHistory) throws Exception {
                            // 在当前连载章节列表中查找阅读记录对应的章节，并以其sortNo作为续看的话数
                            boolean found = false;
                            // A match is found by turning the history's works id into a string and
                            // comparing it with each chapter id; for example, a works id of 123
                            // matches the chapter with id "123", and a sortNo of 5 gives the label
                            // 续看5话.
                            int nextIndex = readHistory.getFixedGroupIndex();
                            // If the list fragment is not added or has no chapters yet, nothing
                            // can match, so the button keeps the start label.
                            if (listFragment != null &&
                                    listFragment.isAdded() &&
                                    listFragment.getDataList() != null &&
                                    listFragment.getDataList().size() > 0) {
                                for (int i = 0; i < listFragment.getDataList().size(); i++) {
                                    if (String.valueOf(readHistory.getWorksID()).equals(listFragment.getDataList().get(i).id)) {
                                        nextIndex = listFragment.getDataList().get(i).sortNo;
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            // 阅读记录未能匹配当前连载下的任何一章，抛出异常交由onError处理
                            if (!found) {
                                throw new Exception("id不在连载内");
                            }
                            btnRead.setText("续看" + nextIndex + "话");
                            btnRead.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsUtil.trackEvent("sy120");
                                    // Opens the chapter from the history record itself;
                                    // readSingleComic still rejects "0" or an empty id.
                                    readSingleComic(readHistory.getWorksID());
                                }
                            });
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                            // Only the text is reset here; the click listener is left as it was.
                            btnRead.setText(getResources().getString(R.string.start));
                        }
                    });
        }
    }

    @Override
    protected void createShareDialogAndShow(@NonNull final ArtSerialInfo artSerialInfo) {
        AnalyticsUtil.trackEvent("sy114");
        ShareDialog shareDialog = new ShareDialog(getContext());
        shareDialog.setOnShareResultListener(new OnShareResultListener() {
            @Override
            public void onShareComplete(String platform) {
                AnalyticsUtil.trackEvent("sy115");
                reportShareResult(platform, artSerialInfo);
                // 发送分享重要信号
                EventBus.getDefault().post(new TaskShareEvent());
            }

            @Override
            public void onShareFail(String platform) {
                // do nothing
            }

            @Override
            public void onShareCancel() {
                // do nothing
            }
        });
        // isSelf comes from the cached mArtSerialInfo, not the argument, and stays false when
        // either is missing; convert turns the argument into the share model's input.
        boolean isSelf = false;
        if (mArtSerialInfo != null && mArtSerialInfo.authorInfo != null) {
            isSelf = TextUtils.equals(mArtSerialInfo.authorInfo.userId, SettingsManagement.getUserId());
        }
        shareDialog.setShareModel(ShareUtil.ShareModel.createSerializeShareModel(convert(artSerialInfo), isSelf));
        shareDialog.show();
    }
}
