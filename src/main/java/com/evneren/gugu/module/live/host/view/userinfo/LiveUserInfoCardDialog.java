/*
 * Shows a bottom-sheet profile card for one user in a live room, opened either from the host side
 * (isAnchor) or by a viewer. The static show methods put the target, anchor and live ids into the
 * arguments and attach one callback. onCreate reads them back, works out whether the target is the
 * broadcasting anchor, and takes the activity's LiveHostViewModel when hosted by LiveHostActivity.
 * onViewCreated chooses which buttons appear and wires throttled click streams, then initData
 * fetches the card and fills the views and the right-hand button. Follow, unfollow and kick
 * responses update that button or the view model's shared kicked-user list.
 */
package com.evneren.gugu.module.live.host.view.userinfo;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.fans_edit.LiveFansEditDialog;
import com.evneren.gugu.module.live.host.LiveHostActivity;
import com.evneren.gugu.module.live.host.LiveHostViewModel;
import com.evneren.gugu.module.live.host.view.contribution.widget.LiveAgeView;
import com.evneren.gugu.module.live.host.view.contribution.widget.LiveFansLevelView;
import com.evneren.gugu.module.live.host.view.fans.FansGroupMemberDialog;
import com.evneren.gugu.module.live.host.view.userinfo.widget.ConfirmKickDialog;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

/**
 * Click and network streams are composed with bindToLifecycle, or bindUntilEvent(DESTROY), so they
 * stop with the fragment and late responses don't reach released views.
 */
public class LiveUserInfoCardDialog extends BaseDialogFragment {

    /**
     * Argument keys, written only by showDialog and read in onCreate and getLiveId.
     */
    private static final String KEY_IS_ANCHOR = "key_is_anchor";
    private static final String KEY_IS_OPEN_ANCHOR = "key_is_open_anchor";
    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_LIVE_ID = "key_live_id";
    private static final String KEY_ANCHOR_ID = "key_anchor_id";

    private UserAvatar mAvatar;
    private TextView mTvName;
    private LiveAgeView mAgeView;
    private TextView mTvDesc;
    private TextView mFollowCount;
    private TextView mFansCount;
    private TextView mRichCount;
    private TextView mBtnBottomLeft;
    private TextView mBtnBottomRight;
    private View mBottomContainer;
    private TextView mBtnReport;
    private LiveFansLevelView mFansLevelView;
    private View mFansNumLayout;
    private TextView mTvFansNum;

    /**
     * True when the card was opened through showByAnchor, from the host side; it decides which
     * actions are offered.
     */
    private boolean isAnchor;
    /**
     * True when the target is the broadcasting anchor. It switches between the fan total and the
     * fans level badge, and between the gift and homepage buttons.
     */
    private boolean isOpenAnchor;
    private String targetUserId;
    /**
     * Sent with the target id when the card info is fetched.
     */
    private String targetAnchorId;
    /**
     * Set only when the card info arrives, so it is null before then; it is passed on to the fans
     * member dialog.
     */
    private String targetName;
    // 是否关注目标对象
    private boolean hasFollowed;
    /**
     * Set only when hosted by LiveHostActivity; its kickedUserList outlives this card, so a
     * reopened card can tell the target was already kicked.
     */
    private LiveHostViewModel mHostViewModel;

    /**
     * Callbacks are set straight on the instance rather than in the arguments; each use checks
     * them for null first.
     */
    private ViewerCallback mViewerCallback;
    private AnchorCallback mAnchorCallback;

    /**
     * Hooks into the viewer's live screen. zoomOut gates navigation: the avatar, homepage and chat
     * actions only open a new screen when it returns true.
     */
    public interface ViewerCallback {
        void onFavorAnchorEvent();

        void onGiveGift();

        boolean zoomOut();

        void onClickFans();
    }

    /**
     * Used by host-side cards; invoked when the fans level badge is tapped.
     */
    public interface AnchorCallback {
        void onClickFans();
    }

    /**
     * roomId is stored as the live id that kickUser needs. anchorId only feeds the open-anchor
     * flag, which onCreate recomputes from isSelf for host cards anyway.
     */
    public static void showByAnchor(FragmentManager fragmentManager, String anchorId, String targetId, String roomId,
                                    AnchorCallback callback) {
        showDialog(fragmentManager, anchorId, true, targetId, roomId, null, callback);
    }

    /**
     * No live id is stored here; the kick action exists only on host cards.
     */
    public static void showByViewer(FragmentManager fragmentManager, String anchorId, String targetId,
                                    ViewerCallback callback) {
        showDialog(fragmentManager, anchorId, false, targetId, null, callback, null);
    }

    /**
     * The callback the caller didn't pass stays null. The open-anchor flag is true only when
     * anchorId is not null and equals targetId, e.g. anchor "42" with target "42" gives true,
     * target "7" gives false.
     */
    private static void showDialog(FragmentManager manager, String anchorId, boolean isAnchor, String targetId, String liveId,
                                   ViewerCallback callback, AnchorCallback anchorCallback) {
        LiveUserInfoCardDialog dialog = new LiveUserInfoCardDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_ANCHOR, isAnchor);
        bundle.putBoolean(KEY_IS_OPEN_ANCHOR, anchorId != null && anchorId.equals(targetId));
        bundle.putString(KEY_USER_ID, targetId);
        bundle.putString(KEY_LIVE_ID, liveId);
        bundle.putString(KEY_ANCHOR_ID, anchorId);
        dialog.setArguments(bundle);

        dialog.mViewerCallback = callback;
        dialog.mAnchorCallback = anchorCallback;
        dialog.show(manager, "live_user_card");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateDialog, which passes getTheme() to the bottom sheet; set later,
        // the sheet would not get this style.
        setStyle(STYLE_NORMAL, R.style.LiveUserInfoDialog);
        // getArguments() is dereferenced without a check, so the fragment relies on the bundle
        // from showDialog.
        isAnchor = getArguments().getBoolean(KEY_IS_ANCHOR);
        targetUserId = getArguments().getString(KEY_USER_ID);
        // On host cards the host is the anchor, so the target is the open anchor exactly when it
        // is the logged-in user.
        if (isAnchor) {
            isOpenAnchor = isSelf();
        } else {
            isOpenAnchor = getArguments().getBoolean(KEY_IS_OPEN_ANCHOR);
        }

        targetAnchorId = getArguments().getString(KEY_ANCHOR_ID);

        // The view model is scoped to the activity, so every card opened from that activity shares
        // the same kickedUserList.
        if (getActivity() != null && getActivity() instanceof LiveHostActivity) {
            mHostViewModel = ViewModelProviders.of(getActivity()).get(LiveHostViewModel.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_live_user_info_card, null);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomSheetDialog(getContext(), getTheme());
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // design_bottom_sheet is the frame BottomSheetDialog wraps the content in; skipping
            // the collapsed state lets the sheet open fully and hide directly when dragged down.
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 头像
        mAvatar = view.findViewById(R.id.user_avatar);
        // 举报
        mBtnReport = view.findViewById(R.id.btn_first_action);
        // 名称
        mTvName = view.findViewById(R.id.tv_name);
        // 性别和年龄
        mAgeView = view.findViewById(R.id.age_view);
        // 粉丝群等级
        mFansLevelView = view.findViewById(R.id.v_fans_level);
        // 个人简介
        mTvDesc = view.findViewById(R.id.tv_desc);
        // 关注数量
        mFollowCount = view.findViewById(R.id.tv_follow_count);
        // 粉丝数量
        mFansCount = view.findViewById(R.id.tv_fans_count);
        // 您的财富数量
        mRichCount = view.findViewById(R.id.tv_rich_count);
        // bottom左侧按钮
        mBtnBottomLeft = view.findViewById(R.id.btn_homepage);
        // bottom右侧按钮
        mBtnBottomRight = view.findViewById(R.id.btn_follow);
        // bottom容器
        mBottomContainer = view.findViewById(R.id.bottom_container);
        mFansNumLayout = view.findViewById(R.id.fans_num_layout);
        mTvFansNum = view.findViewById(R.id.tv_fans_num);
        // 关闭
        RxView.clicks(view.findViewById(R.id.btn_close))
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("ryy363");
                    dismiss();
                });

        // Host cards ignore avatar taps; viewers open the target's profile page only when zoomOut
        // returns true.
        RxView.clicks(mAvatar)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (isAnchor) {
                        return;
                    }
                    if (mViewerCallback == null || !mViewerCallback.zoomOut()) {
                        return;
                    }
                    AnalyticsUtil.trackEvent("ryy357");
                    AnotherNewActivity.open(getContext(), targetUserId);
                });

        // 显示开时还是关时的ui
        if (isOpenAnchor) {//开时
            mFansLevelView.setVisibility(View.GONE);
            mFansNumLayout.setVisibility(View.VISIBLE);
        } else {//关时
            mFansLevelView.setVisibility(View.VISIBLE);
            mFansNumLayout.setVisibility(View.GONE);
        }
        // 是主播
        if (isAnchor) {
            // 如果是主播自己
            if (isSelf()) {
                mBtnReport.setVisibility(View.GONE);
            } else {
                // 不是自己
                // 踢出列表是否包含目标对象，如果包含表示已经被踢出去
                if (mHostViewModel.kickedUserList.contains(targetUserId)) {
                    mBtnReport.setVisibility(View.GONE);
                } else {
                    mBtnReport.setVisibility(View.VISIBLE);
                    // The first action slot is reused: on host cards it kicks, on viewer cards it
                    // reports.
                    mBtnReport.setText(ResourcesUtils.getString(R.string.live_user_card_kick));
                    RxView.clicks(mBtnReport)
                            .throttleFirst(500, TimeUnit.MILLISECONDS)
                            .compose(bindToLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(o -> {
                                AnalyticsUtil.trackEvent("ryy353");
                                // kickUser runs only from the confirmation dialog.
                                ConfirmKickDialog.showDialog(getFragmentManager(), this::kickUser);
                            });
                }

                // Host cards for other users drop the homepage button and leave the follow button
                // alone in the row.
                mBtnBottomLeft.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBtnBottomRight.getLayoutParams();
                // Weight 0 makes the LinearLayout use the fixed width below instead of sharing
                // space by weight.
                layoutParams.weight = 0;
                layoutParams.width = (DisplayUtils.getWidthPixels() - DisplayUtils.dp2px(45)) / 2;
                // With screen width W and button width w = (W − 45dp) / 2, the button centre sits
                // at leftMargin + w/2 = 22.5dp + w = W/2, so it is centred when the row starts at
                // the screen edge; e.g. W = 1080px at density 3 gives w = 472px and a margin near
                // 303px.
                layoutParams.leftMargin = (DisplayUtils.dp2px(22.5f) + layoutParams.width / 2);
                mBtnBottomRight.setLayoutParams(layoutParams);
            }

        } else {
            // 自己是观众状态时，
            //自己
            if (isSelf()) {//是自己
                mBtnReport.setVisibility(View.GONE);
            } else {//不是自己
                mBtnReport.setVisibility(View.VISIBLE);
                mBtnReport.setText(ResourcesUtils.getString(R.string.live_user_card_report));
                RxView.clicks(mBtnReport)
                        .throttleFirst(500, TimeUnit.MILLISECONDS)
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> {
                            AnalyticsUtil.trackEvent("ryy352");
                            ReportActivity.reportUser(new ContextProxy(getActivity()), targetUserId);
                        });

                // On the open anchor's card the left button sends a gift through onGiveGift and
                // then closes the card; with no callback the tap does nothing.
                if (isOpenAnchor) {//开
                    mBtnBottomLeft.setText(ResourcesUtils.getString(R.string.live_user_card_gift));
                    mBtnBottomLeft.setTextColor(ResourcesUtils.getColor(R.color.color_2580fb));
                    mBtnBottomLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_songli, 0, 0, 0);
                    mBtnBottomLeft.setBackgroundResource(R.drawable.bg_tran_border_2580fb_1_corner_22);
                    RxView.clicks(mBtnBottomLeft)
                            .throttleFirst(500, TimeUnit.MILLISECONDS)
                            .compose(bindToLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(o -> {
                                if (mViewerCallback != null) {
                                    AnalyticsUtil.trackEvent("ryy355");
                                    mViewerCallback.onGiveGift();
                                    dismiss();
                                }
                            });
                } else {//关
                    // For other users the left button opens their homepage, gated by zoomOut like
                    // the avatar tap, with a 1s throttle.
                    mBtnBottomLeft.setText(ResourcesUtils.getString(R.string.live_user_card_home));
                    mBtnBottomLeft.setTextColor(ResourcesUtils.getColor(R.color.color_ffb02c));
                    mBtnBottomLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_zhuye, 0, 0, 0);
                    mBtnBottomLeft.setBackgroundResource(R.drawable.bg_tran_border_ffb02c_1_corner_22);

                    RxView.clicks(mBtnBottomLeft)
                            .throttleFirst(1000, TimeUnit.MILLISECONDS)
                            .compose(bindToLifecycle())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(o -> {
                                if (mViewerCallback == null || !mViewerCallback.zoomOut()) {
                                    return;
                                }
                                AnalyticsUtil.trackEvent("ryy358");
                                AnotherNewActivity.open(getContext(), targetUserId);
                            });
                }
            }
        }

        // Nobody gets follow, chat or gift actions on their own card, whichever side opened it.
        if (isSelf()) {
            mBottomContainer.setVisibility(View.GONE);
        } else {
            mBottomContainer.setVisibility(View.VISIBLE);
        }

        // Host cards open the member list directly; viewer cards hand the tap to the live screen.
        // RxView already emits on the main thread, so this stream has no observeOn.
        RxView.clicks(mFansNumLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("ryy486");

                    if (isAnchor) {
                        openFansGroupMemberDialog();
                    } else {
                        if (mViewerCallback != null) {
                            mViewerCallback.onClickFans();
                        }
                    }
                });

        // Must come after the views are found, because the response handler writes into them and
        // binds the right button's listener.
        initData();
    }

    /**
     * Shows the fans group of targetUserId in a plain Dialog. Its edit action opens
     * LiveFansEditDialog, whose callback makes the list request again; tapping a member opens a
     * nested host card through the child fragment manager with this target as anchor, and that
     * card's AnchorCallback reopens this member list.
     */
    private void openFansGroupMemberDialog() {
        // targetName is still null if this runs before initData's response arrives.
        FansGroupMemberDialog dialog = new FansGroupMemberDialog(getContext(), targetUserId, targetName, true);
        dialog.setEditCallback(() -> {
            LiveFansEditDialog.setView(getFragmentManager(), targetUserId)
                    .setCallback(dialog::onRequest);
        });
        dialog.setOnOpenUserCardListener(user -> {
            showByAnchor(getChildFragmentManager(), targetUserId, user.userId, getLiveId(), () -> {
                openFansGroupMemberDialog();
            });
        });
        dialog.show();
    }

    /**
     * One request fills the whole card. The right button gets one of three looks: chat when the
     * target is a friend and the card is viewer-side, followed when hasFollowed, follow otherwise,
     * so friendship wins over follow state. On error only a toast and a log entry follow, and the
     * views keep their layout values.
     */
    private void initData() {
        RepositoryProvider.providerLiveRepo()
                .getUserCardInfo(targetUserId, targetAnchorId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(card -> {
                    targetName = card.nickname;
                    // Server flags are ints: only 1 counts as true, any other value as false.
                    hasFollowed = card.hasFollowed == 1;
                    // 是否是朋友
                    if (card.isFriend == 1 && !isAnchor) {
                        mBtnBottomRight.setText(ResourcesUtils.getString(R.string.live_user_card_chat));
                        mBtnBottomRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liaotian, 0, 0, 0);
                        mBtnBottomRight.setBackgroundResource(R.drawable.bg_ff5994_corner_22);

                        setChatEvent();
                    } else if (hasFollowed) {
                        // 是否关注
                        mBtnBottomRight.setText(ResourcesUtils.getString(R.string.live_user_card_has_follow));
                        mBtnBottomRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_guanzhu_white, 0, 0, 0);
                        mBtnBottomRight.setBackgroundResource(R.drawable.bg_dbdbdb_corner_22);

                        setFollowEvent();
                    } else {
                        mBtnBottomRight.setText(ResourcesUtils.getString(R.string.live_user_card_follow));
                        mBtnBottomRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_guanzhu_white, 0, 0, 0);
                        mBtnBottomRight.setBackgroundResource(R.drawable.bg_ff5994_corner_22);

                        setFollowEvent();
                    }

                    mAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(card.avatar, 60, 60));
                    mAvatar.setIdentity(card.identityLevel);
                    mAvatar.setVip(card.isVip == 1);
                    mTvName.setText(card.nickname);
                    mAgeView.setData(card.sex, card.age);
                    mFansLevelView.setData(card.fansLevel, card.fansTitle);

                    // Bound only after the data arrives, so the badge ignores taps until then.
                    // Host cards route to the AnchorCallback and viewer cards to the
                    // ViewerCallback, logging the same event as the fan total tap.
                    mFansLevelView.setOnClickListener(v -> {
                        if (isAnchor) {
                            if (mAnchorCallback != null) {
                                AnalyticsUtil.trackEvent("ryy486");
                                mAnchorCallback.onClickFans();
                            }
                        } else {
                            if (mViewerCallback != null) {
                                AnalyticsUtil.trackEvent("ryy486");
                                mViewerCallback.onClickFans();
                            }
                        }
                    });

                    mTvDesc.setText(card.intro);
                    // Counts go through formatValue, so large numbers are shortened to 万 units.
                    mFollowCount.setText(formatValue(card.followNum));
                    mFansCount.setText(formatValue(card.fansNum));
                    mRichCount.setText(formatValue(card.richNum));
                    mTvFansNum.setText(formatValue(card.fansTotal));
                }, e -> {
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                    LogUtils.e(e);
                });
    }

    // 设置聊天事件
    private void setChatEvent() {
        mBtnBottomRight.setOnClickListener(v -> {
            if (TPUtil.isFastClick()) {
                return;
            }
            if (isAnchor) {
                return;
            }
            if (mViewerCallback == null || !mViewerCallback.zoomOut()) {
                return;
            }
            AnalyticsUtil.trackEvent("ryy360");
            ChatActivity.openSingleChat(getContext(), targetUserId);
        });
    }

    // 设置关注事件
    private void setFollowEvent() {
        // hasFollowed is read at click time, so this one listener toggles between follow and
        // unfollow as responses update the flag.
        RxView.clicks(mBtnBottomRight)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (hasFollowed) {
                        AnalyticsUtil.trackEvent("ryy361");
                        cancelFollow();
                    } else {
                        AnalyticsUtil.trackEvent("ryy359");
                        // 关注当前主播交给回调处理
                        if (isOpenAnchor && mViewerCallback != null) {
                            mViewerCallback.onFavorAnchorEvent();

                            // The button flips to followed 500ms later whatever the live screen
                            // does, and the flip is skipped if the fragment is torn down first.
                            Observable.just(0).delay(500, TimeUnit.MILLISECONDS)
                                    .compose(bindToLifecycle())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(integer -> {
                                        mBtnBottomRight.setText(ResourcesUtils.getString(R.string.live_user_card_has_follow));
                                        mBtnBottomRight.setBackgroundResource(R.drawable.bg_dbdbdb_corner_22);
                                        hasFollowed = true;
                                    });
                        } else {
                            // Other targets, or an open anchor with no viewer callback, are
                            // followed through the user repository.
                            follow();
                        }
                    }
                });
    }

    // 关注目标用户
    private void follow() {
        // The label, background and hasFollowed change only after the server answers; on failure
        // the button keeps its state and a toast shows the error.
        RepositoryProvider.providerUser()
                .follow(targetUserId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obj -> {
                    mBtnBottomRight.setText(ResourcesUtils.getString(R.string.live_user_card_has_follow));
                    mBtnBottomRight.setBackgroundResource(R.drawable.bg_dbdbdb_corner_22);
                    hasFollowed = true;
                }, e -> {
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                    LogUtils.e(e);
                });
    }

    // 取消关注目标用户
    private void cancelFollow() {
        // Mirrors follow: state returns to the unfollowed look only after the server answers.
        RepositoryProvider.providerUser()
                .cancelFollow(targetUserId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obj -> {
                    mBtnBottomRight.setText(ResourcesUtils.getString(R.string.live_user_card_follow));
                    mBtnBottomRight.setBackgroundResource(R.drawable.bg_ff5994_corner_22);
                    hasFollowed = false;
                }, e -> {
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                    LogUtils.e(e);
                });
    }

    // 移出目标用户
    private void kickUser() {
        // The loading dialog appears on subscribe. Only a result of "1" logs the event and records
        // the user in the shared list; any other result still closes the card with no message. On
        // error the loading dialog closes but the card stays open.
        RepositoryProvider.providerLiveRepo()
                .banLiveVisitor(getLiveId(), targetUserId)
                .doOnSubscribe(disposable -> showLoadingDialog())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if ("1".equals(result)) {
                        AnalyticsUtil.trackEvent("ryy354");
                        if (mHostViewModel != null) {
                            mHostViewModel.kickedUserList.add(targetUserId);
                        }
                    }
                    dismissLoadingDialog();
                    dismiss();
                }, e -> {
                    dismissLoadingDialog();
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                    LogUtils.e(e);
                });
    }

    /**
     * Viewer cards store a null live id, so this also returns null for them.
     */
    private String getLiveId() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString(KEY_LIVE_ID);
    }

    private boolean isSelf() {
        // Recomputed at every call from the logged-in user id in settings.
        return StringUtil.isEqual(targetUserId, SettingsManagement.getUserId());
    }

    /**
     * Below 1000 the number is shown as is. Up to 10,000,000 it is divided by 10,000 and printed
     * with at most one decimal: 12345 gives 1.2345 and then "1.2万", 99999 gives "9.9万". From
     * 10,000,000 on, integer division drops the decimals: 25,000,000 gives "2500万".
     */
    public String formatValue(int num) {
        if (num < 1000) {
            return String.valueOf(num);
        } else if (num < 10000000) {
            DecimalFormat decimalFormat = new DecimalFormat("0.#");
            // DOWN truncates toward zero instead of rounding, so 9.9999 shows as 9.9, not 10.
            decimalFormat.setRoundingMode(RoundingMode.DOWN);
            return decimalFormat.format(num / 10000d) + "万";
        } else {
            return num / 10000 + "万";
        }
    }
}
