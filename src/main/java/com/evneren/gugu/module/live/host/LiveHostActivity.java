/*
 * Runs the anchor's side of an audio live room: the static open() entry checks the microphone
 * permission and that the user is not watching another live room, then launches with the room id
 * as an intent extra. onCreate ties each LiveHostViewModel output stream to the header, message,
 * gift, background and character views, then asks the view model to refresh. When room info
 * arrives, bindUiData wires the click handlers, creates the QiniuStreamingManager and starts a
 * countdown animation. Pushing and the view model's tick begin only after that animation ends or
 * fails to load. Streaming state, statistics and errors are posted through StreamMessageHandler to
 * the main thread, where errors lead to a permission check or a push retry.
 */
package com.evneren.gugu.module.live.host;

import android.Manifest;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.utils.NetworkUtils;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.live.LiveBgInfo;
import com.evneren.gugu.data.model.live.LiveRankInfo;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.module.live.ExistConfirmDialog;
import com.evneren.gugu.module.live.coin_rain.LiveCoinRainReward;
import com.evneren.gugu.module.live.coin_rain.LiveCoinRainView;
import com.evneren.gugu.module.live.fans_edit.LiveFansEditDialog;
import com.evneren.gugu.module.live.host.exception.LiveAudioException;
import com.evneren.gugu.module.live.host.exception.LiveException;
import com.evneren.gugu.module.live.host.exception.LiveIOException;
import com.evneren.gugu.module.live.host.model.BgFormData;
import com.evneren.gugu.module.live.host.model.CharacterPartData;
import com.evneren.gugu.module.live.host.model.LiveCoinRainMessage;
import com.evneren.gugu.module.live.host.model.LiveError;
import com.evneren.gugu.module.live.host.model.LiveMessageParser;
import com.evneren.gugu.module.live.host.model.LiveTextMessage;
import com.evneren.gugu.module.live.host.model.RoomInfo;
import com.evneren.gugu.module.live.host.view.BottomBarView;
import com.evneren.gugu.module.live.host.view.GiftStatisticsBoardView;
import com.evneren.gugu.module.live.host.view.LiveShareDialog;
import com.evneren.gugu.module.live.host.view.LiveStatisticsReportView;
import com.evneren.gugu.module.live.host.view.bg.LiveBgDialogFragment;
import com.evneren.gugu.module.live.host.view.bgmusic.BgMusicController;
import com.evneren.gugu.module.live.host.view.character.LiveChangeCharacterPartDialog;
import com.evneren.gugu.module.live.host.view.chat.LiveChatDialogFragment;
import com.evneren.gugu.module.live.host.view.contribution.LiveContributionListDialog;
import com.evneren.gugu.module.live.host.view.fans.FansGroupMemberDialog;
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
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.microphone.AudioMixer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LiveHostActivity extends BaseActivity {
    /**
     * Intent extra key for the room id. getLiveId reads it back from the intent on every call
     * instead of caching it in a field.
     */
    private static final String EXTRA_LIVE_ID = "extra_live_id";
    /**
     * Request code that onRequestPermissionsResult matches, so that a granted microphone
     * permission retries the push.
     */
    private static final int REQ_PERMISSION_AUDIO = 212;

    /**
     * Message.what codes for StreamMessageHandler. Each streaming callback posts one of these
     * codes with its payload in msg.obj, and handleMessage casts obj back according to the code.
     */
    private static final int WHAT_STATE_CHANGE = 3001;
    private static final int WHAT_STATISTICS_CHANGE = 3002;
    private static final int WHAT_ERROR_CHANGE = 3003;

    private LiveHostViewModel viewModel;
    /**
     * While this widget is visible, onResume skips the live-state check and a back press exits
     * directly. It is made visible both for loading (refreshData) and for the API error page.
     */
    private ComicLoadingWidget errorView;

    private LiveRoomHeaderView headerView;
    private LiveStatisticsReportView liveStatisticsView;//统计信息
    private GiftStatisticsBoardView giftStatisticsView;
    /**
     * Back presses are ignored while this mask is visible. startCountDownAnimation shows it, and
     * the animation finishing or failing to parse hides it.
     */
    private View countdownMask;//倒计时遮罩
    private SVGAImageView countdownView;//倒计时
    private SimpleDraweeView liveStillBg;//静态背景
    private SVGAImageView liveEffectBg;//动态背景
    private LiveGiftBoardView normalGiftView;//普通礼物
    private LiveSvgaGiftView svgaGiftView;//特效礼物
    private LiveUserJoinBoardView userJoinBoardView;//VIP通知
    private LiveHostCharacterView characterView;//角色
    private LiveRoomMessageView liveMessage;//直播间消息
    private BottomBarView bottomBarView;

    /**
     * Plays the reward animation after the coin rain view reports a rain. It stays hidden until
     * its own logic shows it.
     */
    private LiveCoinRainReward liveCoinRainReward;
    /**
     * Fed the gold thermometer value and the room's red packet data. It is shown only when room
     * info carries a red packet.
     */
    private LiveCoinRainView liveCoinRainView;

    private BgMusicController bgMusicController;

    /**
     * Null until the first room info reaches bindUiData. The music toggle, error dialogs and push
     * start can all run before that, so each use checks for null.
     */
    @Nullable
    private QiniuStreamingManager streamingManager;
    /**
     * Only used to test connectivity before each attempt to start pushing.
     */
    private NetworkUtils mNetworkUtils;

    /**
     * Must exist before bindUiData registers the streaming callbacks, because those callbacks post
     * to it.
     */
    private StreamMessageHandler mStreamMessageHandler;

    /**
     * Returns without launching, showing a toast, when RECORD_AUDIO is not granted or the settings
     * report that the user is watching a live room. It also returns silently when the proxy has no
     * context. It never requests the permission itself; checkAudioPermission does that later,
     * after an audio error.
     */
    public static void open(ContextProxy proxy, String liveId) {
        Context context = proxy.getContext();
        if (context == null) {
            return;
        }

        //检测权限
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.show("直播必须先获得录音权限");
            return;
        }

        if (SettingsManagement.user().isWatchLiving()) {
            ToastUtils.show("你仍在直播间里哦，退出后再尝试吧~");
            return;
        }

        Intent intent = new Intent(context, LiveHostActivity.class);
        intent.putExtra(EXTRA_LIVE_ID, liveId);
        proxy.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_host);

        StatusBarUtil.appOverlayStatusBar(this, true, false);

        // Returning here happens before the view model is created. viewModel stays null, and
        // onResume checks for that before touching the error view.
        String roomId = getIntent().getStringExtra(EXTRA_LIVE_ID);
        if (TextUtils.isEmpty(roomId)) {
            ToastUtils.show("直播ID不存在");
            finish();
            return;
        }

        // Created on the UI thread with no looper argument, so it is bound to the main looper.
        // Every streaming callback that posts to it is handled on the main thread.
        mStreamMessageHandler = new StreamMessageHandler(this);
        mNetworkUtils = new NetworkUtils(this);
        // The music controller reports playback on or off. The lambda moves to the UI thread and
        // passes the value to the streaming manager only once one exists; before bindUiData the
        // toggle is dropped.
        bgMusicController = new BgMusicController(enabled -> runOnUiThread(() -> {
            if (streamingManager != null) {
                streamingManager.enablePlayback(enabled);
            }
        }));

        // The factory receives this activity. ViewModelProviders keeps the same LiveHostViewModel
        // across configuration changes of this activity.
        viewModel = ViewModelProviders.of(this, new LiveHostModelFactory(this)).get(LiveHostViewModel.class);
        // Must run before the subscriptions below. Method references such as
        // headerView::updateLiveTime take their receiver at the point of subscribing, and a null
        // view there would throw.
        initView(roomId);

        // Every output stream below follows the same pattern: it is tied to the activity lifecycle
        // through bindToLifecycle and observed on the main thread, so view updates run on the UI
        // thread.
        viewModel.output
                .fatalError()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(liveError -> {
                    // API_ERROR switches the widget to its error state with a retry click.
                    // FORBIDDEN_ERROR stops the push and ends the activity through a dialog. Any
                    // other value is ignored.
                    if (liveError == LiveError.API_ERROR) {
                        showErrorState(true);
                    } else if (liveError == LiveError.FORBIDDEN_ERROR) {
                        showForbiddenError();
                    }
                });
        viewModel.output.toast()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ToastUtils::show);
        viewModel.output.roomInfo()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::bindUiData);
        viewModel.output
                .liveDurationUpdate()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(headerView::updateLiveTime);
        viewModel.output
                .volumeData()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(headerView::updateHostVolume);
        viewModel.output
                .livePopularityUpdate()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(headerView::updateRoomPopularity);
        viewModel.output
                .liveOnlineNumUpdate()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(headerView::updateRoomOnlineNumber);
        viewModel.output
                .liveContributionRankUpdate()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(headerView::updateRoomContributionRank);
        // Only false values pass the filter and open the closed-room dialog; true emissions are
        // dropped.
        viewModel.output
                .isStillLiving()
                .filter(aBoolean -> !aBoolean)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> showLiveErrorDialog());
        // The thermometer value is unboxed and handed to the coin rain view as its hot value.
        viewModel.output
                .goldThermometerUpdate()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> updateGoldThermometer(aLong.longValue()));
        // Empty rank lists are filtered out, so the header keeps showing the last non-empty flip
        // rank.
        viewModel.output
                .rankInfoUpdate()
                .filter(l -> !l.isEmpty())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(headerView::updateFlipRank);
        viewModel.output
                .liveMessage()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(liveMessage::appendData);
        viewModel.output
                .normalGift()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(normalGiftView::appendNewGift);
        viewModel.output
                .effectsGift()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(svgaGiftView::appendGift);
        viewModel.output
                .vipJoinRoom()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userJoinBoardView::newUserJoin);
        viewModel.output
                .bgData()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateBgData);
        viewModel.output
                .roleEmoji()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(characterView::updateEmoji);
        // Each pair carries the rendered character bitmap and a flag that is passed through as
        // dropEmoji.
        viewModel.output
                .roleImage()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    Bitmap bitmap = pair.first;
                    boolean dropEmoji = pair.second;
                    characterView.updateCharacter(bitmap, dropEmoji);
                });
        // Only true values stop the push and open the finish dialog. The quit dialog's stopLive
        // call does not finish the activity itself.
        viewModel.output
                .liveOverview()
                .filter(continueFinish -> continueFinish)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> stopPushStreamingInternal());

        // Called last, so that every subscription above is already in place when the room info and
        // other outputs start emitting.
        refreshData(roomId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because refreshData also makes the error widget visible while loading, this check runs
        // only after bindUiData has hidden it, meaning the room loaded. A missing live id goes
        // straight to the closed-room dialog.
        if (viewModel != null && errorView.getVisibility() != View.VISIBLE) {
            String liveId = getLiveId();
            if (liveId != null) {
                viewModel.input.checkLiveState(liveId);
            } else {
                showLiveErrorDialog();
            }
        }
    }

    /**
     * Stops the push first, then shows a dialog that cannot be cancelled. Its only button finishes
     * the activity, so the user cannot stay in a closed room.
     */
    private void showLiveErrorDialog() {
        if (streamingManager != null) {
            streamingManager.stopStreaming();
        }
        new CommandDialog.Builder(this)
                .setMessage("由于你长时间离开，直播间已自动关闭")
                .setCancelable(false)
                .setPositiveButton("我知道了", (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .show();
    }

    private void initView(String roomId) {
        errorView = findViewById(R.id.error_page);
        errorView.setOnLoadingAgainClickListener(view -> refreshData(roomId));
        headerView = findViewById(R.id.live_header);
        liveStatisticsView = findViewById(R.id.live_statistics);
        giftStatisticsView = findViewById(R.id.gift_statistics);
        countdownMask = findViewById(R.id.countdown_view_mask);
        countdownView = findViewById(R.id.countdown_view);
        // A single loop means onFinished fires once per playback, and that triggers the one push
        // start that also starts the tick.
        countdownView.setLoops(1);
        countdownView.setCallback(new SVGACallback() {
            @Override
            public void onFinished() {
                countdownView.setVisibility(View.GONE);
                countdownMask.setVisibility(View.GONE);
                ToastUtils.show("观众可以听到你说话了，使用耳机可以获得更棒的音质体验哦~");
                // Passing true also starts the view model's tick. Retries after an IO error, a
                // reconnect or a permission grant pass false, so the tick is only started from the
                // countdown path.
                startPushStreamingInternal(true);
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int frame, double percentage) {

            }
        });
        liveStillBg = findViewById(R.id.still_bg_image);
        liveEffectBg = findViewById(R.id.effect_bg_image);
        normalGiftView = findViewById(R.id.gift_board);
        svgaGiftView = findViewById(R.id.svga_gift);
        userJoinBoardView = findViewById(R.id.user_join_board);
        characterView = findViewById(R.id.host_character);
        liveMessage = findViewById(R.id.live_message);
        {
            ViewGroup.LayoutParams layoutParams = liveMessage.getLayoutParams();
            layoutParams.width = (int) (DisplayUtils.getWidthPixels() * 50f / 75f);
            layoutParams.height = (int) (layoutParams.width * 724f / 500f);
            liveMessage.setLayoutParams(layoutParams);
        }

        bottomBarView = findViewById(R.id.bottom_controller);
        liveCoinRainView = findViewById(R.id.coin_rain);
        // Hidden until bindUiData finds red packet data in the room info.
        liveCoinRainView.setVisibility(View.GONE);
        // When a rain fires, the rain data is turned into a room message and sent through the view
        // model, and the reward animation plays for this live id. Nothing happens at all if the
        // view model is missing.
        liveCoinRainView.setCallback(rainData -> {
            if (viewModel != null) {
                LiveCoinRainMessage coinRainMessage = LiveMessageParser.createCoinRainMessage(rainData);
                viewModel.input.sendCoinRain(coinRainMessage);
                if (liveCoinRainReward != null) {
                    liveCoinRainReward.playRain(getLiveId(), rainData);
                }
            }
        });
        liveCoinRainReward = findViewById(R.id.coin_reward);
        liveCoinRainReward.setVisibility(View.GONE);
    }

    /**
     * showErrorState(false) puts the widget into its loading state and makes it visible. It stays
     * that way until bindUiData hides it or a fatal API error switches it to the error state.
     */
    private void refreshData(String roomId) {
        if (viewModel != null) {
            showErrorState(false);
            viewModel.input.refresh(roomId);
        }
    }

    /**
     * Same pattern as the closed-room dialog: stop the push, then block with a dialog that cannot
     * be cancelled and whose button finishes the activity.
     */
    private void showForbiddenError() {
        if (streamingManager != null) {
            streamingManager.stopStreaming();
        }
        new CommandDialog.Builder(this)
                .setMessage("你因违法触漫社区守则，被管理员禁止，暂时无法使用主播功能！")
                .setCancelable(false)
                .setPositiveButton("我知道了", (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .show();
    }

    /**
     * Both branches leave the widget visible. Only the first argument differs: 1 for the API error
     * case and 0 for the refresh case.
     */
    private void showErrorState(boolean errorState) {
        if (errorState) {
            errorView.setComicLoading(1, 0, 0);
        } else {
            errorView.setComicLoading(0, 0, 0);
        }
        errorView.setVisibility(View.VISIBLE);
    }

    private void updateGoldThermometer(long value) {
        liveCoinRainView.setHotValue(value);
    }

    /**
     * Runs for every room info emission. Each run rebinds all listeners to capture that roomInfo,
     * builds a new streaming manager and starts the countdown again.
     */
    private void bindUiData(RoomInfo roomInfo) {
        // One callback is shared by the info cards opened from the header, the message list and
        // the contribution list, so a fans click in any of them opens this room's fans club.
        CardCallback cardCallback = new CardCallback(roomInfo);
        errorView.setVisibility(View.GONE);
        headerView.bindUiData(roomInfo);
        headerView.setInteractionListener(new LiveRoomHeaderView.InteractionListener() {
            @Override
            public void onAvatarClick(User hostInfo) {
                AnalyticsUtil.trackEvent("w307");
                // The host's own card is opened with the host id as both the anchor and the viewed
                // user.
                LiveUserInfoCardDialog.showByAnchor(getSupportFragmentManager(), roomInfo.hostInfo.userId, roomInfo.hostInfo.userId, getLiveId(), cardCallback);
            }

            @Override
            public void onClose() {
                AnalyticsUtil.trackEvent("w329");
                showQuitWarningDialog();
            }

            @Override
            public void onShare() {
                LiveShareDialog.showDialog(getSupportFragmentManager(), roomInfo.liveTitle, roomInfo.shareToken, true);
            }

            @Override
            public void onExpandRangeClicked() {
                AnalyticsUtil.trackEvent("w334");
                showContributionDialog(roomInfo, cardCallback);
            }

            @Override
            public void onRangeUserClicked(User user) {
                showContributionDialog(roomInfo, cardCallback);
            }

            @Override
            public void onFlipRankClick(LiveRankInfo currentRankInfo) {
                String anchorId = roomInfo.hostInfo.userId;
                int rankType = 0;
                // Rank type 1 maps to tab 0 and type 2 to tab 1. Any other type keeps the default
                // of 0.
                switch (currentRankInfo.type) {
                    case 1:
                        rankType = 0;
                        break;
                    case 2:
                        rankType = 1;
                        break;
                }

                LiveAnchorRankDialog.showByAnchor(getSupportFragmentManager(), anchorId, rankType);
            }

            @Override
            public void onFollowClicked(String userId) {

            }
        });

        // A non-empty announcement is appended to the message list as an announcement entry.
        if (!TextUtils.isEmpty(roomInfo.announcement)) {
            RoomAnnouncementData announcementData = new RoomAnnouncementData(roomInfo.announcement);
            liveMessage.appendData(announcementData);
        }

        // The initial background comes with the room info. Later changes arrive through the bgData
        // output, which calls the same method.
        if (roomInfo.bgData != null) {
            updateBgData(roomInfo.bgData);
        }

        liveMessage.setOnActionListener(new LiveRoomMessageView.OnActionListener() {
            @Override
            public void onAvatarClick(@NonNull User user) {
                LiveUserInfoCardDialog.showByAnchor(getSupportFragmentManager(), roomInfo.hostInfo.userId, user.userId, getLiveId(), cardCallback);
            }

            @Override
            public void onFollowClick() {

            }

            @Override
            public void onJoinFansClick() {

            }

            @Override
            public void onTextMessageClick(@NonNull User fromInfo) {

            }
        });
        bottomBarView.setOnBottomActionListener(new BottomBarView.OnBottomActionListener() {
            @Override
            public void onMessageClicked() {
                AnalyticsUtil.trackEvent("w308");
                // The chat dialog gets its own list holding the replayed messages, or an empty
                // list when the room info has none.
                ArrayList chats = new ArrayList<>();
                if (roomInfo.replayMessage != null) {
                    chats.addAll(roomInfo.replayMessage);
                }
                LiveChatDialogFragment.showDialog(getSupportFragmentManager(), chats, true, content -> {
                    if (viewModel != null) {
                        AnalyticsUtil.trackEvent("w309");
                        // Sent text is wrapped with the host as sender before it goes through the
                        // view model. It is skipped if the view model is missing.
                        LiveTextMessage message = LiveMessageParser.createTextMessage(LiveMessageParser.createLiveUserForHost(), content);
                        viewModel.input.sendMessage(message);
                    }
                });
            }

            @Override
            public void onBgClicked() {
                AnalyticsUtil.trackEvent("w310");
                LiveBgDialogFragment.showDialog(getSupportFragmentManager(), getLiveId(), new LiveBgDialogFragment.OnItemSelectedCallback() {
                    @Override
                    public void onSelectedBg(LiveBgInfo liveBgInfo) {
                        if (viewModel != null) {
                            AnalyticsUtil.trackEvent("w311", "name", liveBgInfo.title);
                            BgFormData data = BgFormData.newStillBgData(liveBgInfo.path);
                            viewModel.input.changeBg(data);
                        }
                    }

                    @Override
                    public void onSelectedEffect(LiveBgInfo liveBgInfo) {
                        if (viewModel != null) {
                            AnalyticsUtil.trackEvent("w315", "name", liveBgInfo.title);
                            // An effect item whose id is "-1" clears the effect background. Any
                            // other effect item sets a new effect background from its path.
                            if (TextUtils.equals("-1", liveBgInfo.id)) {
                                BgFormData data = BgFormData.clearEffectBgData();
                                viewModel.input.changeBg(data);
                            } else {
                                BgFormData data = BgFormData.newEffectBgData(liveBgInfo.path);
                                viewModel.input.changeBg(data);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFansClicked() {
                AnalyticsUtil.trackEvent("w336");
                openFansClub(roomInfo);
            }

            @Override
            public void onMusicClicked() {
                AnalyticsUtil.trackEvent("w318");
                // Emulators are detected by substrings of Build.MODEL and get a toast. On a
                // device, the panel needs the streaming manager's audio mixer, so nothing opens
                // before room info has created the manager.
                boolean isEmu = Build.MODEL.contains("google_sdk") ||
                        Build.MODEL.contains("Emulator") ||
                        Build.MODEL.contains("Android SDK built for x86");
                if (isEmu) {
                    ToastUtils.show("模拟器不支持背景音乐");
                } else {
                    if (streamingManager != null) {
                        showBgControlPanel(streamingManager.getAudioMixer());
                    }
                }
            }

            @Override
            public void onEmojiClicked() {
                AnalyticsUtil.trackEvent("w324");
                CharacterData characterData = roomInfo.characterData;
                if (characterData != null) {
                    LiveChangeCharacterPartDialog changeCharacterDialog = new LiveChangeCharacterPartDialog(LiveHostActivity.this);
                    changeCharacterDialog
                            .setOnCharacterChangeListener((type, part) -> {
                                // Type "3" changes the face part and "4" the body part. Any other
                                // type only dismisses the dialog, which is dismissed in every
                                // case.
                                switch (type) {
                                    case "3"://face.name
                                        if (viewModel != null) {
                                            CharacterPartData characterPartData = CharacterPartData.newFaceData(part);
                                            viewModel.input.changeCharacterPart(characterPartData);
                                        }
                                        break;
                                    case "4"://body.name
                                        if (viewModel != null) {
                                            CharacterPartData characterPartData = CharacterPartData.newBodyData(part);
                                            viewModel.input.changeCharacterPart(characterPartData);
                                        }
                                        break;
                                }
                                changeCharacterDialog.dismiss();
                            });
                    changeCharacterDialog.show(characterData);
                } else {
                    ToastUtils.show("无角色数据，无法更换表情");
                }
            }
        });

        // Built with the activity lifecycle and the room's RTMP push URL. Volume changes go
        // straight to the view model, while connection state, errors and statistics are posted to
        // the main-thread handler under their what codes.
        streamingManager = new QiniuStreamingManager(this, getLifecycle(), roomInfo.rtmpUrl);
        streamingManager.setOnVolumeChangeCallback(volume -> {
            if (viewModel != null) {
                viewModel.input.volumeChange(volume);
            }
        });
        streamingManager.setOnErrorCallback(e -> {
            Message msg = mStreamMessageHandler.obtainMessage();
            msg.what = WHAT_ERROR_CHANGE;
            msg.obj = e;
            mStreamMessageHandler.sendMessage(msg);
        });
        streamingManager.setConnectStateChange(connectState -> {
            Message msg = mStreamMessageHandler.obtainMessage();
            msg.what = WHAT_STATE_CHANGE;
            msg.obj = connectState;
            mStreamMessageHandler.sendMessage(msg);
        });
        streamingManager.setStatisticsCallback(streamStatus -> {
            Message msg = mStreamMessageHandler.obtainMessage();
            msg.what = WHAT_STATISTICS_CHANGE;
            msg.obj = streamStatus;
            mStreamMessageHandler.sendMessage(msg);
        });

        // Started only after the manager exists, because the countdown's completion calls
        // startStreaming on it.
        startCountDownAnimation();

        if (liveCoinRainReward != null) {
            liveCoinRainReward.setUserInfo(roomInfo.hostInfo);
        }
        if (liveCoinRainView != null) {
            // The coin rain view is shown only when the room has red packet data, and is hidden
            // again otherwise on each bind.
            if (roomInfo.redPacket != null) {
                liveCoinRainView.setVisibility(View.VISIBLE);
                liveCoinRainView.setRoomData(roomInfo.redPacket, getLiveId());
            } else {
                liveCoinRainView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The boolean tells the dialog whether the header's contribution rank has any entries. Info
     * cards opened from the list reuse the room's shared callback.
     */
    private void showContributionDialog(RoomInfo roomInfo, CardCallback cardCallback) {
        LiveContributionListDialog.showByAnchor(getSupportFragmentManager(),
                !headerView.isContributionRankEmpty(),
                getLiveId(),
                new LiveContributionListDialog.ActionCallback() {
                    @Override
                    public void onOpenInfoCard(String userId) {
                        LiveUserInfoCardDialog.showByAnchor(getSupportFragmentManager(), roomInfo.hostInfo.userId, userId, getLiveId(), cardCallback);
                    }

                    @Override
                    public void onOpenGift() {

                    }

                    @Override
                    public void onClickFansClub() {
                        openFansClub(roomInfo);
                    }
                });
    }

    /**
     * 打开粉丝团
     */
    public void openFansClub(RoomInfo roomInfo) {
        String hostId = roomInfo.hostInfo.userId;
        FansGroupMemberDialog dialog = new FansGroupMemberDialog(this, hostId, roomInfo.hostInfo.nickname, true);
        dialog.setOnOpenUserCardListener(user -> {
            if (!TextUtils.isEmpty(hostId) && !TextUtils.isEmpty(user.userId)) {
                CardCallback cardCallback = new CardCallback(roomInfo);
                LiveUserInfoCardDialog.showByAnchor(getSupportFragmentManager(), hostId, user.userId, getLiveId(), cardCallback);
            }
        });
        dialog.setEditCallback(() -> LiveFansEditDialog
                .setView(getSupportFragmentManager(), hostId)
                .setCallback(dialog::onRequest));
        dialog.show();
    }

    /**
     * The statistics panel appears only in debug builds. In other builds the stream status is
     * ignored.
     */
    private void updateStatistics(StreamingProfile.StreamStatus streamStatus) {
        if (AppUtils.isDebug() && liveStatisticsView != null) {
            liveStatisticsView.setVisibility(View.VISIBLE);
            liveStatisticsView.update(streamStatus);
        }
    }

    /**
     * Audio failures go to the permission check. IO failures retry the push without starting the
     * tick again. Any other LiveException is only printed.
     */
    private void updateError(LiveException ex) {
        if (ex instanceof LiveAudioException) {
            checkAudioPermission();
        } else if (ex instanceof LiveIOException) {
            startPushStreamingInternal(false);
        } else {
            ex.printStackTrace();
        }
    }

    /**
     * Type 0 sets the still image when one is given and plays the effect if an entity exists,
     * otherwise leaving the effect view as it was. Type 1 plays the effect or hides the view when
     * there is none. Other types are ignored.
     */
    private void updateBgData(BgData data) {
        if (data == null) {
            return;
        }
        // 0: 静态背景, 1: 动态背景
        if (data.type == 0) {
            if (data.stillImageUri != null) {
                liveStillBg.setImageURI(data.stillImageUri);
            }
            if (data.effectEntity != null) {
                liveEffectBg.setVisibility(View.VISIBLE);
                liveEffectBg.setVideoItem(data.effectEntity);
                liveEffectBg.startAnimation();
            }
        } else if (data.type == 1) {
            if (data.effectEntity != null) {
                liveEffectBg.setVisibility(View.VISIBLE);
                liveEffectBg.setVideoItem(data.effectEntity);
                liveEffectBg.startAnimation();
            } else {
                liveEffectBg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Without the permission, it shows a rationale dialog when the system asks for one, otherwise
     * it requests directly, and the result arrives in onRequestPermissionsResult. With the
     * permission already granted, the audio error is treated as a device fault and the activity
     * ends after a dialog.
     */
    private void checkAudioPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                new CommandDialog.Builder(this)
                        .setTitle("系统授权")
                        .setMessage("直播需要您授权录音设备")
                        .setPositiveButton("好", (dialog, which) -> {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQ_PERMISSION_AUDIO);
                        })
                        .setNegativeButton("不直播了", ((dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        }))
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQ_PERMISSION_AUDIO);
            }
        } else {
            new CommandDialog.Builder(this)
                    .setMessage("由于录音设备异常，无法采集您的音频数据，导致无法进行直播。")
                    .setPositiveButton("我知道了", (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    }).show();
        }
    }

    /**
     * Loads the countdown from assets. On success it shows the mask and plays the animation once.
     * On a parse error it hides both views and starts pushing with the tick right away, so the
     * broadcast does not depend on the animation.
     */
    private void startCountDownAnimation() {
        SVGAParser svgaParser = new SVGAParser(this);
        svgaParser.parse("anim/live_start_countdown.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity svgaVideoEntity) {
                SVGADrawable svgaDrawable = new SVGADrawable(svgaVideoEntity);
                countdownView.setVisibility(View.VISIBLE);
                countdownMask.setVisibility(View.VISIBLE);
                countdownView.setImageDrawable(svgaDrawable);
                countdownView.startAnimation();
            }

            @Override
            public void onError() {
                countdownView.setVisibility(View.GONE);
                countdownMask.setVisibility(View.GONE);
                startPushStreamingInternal(true);
            }
        });
    }

    /**
     * Choosing to leave only asks the view model to stop the live room, and only when a live id
     * exists. Stopping the push and the finish dialog follow from the liveOverview output.
     */
    private void showQuitWarningDialog() {
        new ExistConfirmDialog.Builder(this)
                .setMessage("真的要结束直播吗？")
                .setLeftButton("狠心离开", (dialog, which) -> {
                    AnalyticsUtil.trackEvent("w331");
                    dialog.dismiss();
                    if (viewModel != null && getLiveId() != null) {
                        viewModel.input.stopLive(getLiveId());
                    }
                })
                .setRightButton("继续直播", (dialog, which) -> {
                    AnalyticsUtil.trackEvent("w330");
                    dialog.dismiss();
                }).show();
    }

    /**
     * Offline, it shows a dialog. Reconnect retries with the tick flag false and shows the dialog
     * again if the device is still offline; Exit finishes the activity. Online, the push starts
     * only if the streaming manager exists.
     */
    private void startPushStreamingInternal(boolean startTick) {
        if (mNetworkUtils != null && mNetworkUtils.hasNetworkConnected()) {
            if (streamingManager != null) {
                streamingManager.startStreaming();
            }
            if (startTick && viewModel != null) {
                viewModel.input.startTick();
            }
        } else {
            new CommandDialog.Builder(this)
                    .setMessage("无网络连接，请检查你的网络连接！")
                    .setPositiveButton("重连", (dialog, which) -> {
                        startPushStreamingInternal(false);
                        dialog.dismiss();
                    })
                    .setNegativeButton("退出", (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    })
                    .show();
        }
    }

    /**
     * Stops the push and shows the finish dialog. Only that dialog's close action finishes the
     * activity; the jump action does nothing here.
     */
    private void stopPushStreamingInternal() {
        if (streamingManager != null) {
            streamingManager.stopStreaming();
        }

        LiveFinishDialog.showByAnchor(getSupportFragmentManager(), getLiveId(), new LiveFinishDialog.ActionCallback() {
            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void jumpToAnother(String liveId) {

            }
        });
    }

    /**
     * The controller is initialised and given the mixer each time the panel opens. A null mixer or
     * controller means no panel is shown.
     */
    private void showBgControlPanel(@Nullable AudioMixer audioMixer) {
        if (audioMixer != null && bgMusicController != null) {
            bgMusicController.init(this);
            bgMusicController.setAudioPlayer(audioMixer);
            bgMusicController.showPlayPanel(LiveHostActivity.this);
        }
    }

    /**
     * Reads the extra from the current intent on each call and returns null when there is no
     * intent.
     */
    private String getLiveId() {
        if (getIntent() == null) {
            return null;
        }
        return getIntent().getStringExtra(EXTRA_LIVE_ID);
    }

    /**
     * 倒计时期间忽略返回；错误页直接退出；否则弹出结束直播确认框
     */
    @Override
    public void onBackPressed() {
        // The error widget is also visible during loading, so a back press while the room is still
        // loading exits directly as well.
        if (countdownMask.getVisibility() == View.VISIBLE) {
            return;
        }

        if (errorView.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
            return;
        }

        showQuitWarningDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_PERMISSION_AUDIO) {
            // Only a granted first result retries the push, with the tick flag false. A denial
            // leaves the activity as it is.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPushStreamingInternal(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown only if it is still playing, releases the music controller, and
        // stops the effect background before the base class tears down.
        if (countdownView != null && countdownView.isAnimating()) {
            countdownView.stopAnimation(true);
        }
        if (bgMusicController != null) {
            bgMusicController.destory(this);
        }
        if (liveEffectBg != null) {
            liveEffectBg.stopAnimation(true);
        }
        super.onDestroy();
    }

    /**
     * Static, holding only a weak reference to the activity, so pending messages do not keep a
     * destroyed activity alive. A message whose activity has been collected is dropped.
     */
    private static class StreamMessageHandler extends Handler {

        private final WeakReference<LiveHostActivity> ref;

        StreamMessageHandler(LiveHostActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_STATE_CHANGE:
                    LiveHostActivity activity = ref.get();
                    if (activity != null && activity.headerView != null) {
                        // Connection state goes to the header only when the header view is already
                        // bound.
                        ConnectState state = (ConnectState) msg.obj;
                        activity.headerView.updateConnectState(state);
                    }
                    break;
                case WHAT_STATISTICS_CHANGE:
                    LiveHostActivity activity1 = ref.get();
                    if (activity1 != null) {
                        activity1.updateStatistics((StreamingProfile.StreamStatus) msg.obj);
                    }
                    break;
                // Errors are passed to updateError, which may open permission dialogs or retry the
                // push on the main thread.
                case WHAT_ERROR_CHANGE:
                    LiveHostActivity activity2 = ref.get();
                    if (activity2 != null) {
                        activity2.updateError((LiveException) msg.obj);
                    }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Bound to one RoomInfo. A fans click on any user card built with it opens the fans club of
     * that room's host.
     */
    private class CardCallback implements LiveUserInfoCardDialog.AnchorCallback {
        private RoomInfo roomInfo;

        public CardCallback(RoomInfo roomInfo) {
            this.roomInfo = roomInfo;
        }

        @Override
        public void onClickFans() {
            openFansClub(roomInfo);
        }
    }
}
