/*
 * Runs the viewer side of a live room: the static open overloads check that the user may enter and
 * then launch the screen, and onCreate reads the live id, builds the view model, subscribes each
 * view to one of its output streams and asks for a refresh. When room info arrives, bindUiData
 * stores the host and viewer data that later callbacks read, wires every header, message and
 * bottom-bar action, and starts and binds LivePlayerService. The service talks back through
 * Messenger messages that ServiceCommandHandler turns into UI actions. Every way out goes through
 * quitLiveInternal, which reports the leave, logs watch time, unbinds and stops the service,
 * finishes, and then runs an optional follow-up action.
 */
package com.evneren.gugu.module.live.audience;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.ViewModelProviders;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.linchaolong.android.floatingpermissioncompat.FloatingPermissionCompat;
import com.linchaolong.android.floatingpermissioncompat.Utils;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.live.LiveRankInfo;
import com.evneren.gugu.data.model.talk.gift.GiftItem;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.audience.dialog.CloseNotifyDialog;
import com.evneren.gugu.module.live.audience.dialog.LiveGiftDialog;
import com.evneren.gugu.module.live.audience.dialog.SendComboGiftDialog;
import com.evneren.gugu.module.live.audience.event.QuitFloatLiveEvent;
import com.evneren.gugu.module.live.audience.event.ShareSuccessEvent;
import com.evneren.gugu.module.live.audience.view.BottomBarView;
import com.evneren.gugu.module.live.coin_rain.LiveCoinRainReward;
import com.evneren.gugu.module.live.host.model.FansInfo;
import com.evneren.gugu.module.live.host.model.LiveGiftMessage;
import com.evneren.gugu.module.live.host.model.LiveMessageParser;
import com.evneren.gugu.module.live.host.model.LiveTextMessage;
import com.evneren.gugu.module.live.host.model.LiveUser;
import com.evneren.gugu.module.live.host.model.RoomInfo;
import com.evneren.gugu.module.live.host.view.LiveShareDialog;
import com.evneren.gugu.module.live.host.view.chat.LiveChatDialogFragment;
import com.evneren.gugu.module.live.host.view.contribution.LiveContributionListDialog;
import com.evneren.gugu.module.live.host.view.fans.FansGroupDialog;
import com.evneren.gugu.module.live.host.view.fans.FansGroupMemberDialog;
import com.evneren.gugu.module.live.host.view.fans.JoinFansGroupDialog;
import com.evneren.gugu.module.live.host.view.fans.JoinFansGroupSuccessDialog;
import com.evneren.gugu.module.live.host.view.finish.LiveFinishDialog;
import com.evneren.gugu.module.live.host.view.rank.LiveAnchorRankDialog;
import com.evneren.gugu.module.live.host.view.userinfo.LiveUserInfoCardDialog;
import com.evneren.gugu.module.live.talk.models.ConnectState;
import com.evneren.gugu.module.live.view.LiveGiftBoardView;
import com.evneren.gugu.module.live.view.LiveHostCharacterView;
import com.evneren.gugu.module.live.view.LiveRoomHeaderView;
import com.evneren.gugu.module.live.view.LiveRoomMessageView;
import com.evneren.gugu.module.live.view.LiveSvgaGiftView;
import com.evneren.gugu.module.live.view.LiveUserJoinBoardView;
import com.evneren.gugu.module.live.view.vo.BgData;
import com.evneren.gugu.module.live.view.vo.RoomAnnouncementData;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.user.dialog.GivingGiftsRechargeDialog;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.opensource.svgaplayer.SVGAImageView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 直播观众界面
 */

public class LiveAudienceActivity extends BaseActivity implements JoinFansGroupDialog.Listener, FansGroupMemberDialog.OnOpenUserCardListener {
    /**
     * Intent key for the room id; the same key is reused when starting LivePlayerService, so both
     * read the id under one name.
     */
    public static final String EXTRA_LIVE_ID = "extra_live_id";

    /**
     * Opens the room with source 0 and request code 0; the result says whether the screen was
     * actually launched.
     */
    public static boolean open(ContextProxy contextProxy, String liveId) {
        return open(contextProxy, liveId, 0);
    }

    /**
     * Same as the short form but keeps the caller's source value, which refreshData later reads
     * back from the "extra_from" extra; the request code stays 0.
     */
    public static boolean open(ContextProxy contextProxy, String liveId, int from) {
        return open(contextProxy, liveId, from, 0);
    }

    /**
     * Checks run in order and the first failure wins: not logged in sends the user to the welcome
     * screen, a call state other than -1 shows the "still in a call" toast, and an ongoing own
     * broadcast shows the "still in a room" toast. Each of these returns false and launches
     * nothing.
     */
    public static boolean open(ContextProxy contextProxy, String liveId, int from, int requestCode) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(contextProxy, false);
            return false;
        }
        if (SettingsManagement.user().getCallState() != -1) {
            ToastUtils.show("你仍在连麦中哦，挂断后再进入吧~");
            return false;
        }
        if (SettingsManagement.user().isDoingLiving()) {
            ToastUtils.show("你仍在直播间里哦，退出后再尝试吧~");
            return false;
        }
        // Posted before the new screen starts so that any floating player from an earlier room can
        // react before this room begins.
        EventBus.getDefault().post(new QuitFloatLiveEvent());
        Intent intent = new Intent(contextProxy.getContext(), LiveAudienceActivity.class);
        intent.putExtra("extra_from", from);
        intent.putExtra(EXTRA_LIVE_ID, liveId);
        // Launched through the proxy for a result, so the requestCode given by the caller comes
        // back to it when this screen finishes.
        contextProxy.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * Stays null when onCreate exits early for a missing live id; refreshData, onResume and the
     * other guarded callers check it for that reason.
     */
    private LiveAudienceViewModel viewModel;

    /**
     * Full-screen error/retry page; while it is visible, onResume skips the live-state check and
     * the back key closes the screen directly.
     */
    private ComicLoadingWidget errorView;

    private LiveRoomHeaderView headerView;

    private BottomBarView bottomBarView;

    private SimpleDraweeView liveStillBg;

    private SVGAImageView liveEffectBg;

    private LiveGiftBoardView normalGiftView;

    private LiveSvgaGiftView svgaGiftView;

    private LiveUserJoinBoardView userJoinBoardView;

    private LiveHostCharacterView characterView;

    private LiveRoomMessageView liveMessage;

    /**
     * Coin-rain overlay, hidden in initView; its follow callback goes through the view model's
     * follow input.
     */
    private LiveCoinRainReward liveCoinRainReward;

    /**
     * The viewer's own data in this room, taken from RoomInfo.currentUser in bindUiData; its
     * fansInfo is overwritten by fan-state updates and by service messages.
     */
    @Nullable
    private LiveUser liveUserInfo;

    /**
     * Last room info emitted by the view model; null until the first emission, which
     * onOpenUserCard checks for.
     */
    @Nullable
    private RoomInfo roomInfo;

    /**
     * Room id from the intent; every room-scoped request, gift and quit report uses it.
     */
    private String mLiveId;
    /**
     * Host user id and nickname copied from roomInfo.hostInfo in bindUiData; many callbacks do
     * nothing while the id is still empty.
     */
    private String mHostId;
    private String mHostName;
    /**
     * Set in onStart, so the watch time logged on quit counts from the most recent start of the
     * screen, not from creation.
     */
    private long startTime;

    /**
     * Only ever set to true, so the live-end dialog appears at most once per screen instance even
     * if the view model and the service both report the end.
     */
    private boolean finishDialogIsShowing = false;

    /**
     * Registers with EventBus before the live-id check so that the unregister in onDestroy always
     * matches, even when the screen finishes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_audience);
        EventBus.getDefault().register(this);
        StatusBarUtil.appOverlayStatusBar(this, true, false);

        mLiveId = getIntent().getStringExtra(EXTRA_LIVE_ID);
        // With no live id the screen toasts and finishes before the view model exists, so the null
        // checks on viewModel elsewhere cover this path.
        if (TextUtils.isEmpty(mLiveId)) {
            ToastUtils.show("直播ID不存在");
            finish();
            return;
        }

        viewModel = ViewModelProviders.of(this, new LiveAudienceModelFactory(getApplicationContext())).get(LiveAudienceViewModel.class);

        // Views must be looked up before the subscriptions below, because many of them pass view
        // methods such as headerView::updateLiveTime directly.
        initView(mLiveId);

        // Each stream is tied to the screen lifecycle with bindToLifecycle and observed on the
        // main thread, because the handlers touch views.
        viewModel.output.fatalError().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showErrorState);
        viewModel.output.toast().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(ToastUtils::show);
        viewModel.output.roomInfo().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::bindUiData);
        viewModel.output.liveDurationUpdate().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(headerView::updateLiveTime);
        viewModel.output.volumeData().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(headerView::updateHostVolume);
        viewModel.output.livePopularityUpdate().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(headerView::updateRoomPopularity);
        viewModel.output.liveOnlineNumUpdate().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(headerView::updateRoomOnlineNumber);
        viewModel.output.liveContributionRankUpdate().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(headerView::updateRoomContributionRank);
        // The loading dialog shown by a follow click is dismissed on every result, but only a true
        // (followed) result updates the header, the coin-rain overlay and the message list.
        viewModel.output.followStateUpdate().observeOn(AndroidSchedulers.mainThread()).doOnNext(it -> dismissLoadingDialog()).filter(it -> it).compose(bindToLifecycle()).subscribe(it -> {
            headerView.updateFollowState(it);
            liveCoinRainReward.setFollow(it);
            liveMessage.updateFollowData();
        });
        // Only results with resultInt 1 pass; failures just close the loading dialog. On success
        // the fan data is copied into a new FansInfo (or null), and if the viewer now counts as a
        // fan the fan group dialog and the join-success dialog open.
        viewModel.output.fanStateUpdate().observeOn(AndroidSchedulers.mainThread()).doOnNext(it -> dismissLoadingDialog()).filter(it -> it.resultInt == 1).compose(bindToLifecycle()).subscribe(t -> {
            // Marks the viewer as fresh to the fan group so that the next chat dialog opened from
            // the bottom bar gets the fan flag.
            viewModel.isSendMsgFirstTime = true;
            liveMessage.updateFansData();
            if (liveUserInfo != null) {
                FansInfo fansInfo = t.fanInfo == null ? null : new FansInfo(t.fanInfo.level, t.fanInfo.name);
                liveUserInfo.fansInfo = fansInfo;
                if (isFans()) {
                    if (roomInfo != null) {
                        onOpenFans(roomInfo);
                    }
                    if (fansInfo != null) {
                        new JoinFansGroupSuccessDialog(this, fansInfo.level, fansInfo.name).show();
                    }
                }
            }
        });
        viewModel.output.connectStateUpdate().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(headerView::updateConnectState);
        // Only a false living state passes, and it triggers the live-end dialog; true values are
        // ignored.
        viewModel.output.livingStateUpdate().filter(it -> !it).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(it -> showLiveEndDialog());
        // Empty rank lists are dropped, so the flipping rank banner keeps its last content.
        viewModel.output.rankInfoUpdate().filter(ranks -> !ranks.isEmpty()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(headerView::updateFlipRank);
        viewModel.output.liveMessage().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(liveMessage::appendData);
        viewModel.output.normalGift().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(normalGiftView::appendNewGift);
        viewModel.output.effectsGift().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(svgaGiftView::appendGift);
        viewModel.output.vipJoinRoom().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(userJoinBoardView::newUserJoin);
        viewModel.output.bgData().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::updateBgData);
        viewModel.output.roleEmoji().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(characterView::updateEmoji);
        // The pair carries the character bitmap first and the horizontal flag second.
        viewModel.output.roleImage().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(it -> {
            Bitmap bitmap = it.first;
            boolean horizontal = it.second;
            characterView.updateCharacter(bitmap, horizontal);
        });
        // The rain is played only when the overlay exists and the live id is set, because the
        // reward is tied to this room id.
        viewModel.output.coinRain().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(x -> {
            if (liveCoinRainReward != null && !TextUtils.isEmpty(mLiveId)) {
                liveCoinRainReward.playRain(mLiveId, x);
            }
        });
        // Replaces the viewer's fan info with the list entry whose level equals the current level;
        // if the viewer has no fan info, nothing changes. When several entries share the level,
        // the last one wins.
        viewModel.output.fansInfoUpdate().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(fansInfoList -> {
            FansInfo fansInfo = liveUserInfo.fansInfo;
            if (fansInfo == null) {
                return;
            }
            int fansLevel = fansInfo.level;
            for (FansInfo it : fansInfoList) {
                if (it.level == fansLevel) {
                    updateFansInfo(it);
                }
            }
        });
        // Shown when joining the fan group fails for lack of diamonds. Pay type 1 opens a recharge
        // dialog for the weekly card priced 10, and any other type uses the monthly card priced
        // 30. After recharging, the join is retried for type 1 or 2 only.
        viewModel.output.joinFansGroupDiamondLack().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).doOnNext(it -> dismissLoadingDialog()).subscribe(payType -> {
            String payName = payType == 1 ? "周卡" : "月卡";
            GivingGiftsRechargeDialog.newInstance(1, payType == 1 ? 10 : 30, payName, 0)
                    .setOnRechargeListener(() -> {
                        if (payType == 1) {
                            onJoinFansGroupByWeekly();
                        } else if (payType == 2) {
                            onJoinFansGroupByMonthly();
                        }
                    })
                    .show(getSupportFragmentManager());
        });

        // The first load runs after all subscriptions exist, so no early output is missed by a
        // subscriber that is not yet attached.
        refreshData(mLiveId);
    }

    /**
     * Re-checks whether the room is still live each time the screen resumes, for example after
     * coming back from the floating window. It is skipped when setup failed or the error page is
     * showing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (viewModel != null && errorView.getVisibility() != View.VISIBLE && mLiveId != null) {
            viewModel.input.checkLiveState(mLiveId);
        }
    }

    /**
     * Finds every view, wires the retry button to reload the same live id, and sizes the message
     * panel relative to screen width.
     */
    private void initView(String liveId) {
        errorView = findViewById(R.id.error_page);
        errorView.setOnLoadingAgainClickListener(view -> refreshData(liveId));
        headerView = findViewById(R.id.live_header);
        bottomBarView = findViewById(R.id.bottom_controller);
        liveStillBg = findViewById(R.id.still_bg_image);
        liveEffectBg = findViewById(R.id.effect_bg_image);
        normalGiftView = findViewById(R.id.gift_board);
        svgaGiftView = findViewById(R.id.svga_gift);
        userJoinBoardView = findViewById(R.id.user_join_board);
        characterView = findViewById(R.id.host_character);
        liveMessage = findViewById(R.id.live_message);
        ViewGroup.LayoutParams layoutParams = liveMessage.getLayoutParams();
        // The panel takes two thirds of the screen width, and its height keeps a 500:724 ratio.
        // For a 1080 px screen: width 1080*50/75 = 720, height 720*724/500 = 1042.56, truncated to
        // 1042.
        layoutParams.width = (int) (DisplayUtils.getWidthPixels() * 50F / 75F);
        layoutParams.height = (int) (((float) layoutParams.width * 724F / 500F));
        liveMessage.setLayoutParams(layoutParams);
        liveCoinRainReward = findViewById(R.id.coin_reward);
        liveCoinRainReward.setVisibility(View.GONE);
        // Following from the coin-rain overlay uses the same path as the header follow button:
        // show loading, then call the view model, whose follow result closes the loading dialog.
        liveCoinRainReward.setCallback(() -> {
            if (viewModel != null) {
                showLoadingDialog();
                viewModel.input.follow(mLiveId);
            }
        });
    }

    /**
     * Hides the error state, then asks the view model to load the room again, passing the source
     * value from the launch intent (0 when absent).
     */
    private void refreshData(String liveId) {
        if (viewModel == null) {
            return;
        }
        // Called with false, so the error page shows its non-fatal loading state instead of being
        // hidden.
        showErrorState(false);
        int from = getIntent().getIntExtra("extra_from", 0);
        viewModel.input.refresh(liveId, from);
    }

    /**
     * Shows the error page with loading mode 1 for a fatal error and mode 0 otherwise; the page
     * stays visible until bindUiData hides it.
     */
    private void showErrorState(boolean isFatalError) {
        if (isFatalError) {
            errorView.setComicLoading(1, 0, 0);
        } else {
            errorView.setComicLoading(0, 0, 0);
        }
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Exit menu with three choices: shrink to the floating window, report the host (only once a
     * host id is known), or quit the room.
     */
    private void showQuitNotifyDialog() {
        new CloseNotifyDialog(this, new CloseNotifyDialog.OnActionListener() {
            @Override
            public void onZoomClick() {
                AnalyticsUtil.trackEvent("ryy347");
                zoomOut();
            }

            @Override
            public void onReportClick() {
                AnalyticsUtil.trackEvent("ryy348");
                if (!TextUtils.isEmpty(mHostId)) {
                    ReportActivity.reportLive(new ContextProxy(LiveAudienceActivity.this), mHostId);
                }
            }

            @Override
            public void onQuitClick() {
                AnalyticsUtil.trackEvent("ryy346");
                quitLiveInternal(null);
            }
        }).show();
    }

    /**
     * Reports that the viewer left; success and error both continue to quitLiveInternal2, so a
     * failed network call never blocks leaving.
     */
    private void quitLiveInternal(@Nullable Action action) {
        RepositoryProvider.providerLiveRepo().reportVisitorLeave(mLiveId).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            quitLiveInternal2(action);
        }, throwable -> {
            throwable.printStackTrace();
            quitLiveInternal2(action);
        });
    }

    /**
     * Watch time is measured in whole seconds, truncated. For example, a start at 10,000 ms and a
     * quit at 75,500 ms give 65,500 / 1000 = 65.
     */
    private void quitLiveInternal2(@Nullable Action action) {
        int stayTime = (int) ((System.currentTimeMillis() - startTime) / 1000L);
        LogUtils.e("直播观看时长-------->" + stayTime + "<-------");
        // Fire-and-forget: the stay-time report is subscribed without a lifecycle binding or an
        // error handler.
        RepositoryProvider.providerActionLogCount().countLiveBroadCastStayTime(201, mLiveId, mHostId, stayTime).subscribe();
        // Unregisters and unbinds before stopping the service, then finishes. The follow-up action
        // runs after finish(), so opening another room starts from a finishing screen. Any
        // exception from the action is only printed.
        unbindServiceInternal();
        stopService(new Intent(LiveAudienceActivity.this, LivePlayerService.class));
        finish();
        if (action != null) {
            try {
                action.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets the watch-time start on every start, including returns from the background.
     */
    @Override
    protected void onStart() {
        startTime = System.currentTimeMillis();
        super.onStart();
    }

    /**
     * Returns true only when overlay permission is granted; the floating-window message is sent
     * then. Without permission it shows the permission dialog and returns false, so callers such
     * as the user-profile jump do nothing.
     */
    private boolean zoomOut() {
        if (FloatingPermissionCompat.get().check(this)) {
            zoomOutInternal();
            return true;
        } else {
            showNoPermissionDialog();
            return false;
        }
    }

    private void zoomOutInternal() {
        // Needs both a successful bind and a live Messenger; before the service connects, or after
        // it disconnects, the request is silently skipped.
        if (mBoundService && mService != null) {
            try {
                Message msg = Message.obtain();
                // switch the player to the floating window
                msg.what = 261;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The positive button uses the library's own permission request when it is supported and the
     * device is not a Meizu. Otherwise it opens the system app-details settings page for this
     * package.
     */
    private void showNoPermissionDialog() {
        //没有权限
        new CommandDialog.Builder(this)
                .setTitle("悬浮窗权限未开启")
                .setMessage("你的手机没有授权" + getString(R.string.app_name) + "获得悬浮窗权限，直播将无法正常在后台使用")
                .setPositiveButton("开启", (dialog, which) -> {
                    dialog.dismiss();
                    if (FloatingPermissionCompat.get().isSupported() && !Utils.isMeizu()) {
                        FloatingPermissionCompat.get().apply(this);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Does nothing without a live id or unless the screen is at least RESUMED. A room that ends
     * while the screen is in the background shows no dialog here.
     */
    private void showLiveEndDialog() {
        if (TextUtils.isEmpty(mLiveId)) {
            return;
        }
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            if (finishDialogIsShowing) {
                return;
            }
            finishDialogIsShowing = true;
            // Both dialog actions leave through quitLiveInternal; jumping to another room opens it
            // only after this one has reported the leave and finished.
            LiveFinishDialog.showByViewer(getSupportFragmentManager(), mLiveId, new LiveFinishDialog.ActionCallback() {
                @Override
                public void onClose() {
                    quitLiveInternal(null);
                }

                @Override
                public void jumpToAnother(String liveId) {
                    quitLiveInternal(() -> open(new ContextProxy(LiveAudienceActivity.this), liveId));
                }
            });
        }
    }

    /**
     * Runs on every roomInfo emission. It stores the room, host and viewer data, hides the error
     * page, re-attaches all listeners, and calls startAndBindService again, whose bind step is
     * guarded by mBoundService.
     */
    private void bindUiData(RoomInfo roomInfo) {
        errorView.setVisibility(View.GONE);
        this.roomInfo = roomInfo;
        // Host id and name are copied into fields because dialogs and callbacks read them later,
        // even if roomInfo changes.
        mHostId = roomInfo.hostInfo.userId;
        mHostName = roomInfo.hostInfo.nickname;
        liveUserInfo = roomInfo.currentUser;
        headerView.bindUiData(roomInfo);
        headerView.setInteractionListener(new LiveRoomHeaderView.InteractionListener() {
            @Override
            public void onAvatarClick(User user) {
                // Opens the tapped user's card with the host id, so the card knows which room host
                // it relates to.
                LiveUserInfoCardDialog.showByViewer(getSupportFragmentManager(), mHostId, user.userId, mUserInfoCallback);
            }

            @Override
            public void onFollowClicked(String hostId) {
                AnalyticsUtil.trackEvent("ryy333");
                if (viewModel != null) {
                    showLoadingDialog();
                    viewModel.input.follow(mLiveId);
                }
            }

            @Override
            public void onClose() {
                showQuitNotifyDialog();
            }

            @Override
            public void onShare() {
                LiveShareDialog.showDialog(getSupportFragmentManager(), roomInfo.liveTitle, roomInfo.shareToken, false);
            }

            @Override
            public void onExpandRangeClicked() {
                AnalyticsUtil.trackEvent("ryy349");
                // Expanding the rank and tapping its top user both open the same contribution
                // list.
                showContributionDialog(roomInfo.hostInfo, roomInfo);
            }

            @Override
            public void onRangeUserClicked(User topUser) {
                showContributionDialog(roomInfo.hostInfo, roomInfo);
            }

            @Override
            public void onFlipRankClick(LiveRankInfo rankInfo) {
                AnalyticsUtil.trackEvent("ryy524");
                // Rank type 2 opens the second tab; type 1 and any other type open the first tab.
                String hostId = mHostId;
                int tab = 0;
                if (rankInfo.type == 2) {
                    tab = 1;
                } else if (rankInfo.type == 1) {
                    tab = 0;
                }
                LiveAnchorRankDialog.showDialog(getSupportFragmentManager(), hostId, tab, new LiveAnchorRankDialog.ViewerCallback() {
                    @Override
                    public void onOpenAnother(String liveId) {
                        // Tapping the current room again does nothing; a different room is opened
                        // only after this one has been left.
                        if (!StringUtil.isEqual(liveId, mLiveId)) {
                            AnalyticsUtil.trackEvent("ryy528");
                            quitLiveInternal(() -> open(new ContextProxy(LiveAudienceActivity.this), liveId));
                        }
                    }

                    @Override
                    public void onOpenUserInfo(String userId) {
                        AnalyticsUtil.trackEvent("ryy529");
                        // The profile screen opens only if the player could move to the floating
                        // window, so audio keeps playing while the profile is shown.
                        if (zoomOut()) {
                            AnotherNewActivity.open(LiveAudienceActivity.this, userId);
                        }
                    }

                    @Override
                    public void onGetRankClick() {
                        showGiftDialog(roomInfo.hostInfo);
                    }
                });
            }
        });

        // The announcement is added as a message in the chat list, but only when it is non-empty.
        if (!TextUtils.isEmpty(roomInfo.announcement)) {
            RoomAnnouncementData data = new RoomAnnouncementData(roomInfo.announcement);
            liveMessage.appendData(data);
        }
        // Room info can carry a background; later changes arrive through the bgData stream
        // subscribed in onCreate.
        if (roomInfo.bgData != null) {
            updateBgData(roomInfo.bgData);
        }
        liveMessage.setOnActionListener(new LiveRoomMessageView.OnActionListener() {
            @Override
            public void onAvatarClick(@NonNull User user) {
                LiveUserInfoCardDialog.showByViewer(getSupportFragmentManager(), mHostId, user.userId, mUserInfoCallback);
            }

            @Override
            public void onTextMessageClick(@NonNull User user) {

            }

            @Override
            public void onFollowClick() {
                AnalyticsUtil.trackEvent("ryy350");
                if (viewModel != null) {
                    showLoadingDialog();
                    viewModel.input.follow(mLiveId);
                }
            }

            @Override
            public void onJoinFansClick() {
                // The join dialog needs the host id, so taps before room data is bound are
                // ignored.
                if (!TextUtils.isEmpty(mHostId)) {
                    AnalyticsUtil.trackEvent("ryy485");
                    new JoinFansGroupDialog(LiveAudienceActivity.this, mHostId, LiveAudienceActivity.this).show();
                }
            }
        });

        bottomBarView.setOnBottomActionListener(new BottomBarView.OnBottomActionListener() {
            @Override
            public void onFansClicked() {
                AnalyticsUtil.trackEvent("ryy483");
                onOpenFans(roomInfo);
            }

            @Override
            public void onGiftClicked() {
                AnalyticsUtil.trackEvent("ryy338");
                showGiftDialog(roomInfo.hostInfo);
            }

            // Builds the chat dialog from the room's preset reply messages, copied into a fresh
            // list so the dialog can't change roomInfo.replayMessage.
            @Override
            public void onMessageClicked() {
                AnalyticsUtil.trackEvent("ryy334");
                ArrayList<String> forDialog = new ArrayList<>();
                if (roomInfo.replayMessage != null) {
                    forDialog.addAll(roomInfo.replayMessage);
                }
                // The fan flag needs both fan status and the first-message marker set after a
                // successful join.
                boolean isFans = isFans() && viewModel.isSendMsgFirstTime;
                // A sent text becomes a LiveTextMessage from the viewer's own data; if viewer data
                // is missing, the text is dropped.
                LiveChatDialogFragment.showByViewer(getSupportFragmentManager(), forDialog, isFans, mHostId, it -> {
                    if (viewModel != null) {
                        AnalyticsUtil.trackEvent("ryy335");
                        if (liveUserInfo != null) {
                            LiveTextMessage message = LiveMessageParser.createTextMessage(liveUserInfo, it);
                            viewModel.input.sendMessage(message);
                        }
                    }
                });
            }
        });

        // Starts playback of the room's stream in the background service, passing the character
        // image and the host nickname for the service to use.
        startAndBindService(roomInfo.rtmpUrl, roomInfo.characterThumbUrl, roomInfo.hostInfo.nickname);

        if (liveCoinRainReward != null) {
            liveCoinRainReward.setUserInfo(roomInfo.hostInfo);
        }
    }

    private void showContributionDialog(User hostUser, RoomInfo roomInfo) {
        // The first argument tells the dialog whether the header currently has any contribution
        // ranking.
        LiveContributionListDialog.showByViewer(getSupportFragmentManager(), !headerView.isContributionRankEmpty(), mLiveId, new LiveContributionListDialog.ActionCallback() {
            @Override
            public void onOpenGift() {
                showGiftDialog(hostUser);
            }

            @Override
            public void onOpenInfoCard(String userId) {
                LiveUserInfoCardDialog.showByViewer(getSupportFragmentManager(), mHostId, userId, mUserInfoCallback);
            }

            @Override
            public void onClickFansClub() {
                onOpenFans(roomInfo);
            }
        });
    }

    /**
     * Fans get the fan group dialog and everyone else gets the join dialog. Nothing opens without
     * a host id, and the fan branch also needs the viewer's userInfo and the host name.
     */
    private void onOpenFans(RoomInfo roomInfo) {
        if (TextUtils.isEmpty(mHostId)) {
            return;
        }
        if (isFans()) {
            if (liveUserInfo.userInfo == null || mHostName == null) {
                return;
            }
            new FansGroupDialog(this, mHostId, mHostName, this, LiveAudienceActivity.this, new FansGroupDialog.Listener() {
                @Override
                public void onOpenGiveGift() {
                    showGiftDialog(roomInfo.hostInfo);
                }

                @Override
                public void onOpenChat() {
                    ArrayList<String> forDialog = new ArrayList<>();
                    if (roomInfo.replayMessage != null) {
                        forDialog.addAll(roomInfo.replayMessage);
                    }
                    LiveChatDialogFragment.showByViewer(getSupportFragmentManager(), forDialog, true, mHostId, it -> {
                        if (viewModel != null && liveUserInfo != null) {
                            LiveTextMessage message = LiveMessageParser.createTextMessage(liveUserInfo, it);
                            viewModel.input.sendMessage(message);
                        }
                    });
                }

                @Override
                public void onOpenShare() {
                    LiveShareDialog.showDialog(getSupportFragmentManager(), roomInfo.liveTitle, roomInfo.shareToken, false);
                }
            }).show();
        } else {
            new JoinFansGroupDialog(this, mHostId, this).show();
        }
    }

    /**
     * A viewer counts as a fan only with viewer data, fan info, a level above 0 and a non-null
     * group name. For example, level 0 with a name is not a fan.
     */
    private boolean isFans() {
        return liveUserInfo != null
                && liveUserInfo.fansInfo != null
                && liveUserInfo.fansInfo.level > 0
                && liveUserInfo.fansInfo.name != null;
    }

    /**
     * Opens the gift dialog without the "opened from a user card" flag.
     */
    private void showGiftDialog(@NonNull User hostInfo) {
        showGiftDialog(hostInfo, false);
    }

    /**
     * When a gift is sent, it is broadcast as a room message with count 1: type 1 as an image
     * gift, type 3 as an animated effect gift. Any other type only shows an "unknown gift, please
     * update" toast. Gifts from the user card also log an extra event.
     */
    private void showGiftDialog(@NonNull User hostInfo, final boolean isFromCard) {
        LiveGiftDialog.newInstance(mLiveId, hostInfo)
                .setCallback(new LiveGiftDialog.Callback() {
                    @Override
                    public void sendGiftSuccess(GiftItem item) {
                        AnalyticsUtil.trackEvent("ryy339", "name", item.title);
                        if (isFromCard) {
                            AnalyticsUtil.trackEvent("ryy356");
                        }
                        if (viewModel != null) {
                            if (item.type == 1) {
                                if (liveUserInfo != null) {
                                    LiveGiftMessage message = LiveMessageParser.createNormalGiftMessage(liveUserInfo, item.id, item.title, item.imgUrl, 1);
                                    viewModel.input.sendGift(message);
                                }
                            } else if (item.type == 3) {
                                if (liveUserInfo != null) {
                                    LiveGiftMessage message = LiveMessageParser.createEffectGiftMessage(liveUserInfo, item.id, item.title, item.svgaUrl, 1);
                                    viewModel.input.sendGift(message);
                                }
                            } else {
                                ToastUtils.show("未知礼物类型，请升级版本使用");
                            }
                        }
                    }

                    @Override
                    public void startComboSending(GiftItem item) {
                        showSendComboGiftPanel(item);
                    }
                }).show(getSupportFragmentManager(), "LiveGiftDialog");
    }

    /**
     * Type 0 sets the still image and plays the effect when one is present; with no effect, the
     * effect view is left as it was. Type 1 plays the effect or hides the view when there is none.
     * Other types and null input change nothing.
     */
    private void updateBgData(BgData bgData) {
        if (bgData == null) {
            return;
        }
        if (bgData.type == 0) {
            if (bgData.stillImageUri != null) {
                liveStillBg.setImageURI(bgData.stillImageUri);
            }
            if (bgData.effectEntity != null) {
                liveEffectBg.setVisibility(View.VISIBLE);
                liveEffectBg.setVideoItem(bgData.effectEntity);
                liveEffectBg.startAnimation();
            }
        } else if (bgData.type == 1) {
            if (bgData.effectEntity != null) {
                liveEffectBg.setVisibility(View.VISIBLE);
                liveEffectBg.setVideoItem(bgData.effectEntity);
                liveEffectBg.startAnimation();
            } else {
                liveEffectBg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The combo dialog reports a count, and the original gift item is sent with that count through
     * the server API.
     */
    private void showSendComboGiftPanel(final GiftItem giftItem) {
        SendComboGiftDialog.newInstance(giftItem)
                .setCallback((comboGiftItem, comboNum) -> {
                    sendGiftViaApi(giftItem, comboNum);
                })
                .show(getSupportFragmentManager(), "SendComboGiftDialog");
    }

    /**
     * Checks the balance for the whole combo before sending. For example, price 5 times combo 10
     * means 50 is checked against gems (currency 1) or coins (currency 2); other currencies skip
     * the check.
     */
    private void sendGiftViaApi(final GiftItem giftItem, final int comboNum) {
        if (giftItem.currencyType == 1) {
            if (!Wallet.get().isEnoughToPayGemsWithGoldGems(giftItem.price * comboNum)) {
                // After a recharge the listener calls this method again with the same item and
                // count, so the balance is checked again before sending.
                GivingGiftsRechargeDialog.newInstance(giftItem.currencyType, giftItem.price * comboNum, giftItem.title + "x" + comboNum, Wallet.get().getGems())
                        .setOnRechargeListener(() -> sendGiftViaApi(giftItem, comboNum))
                        .show(getSupportFragmentManager());
                return;
            }
        } else if (giftItem.currencyType == 2) {
            if (!Wallet.get().isEnoughToPayCoins(giftItem.price * comboNum)) {
                GivingGiftsRechargeDialog.newInstance(giftItem.currencyType, giftItem.price * comboNum, giftItem.title + "x" + comboNum, Wallet.get().getCoins())
                        .setOnRechargeListener(() -> sendGiftViaApi(giftItem, comboNum))
                        .show(getSupportFragmentManager());
                return;
            }
        }
        // A true server result broadcasts an image-gift message with the combo count and a false
        // one shows a failure toast. Errors go to DiamondLackUtils, which shows the matching
        // dialog for the failure.
        RepositoryProvider.providerLiveRepo().sendGiftTo(mLiveId, giftItem.id, comboNum)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        if (viewModel != null) {
                            if (liveUserInfo != null) {
                                LiveGiftMessage message = LiveMessageParser.createNormalGiftMessage(liveUserInfo, giftItem.id, giftItem.title, giftItem.imgUrl, comboNum);
                                viewModel.input.sendGift(message);
                            }
                        }
                    } else {
                        ToastUtils.show("送礼失败…");
                    }
                }, throwable -> DiamondLackUtils.onShowDialog(this, throwable));
    }

    /**
     * Starts the service with the stream URL, character image and room name, then binds after a
     * delay. The service must already be running because the bind uses no auto-create flag.
     */
    private void startAndBindService(String liveUrl, String characterThumbUrl, String roomName) {
        Intent intent = new Intent(this, LivePlayerService.class);
        intent.putExtra(EXTRA_LIVE_ID, mLiveId);
        intent.putExtra("extra_audio_path", liveUrl);
        intent.putExtra("extra_live_character_url", characterThumbUrl);
        intent.putExtra("extra_live_room_name", roomName);
        startService(intent);
        delayBindService();
    }

    private void delayBindService() {
        // The one-second delay runs on a lifecycle-bound stream, so a screen destroyed within that
        // second never binds.
        Observable.just(1).delay(1L, TimeUnit.SECONDS).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(t -> {
            bindServiceInternal();
        });
    }

    /**
     * Forwards a volume level reported by the service into the view model.
     */
    private void updateVolumeData(long volumeRate) {
        if (viewModel != null) {
            viewModel.input.volumeChange(volumeRate);
        }
    }

    /**
     * true shows the header as connecting (buffering) and false as connected.
     */
    private void showBufferView(boolean show) {
        if (headerView != null) {
            if (show) {
                headerView.updateConnectState(ConnectState.CONNECTING);
            } else {
                headerView.updateConnectState(ConnectState.CONNECTED);
            }
        }
    }

    /**
     * Cannot be dismissed by tapping outside. "Exit" leaves the room, and "Ignore" just closes the
     * dialog and keeps playing.
     */
    private void showNetErrorDialog() {
        new CommandDialog.Builder(this)
                .setMessage("网络异常，请检查您的网络连接")
                .setCancelable(false)
                .setNegativeButton("退出", (dialog, which) -> {
                    quitLiveInternal(null);
                    dialog.dismiss();
                })
                .setPositiveButton("忽略", null)
                .show();
    }

    /**
     * The only choice is to exit, so an unknown player error always ends in leaving the room.
     */
    private void showFatalPlayerErrorDialog() {
        new CommandDialog.Builder(this)
                .setMessage("未知播放异常，请退出重试")
                .setCancelable(false)
                .setPositiveButton("退出", (dialog, which) -> {
                    quitLiveInternal(null);
                    dialog.dismiss();
                }).show();
    }

    /**
     * The kick-out toast runs as the follow-up action, after the leave is reported and the screen
     * has finished.
     */
    private void userWasKickOut() {
        quitLiveInternal(() -> ToastUtils.show("你被房主请出了房间"));
    }

    /**
     * Cannot be dismissed by tapping outside; the only button leaves the room.
     */
    private void userWasForbid() {
        new CommandDialog.Builder(this)
                .setMessage("您已被禁")
                .setCancelable(false)
                .setPositiveButton("退出", (dialog, which) -> {
                    dialog.dismiss();
                    quitLiveInternal(null);
                })
                .show();
    }

    /**
     * Ignored until viewer data exists; a null argument clears the viewer's fan status, so
     * isFans() becomes false.
     */
    private void updateFansInfo(FansInfo newFansInfo) {
        if (liveUserInfo != null) {
            liveUserInfo.fansInfo = newFansInfo;
        }
    }

    /**
     * Messenger to the player service; set on connect and cleared on disconnect, while
     * mBoundService may still be true.
     */
    @Nullable
    private Messenger mService = null;

    /**
     * True after bindService returned true. It guards against binding twice and lets
     * unbindServiceInternal run safely from both quit and onDestroy.
     */
    private boolean mBoundService = false;

    /**
     * Reply channel handed to the service in register and unregister messages; incoming commands
     * reach ServiceCommandHandler on the thread that created it.
     */
    private final Messenger mClient = new Messenger(new ServiceCommandHandler(this));

    /**
     * Shared by every user card opened from this screen. The card can ask to shrink the player,
     * give a gift (flagged as from the card), follow the host, or open the fan group.
     */
    private LiveUserInfoCardDialog.ViewerCallback mUserInfoCallback = new LiveUserInfoCardDialog.ViewerCallback() {
        @Override
        public boolean zoomOut() {
            return LiveAudienceActivity.this.zoomOut();
        }

        @Override
        public void onGiveGift() {
            showGiftDialog(roomInfo.hostInfo, true);
        }

        @Override
        public void onFavorAnchorEvent() {
            viewModel.input.follow(mLiveId);
        }

        @Override
        public void onClickFans() {
            onOpenFans(roomInfo);
        }
    };

    /**
     * Bind flags 0 do not create the service, so this relies on the startService call made first
     * in startAndBindService.
     */
    private void bindServiceInternal() {
        if (!mBoundService) {
            Intent intent = new Intent(this, LivePlayerService.class);
            mBoundService = bindService(intent, serviceConnect, 0);
        }
    }

    /**
     * Tells the service to drop this client before unbinding, then clears the flag, so a second
     * call does nothing.
     */
    private void unbindServiceInternal() {
        if (mBoundService && mService != null) {
            try {
                Message msg = Message.obtain();
                // unregister this client from the player service
                msg.what = 258;
                msg.replyTo = mClient;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (mBoundService) {
            unbindService(serviceConnect);
            mBoundService = false;
        }
    }

    /**
     * On connect, wraps the binder in a Messenger and registers mClient as the reply address.
     * Without that message the service has no way to send commands back.
     */
    private final ServiceConnection serviceConnect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = new Messenger(service);
            try {
                Message msg = Message.obtain();
                // register this client with the player service
                msg.what = 257;
                msg.replyTo = mClient;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the Messenger is cleared; messages sent later are skipped until a new
            // connection arrives.
            mService = null;
        }
    };

    /**
     * Joins the fan group with the weekly plan (type 1); the loading dialog is closed by the
     * fan-state or diamond-lack stream.
     */
    @Override
    public void onJoinFansGroupByWeekly() {
        if (viewModel != null && !TextUtils.isEmpty(mHostId)) {
            showLoadingDialog();
            viewModel.input.fan(mHostId, 1);
        }
    }

    /**
     * Same as the weekly join but with plan type 2, the monthly plan.
     */
    @Override
    public void onJoinFansGroupByMonthly() {
        if (viewModel != null && !TextUtils.isEmpty(mHostId)) {
            showLoadingDialog();
            viewModel.input.fan(mHostId, 2);
        }
    }

    /**
     * Opens a card only once room data is bound and both the host and the target user ids are
     * non-empty.
     */
    @Override
    public void onOpenUserCard(@NonNull User user) {
        if (roomInfo == null || TextUtils.isEmpty(mHostId) || TextUtils.isEmpty(user.userId)) {
            return;
        }
        LiveUserInfoCardDialog.showByViewer(getSupportFragmentManager(), mHostId, user.userId, mUserInfoCallback);
    }

    /**
     * While the error page shows, back closes the screen directly; otherwise it opens the exit
     * menu so the player is not left without a choice.
     */
    @Override
    public void onBackPressed() {
        if (errorView.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            showQuitNotifyDialog();
        }
    }

    /**
     * Stops the background animation and unbinds; the service itself is stopped only on the quit
     * path.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (liveEffectBg != null) {
            liveEffectBg.stopAnimation(true);
        }
        unbindServiceInternal();
        super.onDestroy();
    }

    /**
     * Static with a weak reference, so the Messenger held by the service does not keep a finished
     * screen in memory. Every case first checks that the screen still exists.
     */
    private static class ServiceCommandHandler extends Handler {
        private final WeakReference<LiveAudienceActivity> mActivity;

        ServiceCommandHandler(LiveAudienceActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveAudienceActivity activity = mActivity.get();
            switch (msg.what) {
                // Closes the screen directly, without the leave report or the watch-time log.
                case 517:
                    if (activity != null) {
                        activity.finish();
                    }
                    break;
                // msg.obj must hold a Long; it is unboxed and forwarded as the volume level.
                case 800:
                    if (activity != null) {
                        long volumeRate = (Long) msg.obj;
                        activity.updateVolumeData(volumeRate);
                    }
                    break;
                case 791:
                    if (activity != null) {
                        activity.showLiveEndDialog();
                    }
                    break;
                case 802:
                    if (activity != null) {
                        activity.userWasKickOut();
                    }
                    break;
                case 801:
                    if (activity != null) {
                        activity.userWasForbid();
                    }
                    break;
                // msg.obj holds the viewer's new fan info, possibly null, and replaces the stored
                // one.
                case 804:
                    if (activity != null) {
                        FansInfo fansInfo = (FansInfo) msg.obj;
                        activity.updateFansInfo(fansInfo);
                    }
                    break;
                case 793:
                    if (activity != null) {
                        activity.showFatalPlayerErrorDialog();
                    }
                    break;
                case 792:
                    if (activity != null) {
                        activity.showNetErrorDialog();
                    }
                    break;
                // Always shows buffering; the other buffering case takes its on/off value from a
                // Boolean in msg.obj.
                case 803:
                    if (activity != null) {
                        activity.showBufferView(true);
                    }
                    break;
                case 790:
                    if (activity != null) {
                        activity.showBufferView((Boolean) msg.obj);
                    }
                    break;
                // Codes not listed fall through to the default Handler behaviour.
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Every share reports to the view model. Viewers with fan info and a known host also submit
     * fan task "4", ignoring the result and any error.
     */
    @Subscribe
    public void onShareSuccessEvent(ShareSuccessEvent event) {
        if (viewModel != null) {
            viewModel.input.reportShare();
        }
        if (liveUserInfo != null && liveUserInfo.fansInfo != null
                && !TextUtils.isEmpty(mHostId)) {
            RepositoryProvider.providerLiveRepo().doFansTask(mHostId, "4").compose(bindToLifecycle()).ignoreElements().subscribe();
        }
    }
}
