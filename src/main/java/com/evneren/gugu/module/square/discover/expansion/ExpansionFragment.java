/*
 * Loads the user's match info from the square repository and drives a screen with an
 * anonymous-call button, a CP matching button with a daily remaining count, a promo banner and a
 * match-gender selector. Every refresh stores the server response in mInfo and the cached profile
 * in mUserInfo, converts call timestamps to milliseconds, then sets button visibility, labels and
 * an optional countdown to the end of the call window. The click handlers read mInfo, which only a
 * successful refresh assigns, together with gender, which is restored from and saved to user
 * settings. Depending on login, profile completeness and VIP status, they open the welcome or
 * personality-info screens, run a ban check, or start a call or match. EventBus events, activity
 * results and account changes either patch mInfo in place or trigger another refresh.
 */
package com.evneren.gugu.module.square.discover.expansion;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.PermissionUtils;
import com.evneren.gugu.common.widget.beginner.ExpansionChooseSexGuide;
import com.evneren.gugu.common.widget.beginner.SquareAnonymousCallGuide;
import com.evneren.gugu.common.widget.beginner.SquareCPGuide;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.im.greet.MatchResult;
import com.evneren.gugu.data.model.square.expansion.BanInfo;
import com.evneren.gugu.data.model.square.expansion.ExpansionBannerInfo;
import com.evneren.gugu.data.model.square.expansion.MatchInfo;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.live.matching.CPMatchingResultActivity;
import com.evneren.gugu.module.live.matching.MatchingActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.post.detail.PostDetailActivity;
import com.evneren.gugu.module.square.discover.expansion.dialog.BanCommenDialog;
import com.evneren.gugu.module.square.discover.expansion.dialog.ChooseCPGenderDialog;
import com.evneren.gugu.module.square.discover.expansion.dialog.GetMicPermissionDialog;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.recommend.special.detail.SpecialDetailActivity;
import com.evneren.gugu.modules.spdiy.event.DeleteRoleCardEvent;
import com.evneren.gugu.modules.spdiy.event.EditCardSuccessfulEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Subscribes itself to the default EventBus for the lifetime of its view, so the event handlers
 * below only fire between onViewCreated and onDestroyView.
 */
public class ExpansionFragment extends BaseFragment {

    /**
     * Request code for the RECORD_AUDIO prompt; onRequestPermissionsResult matches it to retry the
     * call flow.
     */
    private static final int REQUEST_PERMISSION_AUDIO = 10;

    /**
     * Request and result codes for screens that report back to this fragment; onActivityResult
     * branches on them.
     */
    public static final int REQUEST_CODE_EXPANSION = 1000;
    public static final int RESULT_CODE_FOR_MATCH = 1001;
    public static final int RESULT_CODE_FOR_LIMIT_DIALOG = 1002;

    /**
     * Match-gender values sent to the match and call screens and saved under key_last_sex_choice.
     */
    public static final int MATCH_GENDER_GRIL = 0;
    public static final int MATCH_GENDER_BOY = 1;
    public static final int MATCH_GENDER_ALL = 2;

    private ChuManRefreshLayout mRefreshLayout;
    private ImageView mSexLabel;
    private View mSexLabelBg;
    private View mBtnCall;
    private View mBtnCallShine;
    private View mCallTitle;
    private UserAvatar mAvatar;
    private TextView mCallLimitTime;
    /**
     * At most one countdown runs at a time; startCountDown cancels the previous one and
     * onDestroyView cancels the current one.
     */
    private InnerCountDownTimer mTimer;
    private View mBtnMatch;
    private View mBtnMatchTitle;
    private TextView mMatchSurplus;
    private SimpleDraweeView mSdvBanner;
    private View mBtnMyInfo;

    /**
     * Last server response. Some fields are also changed locally: surplusCount, hasCharacter,
     * hasSet and callInfo.isOpen are updated until the next refresh replaces the whole object.
     */
    private MatchInfo mInfo;
    /**
     * Defaults to all genders, but onViewCreated overwrites it with the saved choice.
     */
    private int gender = MATCH_GENDER_ALL;
    /**
     * Profile snapshot taken on each successful refresh; startMatch reads its VIP flag without a
     * null check.
     */
    private UserProfile mUserInfo;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view's layout_* attributes from the XML are not
        // applied here.
        return inflater.inflate(R.layout.fragment_expansion, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregister in onDestroyView; registering twice without that would make
        // EventBus throw.
        EventBus.getDefault().register(this);
        // Restores the last gender choice so the label and later match requests use it.
        gender = SettingsManagement.user().getInt("key_last_sex_choice", MATCH_GENDER_ALL);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        // A manual pull asks for the guide; refresh() without arguments never shows it.
        mRefreshLayout.setRefreshListener(() -> refresh(true));
        mSexLabel = view.findViewById(R.id.iv_sex_label);
        // Any stored value other than 0 or 1 falls through to the neutral icon.
        if (gender == MATCH_GENDER_BOY) {
            mSexLabel.setImageResource(R.drawable.icon_male);
        } else if (gender == MATCH_GENDER_GRIL) {
            mSexLabel.setImageResource(R.drawable.icon_female);
        } else { // gender == MATCH_GENDER_ALL
            mSexLabel.setImageResource(R.drawable.icon_mid);
        }
        mSexLabelBg = view.findViewById(R.id.btn_choose_gender);
        // throttleFirst keeps only the first tap in each one-second window, and bindToLifecycle
        // ends the stream with the fragment, so repeated taps cannot open several dialogs.
        RxView.clicks(mSexLabelBg)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // Logged-out users are sent to the welcome screen instead of the gender
                    // dialog.
                    if (SettingsManagement.isLogin()) {
                        AnalyticsUtil.trackEvent("gc386");
                        showChooseSexDialog();
                    } else {
                        WelcomeActivity.openWelcome(new ContextProxy(this), false);
                    }
                });
        mBtnCall = view.findViewById(R.id.btn_anonymous_call);
        mBtnCallShine = view.findViewById(R.id.btn_anonymous_call_shine);
        mCallTitle = view.findViewById(R.id.tv_anonymous_call_title);
        mCallLimitTime = view.findViewById(R.id.tv_anonymous_call_time);
        mAvatar = view.findViewById(R.id.user_avatar);
        // The call button and its glowing overlay share one handler, so a tap on either starts the
        // same flow.
        RxView.clicks(mBtnCall)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onClickCall());
        RxView.clicks(mBtnCallShine)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onClickCall());
        mBtnMatch = view.findViewById(R.id.btn_cp_matching);
        mBtnMatchTitle = view.findViewById(R.id.tv_cp_matching_title);
        mMatchSurplus = view.findViewById(R.id.tv_cp_matching_limit);
        // Tapping the match button runs the same checks as a match resumed from onActivityResult.
        RxView.clicks(mBtnMatch)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> proceedCpMatch());
        mSdvBanner = view.findViewById(R.id.sdv_banner);
        mBtnMyInfo = view.findViewById(R.id.btn_my_info);
        // Logged-in users open the personality-info screen in its normal mode; others go to
        // welcome.
        RxView.clicks(mBtnMyInfo)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (SettingsManagement.isLogin()) {
                        AnalyticsUtil.trackEvent("gc405");
                        PersonalityInfoActivity.openNormal(new ContextProxy(this));
                    } else {
                        WelcomeActivity.openWelcome(new ContextProxy(this), false);
                    }
                });
    }

    /**
     * Requires a login, then a finished profile (hasSet 1 and hasCharacter non-zero). For example,
     * a non-VIP with surplusCount 0 gets the VIP dialog, while with surplusCount 2 the ban check
     * runs. An unfinished profile opens personality info with the current gender instead.
     */
    private void proceedCpMatch() {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(new ContextProxy(this), false);
            return;
        }
        if (mInfo.hasSet == 1 && mInfo.hasCharacter != 0) {
            // A missing profile counts as non-VIP, so only the server's remaining count can allow
            // the match.
            if ((mUserInfo != null && mUserInfo.isVip == 1) || mInfo.cpInfo.surplusCount > 0) {
                preStartCPMatch();
            } else {
                showNotVipDialog();
            }
        } else {
            PersonalityInfoActivity.openFromCP(new ContextProxy(this), gender);
        }

    }

    /**
     * Checks run in this order: login, then call availability, then microphone permission, then
     * profile, then the server-side ban check in preStartCall.
     */
    private void onClickCall() {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(new ContextProxy(this), false);
            return;
        }
        // Both flags must be 1. Otherwise the server-provided toast text is shown;
        // onFinishCountDown clearing isOpen also lands here.
        if (mInfo.callInfo.isOpen != 1 || mInfo.callInfo.isShow != 1) {
            ToastUtils.show(mInfo.callInfo.toast);
            return;
        }
        // When permission is missing, a request has just been made; the flow resumes in
        // onRequestPermissionsResult if the user grants it.
        if (!checkMicPermission()) {
            return;
        }
        if (mInfo.hasSet == 1 && mInfo.hasCharacter == 1) {
            preStartCall();
        } else {
            PersonalityInfoActivity.openFromCall(new ContextProxy(this), gender);
        }
    }

    private void refresh() {
        refresh(false);
    }

    /**
     * Shows the loading state through bindLoadingAndLife. On success it redraws the whole screen
     * from the response; on failure it only stops the refresh spinner and toasts.
     */
    private void refresh(boolean needGuide) {
        RepositoryProvider.providerSquareRepository().getMatchInfo()
                .compose(this.<MatchInfo>bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    mUserInfo = SettingsManagement.user().getUserProfile();
                    // Must run before mInfo is set and before any Long.valueOf on the time fields,
                    // which assume milliseconds.
                    resetTimestamp(info);
                    mRefreshLayout.finishRefreshing();
                    mInfo = info;
                    // Requests a 30x30 thumbnail of the avatar through the Qiniu URL helper.
                    mAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(info.user.avatar, 30, 30));
                    mAvatar.setIdentity(info.user.identityLevel);
                    // Only the first banner is used; a null or empty list hides the banner view.
                    if (info.bannerList == null || info.bannerList.size() == 0) {
                        mSdvBanner.setVisibility(View.GONE);
                    } else {
                        mSdvBanner.setVisibility(View.VISIBLE);
                        final ExpansionBannerInfo bannerInfo = info.bannerList.get(0);
                        mSdvBanner.setImageURI(QiniuUtil.fixQiniuServerUrl(bannerInfo.imgUrl, 750, 200));
                        // The click stream captures this refresh's bannerInfo as final for the
                        // jump.
                        RxView.clicks(mSdvBanner)
                                .throttleFirst(1, TimeUnit.SECONDS)
                                .compose(this.<Object>bindToLifecycle())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(o -> invokeJump(bannerInfo));
                    }

                    // The call button and title are shown on every successful refresh; only the
                    // shine, the label style and the countdown depend on the call state.
                    mBtnCall.setVisibility(View.VISIBLE);
                    mCallTitle.setVisibility(View.VISIBLE);
                    if (info.callInfo.isOpen == 1 && info.callInfo.isShow == 1) {
                        mBtnCallShine.setVisibility(View.VISIBLE);
                        startShineAnim();
                        // -1 marks "end time unknown" and stops the countdown from starting.
                        int hour = -1;
                        int minute = -1;
                        try {
                            Calendar calendar = Calendar.getInstance();
                            // Long.valueOf throws NumberFormatException on a non-numeric endTime,
                            // and that exception is caught below.
                            calendar.setTime(new Date(Long.valueOf(mInfo.callInfo.endTime)));
                            hour = calendar.get(Calendar.HOUR_OF_DAY);
                            minute = calendar.get(Calendar.MINUTE);
                        } catch (Exception e) {
                            // unparsable end time: no countdown
                            hour = -1;
                        }
                        // Starts the countdown only when the end lies within the next hour by
                        // clock time; see shouldCountDown.
                        if (hour != -1 && shouldCountDown(hour, minute, Long.valueOf(info.callInfo.curTime))) {
                            mCallLimitTime.setVisibility(View.VISIBLE);
                            mCallLimitTime.setBackgroundResource(R.drawable.bg_fc6970_corner_25_border_fc6970);
                            mCallLimitTime.setTextColor(ResourcesUtils.getColor(R.color.color_ffffff));
                            startCountDown(Long.valueOf(info.callInfo.endTime), Long.valueOf(info.callInfo.curTime));
                        } else {
                            mCallLimitTime.setVisibility(View.GONE);
                        }
                    } else {
                        // Closed or hidden call: the label shows the server subtitle in the light
                        // style, and the shine is hidden and stopped.
                        mCallLimitTime.setVisibility(View.VISIBLE);
                        mCallLimitTime.setBackgroundResource(R.drawable.bg_ffffff_corner_15_border_0);
                        mCallLimitTime.setTextColor(ResourcesUtils.getColor(R.color.color_333333));
                        mCallLimitTime.setText(info.callInfo.subTitle);
                        mBtnCallShine.setVisibility(View.GONE);
                        mBtnCallShine.clearAnimation();
                    }
                    // cpInfo.isShow controls the whole matching block; when it is off, all three
                    // views are hidden.
                    if (info.cpInfo.isShow == 1) {
                        mBtnMatch.setVisibility(View.VISIBLE);
                        mBtnMatchTitle.setVisibility(View.VISIBLE);
                        if (SettingsManagement.isLogin()) {
                            // VIPs see no counter. Non-VIPs see "remaining N" while surplusCount
                            // is above 0, and the VIP upsell text in a yellow badge at 0.
                            if (mUserInfo.isVip == 1) {
                                mMatchSurplus.setVisibility(View.GONE);
                            } else {
                                mMatchSurplus.setVisibility(View.VISIBLE);
                                if (info.cpInfo.surplusCount > 0) {
                                    mMatchSurplus.setBackgroundResource(R.drawable.bg_ffffff_corner_15_border_0);
                                    // Html.fromHtml renders any HTML markup in the formatted
                                    // string resource.
                                    mMatchSurplus.setText(Html.fromHtml(ResourcesUtils.getString(R.string.expansion_cp_matching_daily_limit, info.cpInfo.surplusCount)));
                                } else {
                                    mMatchSurplus.setBackgroundResource(R.drawable.bg_ffe33a_corner_11);
                                    mMatchSurplus.setText(R.string.expansion_cp_matching_daily_limit_vip);
                                }
                            }
                        } else {
                            mMatchSurplus.setVisibility(View.GONE);
                        }
                    } else {
                        mBtnMatch.setVisibility(View.GONE);
                        mBtnMatchTitle.setVisibility(View.GONE);
                        mMatchSurplus.setVisibility(View.GONE);
                    }
                    // The guide also needs the fragment to be visible, so a background refresh
                    // never shows the overlays.
                    if (needGuide && isVisible) {
                        showGuide();
                    }
                }, throwable -> {
                    // The spinner must be stopped on failure too, or pull-to-refresh would stay
                    // stuck.
                    mRefreshLayout.finishRefreshing();
                    LogUtils.e(throwable.toString());
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }

    /**
     * Waits 500 ms, then chains three guide overlays: the gender selector first, the match button
     * from its callback, and the call button from that one's callback.
     */
    private void showGuide() {
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .compose(this.<Long>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
            ExpansionChooseSexGuide.show(mSexLabelBg,
                    page -> SquareCPGuide.show(mBtnMatch, page1 -> SquareAnonymousCallGuide.show(mBtnCall)));
        });
    }

    /**
     * A 10-character curTime is treated as seconds, and all three times are scaled together. For
     * example, "1234567890" becomes "1234567890000". Only curTime's length is checked, and values
     * of any other length are left as they are.
     */
    private void resetTimestamp(MatchInfo info) {
        if (info.callInfo.curTime.length() == 10) {
            info.callInfo.curTime = String.valueOf(TypeParseUtil.parseLong(info.callInfo.curTime) * 1000);
            info.callInfo.startTime = String.valueOf(TypeParseUtil.parseLong(info.callInfo.startTime) * 1000);
            info.callInfo.endTime = String.valueOf(TypeParseUtil.parseLong(info.callInfo.endTime) * 1000);
        }
    }

    /**
     * outType 1 dispatches in-app on jumpType; any other outType opens jumpUrl as a web link.
     * Types 8 and 12 both open jumpUrl in the in-app web view, and type 6 only toasts that the
     * target has expired.
     */
    private void invokeJump(ExpansionBannerInfo info) {
        if (info.outType == 1) { //站内调转
            switch (info.jumpType) {
                case 1://资讯
                    NewsActivity.open(new ContextProxy(this), info.jumpId);
                    return;
                case 6: //王牌交友（已过期）
                    ToastUtils.show(R.string.toast_match_expired);
                    return;
                case 7://短漫
                    ComicSerialsActivity.read(getContext(), String.valueOf(info.jumpId));
                    return;
                case 8://H5
                    GuguWebActivity.open(new ContextProxy(this), info.jumpUrl);
                    return;
                case 9://短剧
                    DramaSerialsActivity.openDetail(new ContextProxy(this), String.valueOf(info.jumpId));
                    return;
                case 10: //短电影
                    MoviePresenter.readMovieSerials(new ContextProxy(this), String.valueOf(info.jumpId));
                    return;
                case 11: //单片电影
                    MoviePresenter.readMovieSingle(new ContextProxy(this), String.valueOf(info.jumpId), true, true);
                    return;
                case 12: // 网页
                    GuguWebActivity.open(new ContextProxy(this), info.jumpUrl);
                    return;
                case 13: // 专题页面
                    SpecialDetailActivity.open(new ContextProxy(this), info.jumpId);
                    return;
                case 14: // 帖子
                    PostDetailActivity.open(new ContextProxy(this), info.jumpId);
                    return;
            }
            // Reached only when jumpType matched no case, since every case returns.
            ToastUtils.show(R.string.message_update);
        } else { //H5
            // openWebUrl reporting false means the link could not be opened, so a failure toast is
            // shown.
            if (!IntentUtil.openWebUrl(new ContextProxy(this), info.jumpUrl)) {
                ToastUtils.show(R.string.fail_open_web_url);
            }
        }
    }

    /**
     * Returns true only if the permission is already granted. Otherwise it starts the asynchronous
     * request and returns false, so the caller must stop.
     */
    private boolean checkMicPermission() {
        if (PermissionUtils.checkAudioPermission(getContext())) {
            return true;
        }
        requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, REQUEST_PERMISSION_AUDIO);
        return false;
    }

    /**
     * Asks the server whether matching is restricted. A result of 1 shows the ban dialog with the
     * server message and type; any other result proceeds to startMatch. Errors toast and log.
     */
    private void preStartCPMatch() {
        RepositoryProvider.providerSquareRepository().checkUserDisabled()
                .compose(this.<BanInfo>bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(banInfo -> {
                    if (banInfo.result == 1) { //被限制
                        BanCommenDialog.show(getContext(), banInfo.message, banInfo.type);
                    } else { //未被限制
                        startMatch();
                    }
                }, throwable -> {
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable);
                });
    }

    /**
     * Same flow as preStartCPMatch, but it uses the radio-restriction check and continues to
     * startCall.
     */
    private void preStartCall() {
        RepositoryProvider.providerSquareRepository().checkUserRadioDisabled()
                .compose(this.<BanInfo>bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(banInfo -> {
                    if (banInfo.result == 1) { //被限制
                        BanCommenDialog.show(getContext(), banInfo.message, banInfo.type);
                    } else { //未被限制
                        startCall();
                    }
                }, throwable -> {
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable);
                });
    }

    /**
     * Sets key_use_anonymous_call to true before opening the anonymous matching screen with the
     * current gender.
     */
    private void startCall() {
        AnalyticsUtil.trackEvent("gc389");
        SettingsManagement.user().put("key_use_anonymous_call", true);
        MatchingActivity.openForAnonymous(new ContextProxy(this), gender);
    }

    /**
     * Starts a match on the server and, on a non-null result, decrements the local count for
     * non-VIPs and redraws the counter the same way refresh does. For example, surplusCount 1
     * becomes 0, the upsell badge appears, and 0 is passed as remainedCount. A null result does
     * nothing.
     */
    private void startMatch() {
        RepositoryProvider.getIMRepository().startCPMatch(gender)
                .compose(this.<MatchResult>bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(matchResult -> {
                    if (null != matchResult) {
                        if (mUserInfo.isVip != 1) {
                            mInfo.cpInfo.surplusCount--;
                            if (mInfo.cpInfo.surplusCount > 0) {
                                mMatchSurplus.setBackgroundResource(R.drawable.bg_ffffff_corner_15_border_0);
                                mMatchSurplus.setText(Html.fromHtml(ResourcesUtils.getString(R.string.expansion_cp_matching_daily_limit, mInfo.cpInfo.surplusCount)));
                            } else {
                                mMatchSurplus.setBackgroundResource(R.drawable.bg_ffe33a_corner_11);
                                mMatchSurplus.setText(R.string.expansion_cp_matching_daily_limit_vip);
                            }
                        }
                        int remainedCount;
                        // VIPs pass -1 so the result screen treats them as unlimited.
                        if (mUserInfo.isVip == 1) {//vip不限制，所以是-1
                            remainedCount = -1;
                        } else {
                            remainedCount = mInfo.cpInfo.surplusCount;
                        }
                        AnalyticsUtil.trackEvent("gc388");
                        CPMatchingResultActivity.open(new ContextProxy(this), gender, remainedCount, matchResult);
                    }
                }, throwable -> {
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable);
                });
    }

    /**
     * Compares only hour and minute of day. With hourDiff 1 it is true when endMinute is less than
     * curMinute: end 15:10 and current 14:40 give -30, so true. With hourDiff 0 it is true when
     * endMinute is greater than curMinute: end 14:50 and current 14:20 give true. Any other
     * difference, including an end past midnight such as 00:10 against 23:50 (hourDiff -23), gives
     * false.
     */
    private boolean shouldCountDown(int endHour, int endMinute, long curTime) {
        Calendar current = Calendar.getInstance();
        current.setTime(new Date(curTime));
        int curHour = current.get(Calendar.HOUR_OF_DAY);
        int curMinute = current.get(Calendar.MINUTE);
        int hourDiff = endHour - curHour;
        if (hourDiff == 1) {
            int minuteDiff = endMinute - curMinute;
            return minuteDiff < 0;
        } else if (hourDiff == 0) {
            int minuteDiff = endMinute - curMinute;
            return minuteDiff > 0;
        }
        return false;
    }

    /**
     * Splits the gap into whole minutes and leftover seconds and rebuilds it, which truncates to
     * whole seconds. For example, diff 125400 gives 2 minutes and 5 seconds, so 125000 ms. Any
     * earlier timer is cancelled first.
     */
    private void startCountDown(long endTime, long curTime) {
        long diff = endTime - curTime;
        long diffInMinute = diff / 60 / 1000;
        long diffInSecond = (diff / 1000) % 60;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // Ticks every 1000 ms; the fragment is passed so the timer can hold it weakly.
        mTimer = new InnerCountDownTimer(diffInMinute * 60 * 1000 + diffInSecond * 1000, 1000, this);
        mTimer.start();
    }

    /**
     * Converts milliseconds to whole seconds and splits them. For example, 125000 becomes 125 s,
     * which is 2 min 5 s, shown as "02" and "05". The hours slot is always "00".
     */
    private void onCountDown(long millisUntilFinished) {
        millisUntilFinished /= 1000;
        int seconds = (int) (millisUntilFinished % 60);
        int minutes = (int) (millisUntilFinished / 60);
        String mic_open_time_count_down = ResourcesUtils.getString(R.string.expansion_mic_open_time_count_down, "00", getTimeStr(minutes), getTimeStr(seconds));
        mCallLimitTime.setText(mic_open_time_count_down);
    }

    /**
     * Left-pads single digits with zero: 5 gives "05", 12 gives "12".
     */
    private String getTimeStr(int time) {
        if (time >= 10) {
            return String.valueOf(time);
        }
        return "0" + String.valueOf(time);
    }

    /**
     * Switches the label back to the closed style and clears isOpen locally, so onClickCall shows
     * the toast until the next refresh reopens the call.
     */
    private void onFinishCountDown() {
        mCallLimitTime.setBackgroundResource(R.drawable.bg_ffffff_corner_15_border_0);
        mCallLimitTime.setTextColor(ResourcesUtils.getColor(R.color.color_333333));
        mCallLimitTime.setText(mInfo.callInfo.subTitle);
        mInfo.callInfo.isOpen = 0;
        mBtnCallShine.clearAnimation();
        mBtnCallShine.setVisibility(View.GONE);
    }

    /**
     * Fades the overlay from 0 to 1 alpha over one second, reversing forever until clearAnimation
     * is called.
     */
    private void startShineAnim() {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        mBtnCallShine.startAnimation(animation);
    }

    /**
     * Each choice updates the label icon, sets gender and saves it, so later matches and the next
     * launch use the new value.
     */
    private void showChooseSexDialog() {
        ChooseCPGenderDialog.showDialog(getContext(), new ChooseCPGenderDialog.OnActionListener() {
            @Override
            public void onMale() {
                AnalyticsUtil.trackEvent("gc387", "sex", "男生");
                mSexLabel.setImageResource(R.drawable.icon_male);
                gender = MATCH_GENDER_BOY;
                SettingsManagement.user().put("key_last_sex_choice", gender);
            }

            @Override
            public void onFemale() {
                AnalyticsUtil.trackEvent("gc387", "sex", "女生");
                mSexLabel.setImageResource(R.drawable.icon_female);
                gender = MATCH_GENDER_GRIL;
                SettingsManagement.user().put("key_last_sex_choice", gender);
            }

            @Override
            public void onAll() {
                AnalyticsUtil.trackEvent("gc387", "sex", "都可以");
                mSexLabel.setImageResource(R.drawable.icon_mid);
                gender = MATCH_GENDER_ALL;
                SettingsManagement.user().put("key_last_sex_choice", gender);
            }
        });
    }

    /**
     * Cancel only dismisses the dialog; confirm opens the VIP purchase sheet in the child fragment
     * manager and then dismisses.
     */
    private void showNotVipDialog() {
        new CommandDialog.Builder(getContext())
                .setWarningStyle(true)
                .setTitle(R.string.expansion_user_not_vip_title)
                .setMessage(R.string.expansion_user_not_vip_desc)
                .setNegativeButton(R.string.global_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsUtil.trackEvent("gc391");
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.buy_vip_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsUtil.trackEvent("gc390");
                        BuyVipDialogFragment.show(getChildFragmentManager());
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Patches the profile flag so the next match or call tap routes to personality info without a
     * refresh.
     */
    @Subscribe
    public void onDeleteRoleCardEvent(DeleteRoleCardEvent event) {
        mInfo.hasCharacter = 0;
    }

    /**
     * Marks the role card as present so match and call can proceed without a refresh.
     */
    @Subscribe
    public void onCreateCardSuccess(EditCardSuccessfulEvent event) {
        mInfo.hasCharacter = 1;
    }

    /**
     * A VipPrice event triggers a refresh so the VIP status and the counter are reloaded.
     */
    @Subscribe
    public void onBuyVip(VipPrice event) {
        refresh();
    }

    /**
     * Code 1005 only refreshes. For REQUEST_CODE_EXPANSION, a match result marks the profile done
     * and resumes the match, a limit result shows the VIP dialog and refreshes, and any other
     * result refreshes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1005) {
            refresh();
        } else if (requestCode == REQUEST_CODE_EXPANSION) {
            if (resultCode == RESULT_CODE_FOR_MATCH) {
                // Setting both flags lets proceedCpMatch pass its profile check without waiting
                // for the server.
                mInfo.hasSet = 1;
                mInfo.hasCharacter = 1;
                proceedCpMatch();
            } else if (resultCode == RESULT_CODE_FOR_LIMIT_DIALOG) {
                showNotVipDialog();
                refresh();
            } else {
                refresh();
            }
        }
    }

    @Override
    protected void fetchData() {
        refresh(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        accountChangedUtil.checkUserChanged();
    }

    @Override
    public void onUserChanged(boolean isLogin) {
        if (!isLogin) {
            mCallLimitTime.setVisibility(View.GONE);
        } else {
            refresh();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_AUDIO) {
            if (PermissionUtils.checkAudioPermission(getActivity())) {
                onClickCall();
            } else {
                GetMicPermissionDialog.showInExpansion(getContext(),
                        () -> AnalyticsUtil.trackEvent("gc402"),
                        () -> {
                            AnalyticsUtil.trackEvent("gc401");
                            PermissionUtils.jumpPermissionPage(getContext());
                        });
            }
        }
    }

    @Nullable
    @Override
    public String getPageName() {
        return "2fxkl";
    }

    /**
     * Holds the fragment through a WeakReference so the running timer does not keep a strong
     * reference to it, and forwards ticks and finish to the fragment.
     */
    private static class InnerCountDownTimer extends CountDownTimer {
        private WeakReference<ExpansionFragment> mReference;
        public InnerCountDownTimer(long millisInFuture, long countDownInterval, ExpansionFragment fragment) {
            super(millisInFuture, countDownInterval);
            mReference = new WeakReference<>(fragment);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mReference.get().onCountDown(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            mReference.get().onFinishCountDown();
        }
    }
}
