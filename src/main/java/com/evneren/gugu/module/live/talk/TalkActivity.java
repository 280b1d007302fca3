/*
 * Runs the in-call screen of a two-person voice talk. It checks the launch extras, starts and
 * binds a talk service, and shows whatever that service's view model reports. Binding in onStart
 * sends a register request carrying mClient, and the handler's reply delivers a TalkViewModel that
 * initPageData subscribes to; later service messages go to that model's input. Taps on mute,
 * speaker, gift, face, add friend, hang up and shrink either call view-model inputs or send
 * message codes to the service. The model's outputs drive the views, the animations and closing.
 * onStop asks the service to go foreground and unbinds; initPageData asks it to leave the
 * foreground once data arrives again.
 */
package com.evneren.gugu.module.live.talk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.linchaolong.android.floatingpermissioncompat.FloatingPermissionCompat;
import com.linchaolong.android.floatingpermissioncompat.Utils;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.talk.gift.GiftResult;
import com.evneren.gugu.module.live.ExistConfirmDialog;
import com.evneren.gugu.module.live.TimeFormatter;
import com.evneren.gugu.module.live.dialog.CallExpressionListDialog;
import com.evneren.gugu.module.live.dialog.CallGiftDialogFragment;
import com.evneren.gugu.module.live.talk.event.ForceCloseEvent;
import com.evneren.gugu.module.live.talk.guide.AddFriendGuide;
import com.evneren.gugu.module.live.talk.guide.ChangeFaceGuide;
import com.evneren.gugu.module.live.talk.guide.FriendRequestGuide;
import com.evneren.gugu.module.live.talk.guide.SendGiftGuide;
import com.evneren.gugu.module.live.talk.guide.ViewProfileGuide;
import com.evneren.gugu.module.live.talk.models.ConnectState;
import com.evneren.gugu.module.live.talk.models.FaceData;
import com.evneren.gugu.module.live.talk.models.FaceParams;
import com.evneren.gugu.module.live.talk.models.GiftNotifier;
import com.evneren.gugu.module.live.talk.models.RoomStatus;
import com.evneren.gugu.module.live.talk.models.TalkGift;
import com.evneren.gugu.module.live.talk.models.UserData;
import com.evneren.gugu.module.live.talk.view.BackgroundView;
import com.evneren.gugu.module.live.talk.view.EmojiView;
import com.evneren.gugu.module.square.discover.expansion.view.RandomTagLayout;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TalkActivity extends BaseActivity {
    /**
     * Intent extra keys shared by open and onCreate. onCreate finishes at once when the peer id or
     * room token is empty or the user is not logged in. It treats a missing caller flag as true.
     */
    public static final String EXTRA_IS_CALLER = "extra_is_caller";
    public static final String EXTRA_TALK_ROOM_TOKEN = "extra_talk_room_token";
    public static final String EXTRA_TALK_TO = "extra_talk_to";

    /**
     * Builds the launch intent through a ContextProxy, so callers without an Activity reference
     * can start this page. All three extras must be non-empty for onCreate to keep the page open.
     */
    public static void open(@NonNull ContextProxy proxy, boolean isCaller, @NonNull String talkTo, @NonNull String roomToken) {
        Intent i = new Intent(proxy.getContext(), TalkActivity.class);
        i.putExtra(EXTRA_TALK_TO, talkTo);
        i.putExtra(EXTRA_TALK_ROOM_TOKEN, roomToken);
        i.putExtra(EXTRA_IS_CALLER, isCaller);
        proxy.startActivity(i);
    }

    private BackgroundView backgroundView;
    private TextView otherTextView;
    private TextView myTextView;

    private ValueAnimator mConnectBlinkAnimation;

    private TextView connectState;
    private TextView otherName;
    private TextView otherAge;
    private ImageView otherNameBg;

    private ImageView addFriendAnimate;
    private TextView friendTickView;

    private View giftContainer;
    private TextView giftNameText;
    private SVGAImageView giftAnimationPlayer;

    private ImageView myRole;
    private ImageView otherRole;

    private SVGAImageView addFriendBtn;
    private View faceBtn;
    private SVGAImageView giftButton;

    private TextView muteBtn;
    private TextView speakerBtn;

    private EmojiView myEmojiView;
    private EmojiView otherEmojiView;

    private SVGADynamicEntity buttonEntity;

    /**
     * Messenger to the bound service. It is set in onServiceConnected and nulled on disconnect, so
     * every send checks it together with mBoundService.
     */
    @Nullable
    private Messenger mService = null;
    /**
     * True only between onServiceConnected and unbinding or disconnect. The methods that send
     * message codes return early while it is false.
     */
    private boolean mBoundService = false;
    /**
     * Holds bindService's return value. This lets unbindServiceInternal release a binding that was
     * requested but never connected, without unbinding twice.
     */
    private boolean mBindRequested = false;
    /**
     * Sent to the service as replyTo so the service can push data back. Its handler holds the
     * activity only weakly.
     */
    private final Messenger mClient = new Messenger(new ServerCommandHandler(this));
    /**
     * One running emoji AnimatorSet per target view, keyed by the view's hashCode, so a new emoji
     * on the same view cancels the previous one. onStop cancels and clears them all.
     */
    private final SparseArrayCompat<AnimatorSet> animatorSetArray = new SparseArrayCompat<>();

    /**
     * Stays null until the service replies with a view model. That is why every click handler and
     * callback checks it before calling input.
     */
    private TalkViewModel mViewModel;
    private TimeFormatter timeFormatter;
    private SVGAParser parser;

    /**
     * The early finish happens before initView and startServiceInternal, so neither runs for a bad
     * launch. Calling finish inside onCreate sends the activity to onDestroy without onStart, so
     * no binding is attempted either.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the early return, so onDestroy, which unregisters whenever
        // registered, stays balanced.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_talk);
        StatusBarUtil.appOverlayStatusBar(this, true, false);

        parser = new SVGAParser(this);

        String talkTo = getIntent().getStringExtra(EXTRA_TALK_TO);
        String talkToken = getIntent().getStringExtra(EXTRA_TALK_ROOM_TOKEN);
        boolean isLogined = SettingsManagement.isLogin();
        boolean isCaller = getIntent().getBooleanExtra(EXTRA_IS_CALLER, true);
        if (!isLogined || TextUtils.isEmpty(talkTo) || TextUtils.isEmpty(talkToken)) {
            finish();
            return;
        }

        timeFormatter = new TimeFormatter();

        // Views and click streams are set up before the service starts. The data that fills these
        // views arrives later, through the binding made in onStart.
        initView(talkTo);
        startServiceInternal(isCaller, talkTo, talkToken);
    }

    /**
     * Called from the handler each time the service answers the register request with a view
     * model; a null model is ignored and the previous one stays. Each output is observed on the
     * main thread and tied to this activity's lifecycle through bindToLifecycle.
     */
    private void initPageData(TalkViewModel talkViewModel) {
        if (talkViewModel == null) {
            return;
        }

        // Asks the service to leave the foreground that onStop's startForegroundService requested.
        // The request is skipped if the binding has already gone.
        stopForegroundService();

        mViewModel = talkViewModel;

        mViewModel.output.loadingState()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isLoading -> {
                    if (isLoading) {
                        showLoadingDialog();
                    } else {
                        dismissLoadingDialog();
                    }
                });

        mViewModel.output.toastMessage()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ToastUtils::show);

        // Each emission is a flag and message pair. Only a true flag opens the error dialog, which
        // shows the message in debug builds only.
        mViewModel.output.pageState()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    if (pair.first) {
                        showErrorDialog(pair.second);
                    }
                });

        mViewModel.output.connectState()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateConnectionState);

        mViewModel.output.guide()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showGuideByType);

        // Closes only this page, without stopServiceInternal, so the started service keeps running
        // after a shrink request.
        mViewModel.output.zoomOut()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> finish());

        mViewModel.output.talkToUserInfo()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::bindTalkToUserInfo);

        // A null tick value is shown as 0 rather than being unboxed, which would throw.
        mViewModel.output.tickUpdate()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    updateTickText(tick.second == null ? 0 : tick.second);
                });

        // switchMap drops a gift animation still downloading when a newer gift notification
        // arrives. The URL passes through fixQiniuServerUrl first. A gift whose animation fails
        // plays nothing and lets the next one through, as a finished one does.
        mViewModel.output.giftSVGA()
                .switchMap(notifier -> parseSVGA(QiniuUtil.fixQiniuServerUrl(notifier.gift.svgaPath)).map(v -> Pair.create(v, notifier))
                        .doOnError(e -> mViewModel.input.giftPlayEnd()).onErrorResumeNext(Observable.empty()))
                .compose(this.<Pair<SVGAVideoEntity, GiftNotifier>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::playSVGA);

        mViewModel.output.friendState()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateFriendState);

        mViewModel.output.weAreFriend()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> showWeAreFriendAnimation());

        mViewModel.output.faceClicked()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showChangeFacePanel);

        mViewModel.output.otherRoleImage()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(otherRole::setImageBitmap);

        mViewModel.output.otherRoleEmoji()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> showEmojiAnimation(bitmap, otherEmojiView));

        mViewModel.output.myRoleImage()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(myRole::setImageBitmap);

        mViewModel.output.myRoleEmoji()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> showEmojiAnimation(bitmap, myEmojiView));

        mViewModel.output.muteState()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateRecordingButtonState);

        mViewModel.output.speakerphoneState()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateSpeakerButtonState);

        mViewModel.output.speakerEnable()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateSpeakerButtonEnable);

        // The page and the service stop here, once the view model reports the hang-up result, not
        // when the confirmation button is pressed.
        mViewModel.output.hangupResult()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    quitInternal();
                });

        mViewModel.output.otherStatus()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> updateStatus(otherTextView, status));

        mViewModel.output.myStatus()
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> updateStatus(myTextView, status));
    }

    /**
     * Builds the debug status text for one side from the three room flags. The views it fills stay
     * hidden until showMagicDebugMessage reveals them.
     */
    private void updateStatus(TextView textView, RoomStatus roomStatus) {
        StringBuilder sb = new StringBuilder();
        sb.append("已进入房间：").append(roomStatus.isJoined).append("\n");
        sb.append("用户主动静音：").append(roomStatus.isMute).append("\n");
        sb.append("已发布音频：").append(roomStatus.isPublish);

        if (textView == myTextView) {
            // 只有自己一方显示是否检测到远端流
            sb.append("\n");
            sb.append("可以检测到远端流：").append(roomStatus.isSubscribe);
        }

        textView.setText(sb.toString());
    }

    /**
     * The dialog cannot be cancelled, so its single button, which stops the service and finishes,
     * is the only way out. The raw error text is appended only when AppUtils reports a debug
     * build.
     */
    private void showErrorDialog(String errorMessage) {
        String message = "服务器出现了异常波动，晚点再来试试哦";
        if (AppUtils.isDebug()) {
            message = message + "\n" + errorMessage;
        }

        new CommandDialog.Builder(TalkActivity.this)
                .setMessage(message)
                .setPositiveButton("我知道了", (dialog, which) -> {
                    quitInternal();
                    dialog.dismiss();
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Looks up every view and wires its click handling. talkTo is captured by the report, profile
     * and add-friend handlers. Clicks that need the view model go through null checks, because the
     * model may not have arrived yet.
     */
    private void initView(String talkTo) {
        backgroundView = (BackgroundView) findViewById(R.id.bgView);
        otherTextView = (TextView) findViewById(R.id.other_status);
        myTextView = (TextView) findViewById(R.id.my_status);

        connectState = (TextView) findViewById(R.id.connect_state);

        otherName = (TextView) findViewById(R.id.other_name_text);
        otherAge = (TextView) findViewById(R.id.other_age_text);
        otherNameBg = (ImageView) findViewById(R.id.other_name_bg);

        addFriendAnimate = (ImageView) findViewById(R.id.add_friend_anim);

        friendTickView = (TextView) findViewById(R.id.friend_tick);

        giftContainer = findViewById(R.id.gift_container);
        giftNameText = (TextView) findViewById(R.id.gift_name);
        giftAnimationPlayer = (SVGAImageView) findViewById(R.id.gift_animation);

        myRole = (ImageView) findViewById(R.id.my_role);
        // Repeated taps on the user's own avatar feed the hidden debug counter in
        // showMagicDebugMessage.
        myRole.setOnClickListener(v -> showMagicDebugMessage());
        otherRole = (ImageView) findViewById(R.id.other_role);
        otherRole.setOnClickListener(v -> openProfilePage(talkTo));

        addFriendBtn = (SVGAImageView) findViewById(R.id.add_friend);
        faceBtn = findViewById(R.id.change_face);
        giftButton = (SVGAImageView) findViewById(R.id.gift_btn);

        View reportCallBtn = findViewById(R.id.textView5);
        reportCallBtn.setOnClickListener(v -> {
            AnalyticsUtil.trackEvent("gc394");
            openReportPage(talkTo);
        });

        muteBtn = (TextView) findViewById(R.id.mute_btn);
        TextView handupBtn = (TextView) findViewById(R.id.handup_btn);
        speakerBtn = (TextView) findViewById(R.id.speaker_btn);

        myEmojiView = (EmojiView) findViewById(R.id.my_emoji);
        otherEmojiView = (EmojiView) findViewById(R.id.other_emoji);

        // Every button stream drops further taps for one second after each accepted tap. This
        // keeps a double tap from opening two panels or sending two requests.
        RxView.clicks(giftButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> showSendGiftPanel());

        RxView.clicks(addFriendBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> requestAddFriend(talkTo));

        // The click only reaches the view model. The model answers through faceClicked with the
        // parameters that showChangeFacePanel needs.
        RxView.clicks(faceBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (mViewModel != null) {
                        mViewModel.input.faceBtnClicked();
                    }
                });

        RxView.clicks(findViewById(R.id.zoom_btn))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> zoomOutCurrentPage());

        RxView.clicks(muteBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // The tag holds the last state set by updateRecordingButtonState. Before any
                    // state arrives it counts as false, so the first tap requests true.
                    Boolean tag = (Boolean) muteBtn.getTag();
                    if (tag == null) {
                        tag = false;
                    }

                    changeRecordingState(!tag);
                });

        RxView.clicks(handupBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> hangupCurrentCall());

        RxView.clicks(speakerBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // Unlike the mute tag, a missing speaker tag counts as true. So the first tap
                    // before any state arrives asks to turn the speaker off.
                    Boolean tag = (Boolean) speakerBtn.getTag();
                    if (tag == null) {
                        tag = true;
                    }

                    changeSpeakerState(!tag);
                });

        // The gift button's looping animation is loaded from the app's assets. A parse failure
        // leaves the button without the animated drawable and is otherwise ignored.
        parser.parse("anim/talk_gift.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity svgaVideoEntity) {
                SVGADrawable giftDrawable = new SVGADrawable(svgaVideoEntity);
                giftButton.setImageDrawable(giftDrawable);
                giftButton.startAnimation();
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Counts rapid taps and reveals both debug status views on the seventh. Each tap must come
     * within 500 ms of the previous one; a slower tap resets the count and is not itself counted.
     * Taps four to seven show 3, 2, 1 and 0 remaining, and taps past seven return early. Example:
     * seven taps 200 ms apart give counts 1 to 7 and show the views on the last one.
     */
    private void showMagicDebugMessage() {
        // Once either debug view is visible, the counter is held at zero, so further taps do
        // nothing.
        if (myTextView.getVisibility() == View.VISIBLE || otherTextView.getVisibility() == View.VISIBLE) {
            mClickTimes = 0;
            mLastClickTimestamp = 0L;
            return;
        }
        long currentStamp = System.currentTimeMillis();
        long diff = currentStamp - mLastClickTimestamp;
        if (mLastClickTimestamp != 0 && diff >= 500) {
            // 点击时间间隔过长
            mClickTimes = 0;
            mLastClickTimestamp = 0;
            return;
        }

        mClickTimes++;
        mLastClickTimestamp = System.currentTimeMillis();

        if (mClickTimes > 3) {
            int tip = 7 - mClickTimes;

            if (tip < 0) {
                return;
            }

            ToastUtils.show("再点击次" + tip + "开启调试");
        }

        if (mClickTimes == 7) {
            myTextView.setVisibility(View.VISIBLE);
            otherTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tap counter and time of the last counted tap for showMagicDebugMessage. A zero timestamp
     * means no tap sequence is pending.
     */
    private int mClickTimes = 0;
    private long mLastClickTimestamp = 0;

    /**
     * Opening another page moves this one to the background, so the overlay permission is checked
     * first. Without it, the permission dialog is shown instead.
     */
    private void openReportPage(String talkTo) {
        if (FloatingPermissionCompat.get().check(this)) {
            ReportActivity.reportCall(new ContextProxy(this), talkTo);
        } else {
            showRequestPermissionDialog();
        }
    }

    /**
     * Returns while the add-friend button is visible. updateFriendState hides that button only for
     * IS_FRIEND, so the profile opens only for friends, and only with the overlay permission.
     */
    private void openProfilePage(String talkTo) {
        boolean notFriend = addFriendBtn.getVisibility() == View.VISIBLE;
        if (notFriend) {
            return;
        }

        if (FloatingPermissionCompat.get().check(this)) {
            AnotherNewActivity.open(TalkActivity.this, talkTo);
        } else {
            showRequestPermissionDialog();
        }
    }

    /**
     * Shrinking hands the call over to the service, which needs the overlay permission. Without
     * it, the user is asked to grant it.
     */
    private void zoomOutCurrentPage() {
        if (FloatingPermissionCompat.get().check(this)) {
            zoomOutInternal();
        } else {
            showRequestPermissionDialog();
        }
    }

    /**
     * Does nothing when the service is not bound. The page itself is closed later by the view
     * model's zoomOut output.
     */
    private void zoomOutInternal() {
        if (!mBoundService || mService == null) {
            return;
        }

        try {
            Message msg = Message.obtain();
            // 缩小页面
            msg.what = 261;
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The negative button passes a null listener, so pressing it only dismisses the dialog.
     */
    private void showRequestPermissionDialog() {
        new CommandDialog.Builder(this)
                .setTitle("悬浮窗权限未开启")
                .setMessage("你的手机没有授权" + getString(R.string.app_name) + "获得悬浮窗权限，匹配将无法正常在后台使用")
                .setPositiveButton("开启", (dialog, which) -> {
                    openSettingPage();
                    dialog.dismiss();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Uses the permission library's own settings screen when it reports support and the device
     * check in Utils returns false. Otherwise it opens the system app-details screen for this
     * package through a package URI.
     */
    private void openSettingPage() {
        if (FloatingPermissionCompat.get().isSupported() && !Utils.isMeizu()) {
            FloatingPermissionCompat.get().apply(this);
        } else {
            Intent intent = new Intent();

            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getPackageName(), null);

            intent.setData(uri);

            startActivity(intent);
        }
    }

    /**
     * The argument is the requested new state, which is the negation of the mute button's tag.
     */
    private void changeRecordingState(boolean isRecording) {
        AnalyticsUtil.trackEvent("gc395");
        if (mViewModel != null) {
            mViewModel.input.changeMuteState(isRecording);
        }
    }

    /**
     * The analytics event fires on every request, before the user chooses. Choosing to hang up
     * only sends hangupCall(true) to the view model; it does not close the page itself.
     */
    private void hangupCurrentCall() {
        AnalyticsUtil.trackEvent("gc396");
        new ExistConfirmDialog.Builder(TalkActivity.this)
                .setMessage("真的要挂断吗？")
                .setLeftButton("挂断", (dialog, which) -> {
                    dialog.dismiss();
                    AnalyticsUtil.trackEvent("gc398");

                    if (mViewModel != null) {
                        mViewModel.input.hangupCall(true);
                    }

                })
                .setRightButton("我再想想", (dialog, which) -> {
                    AnalyticsUtil.trackEvent("gc397");
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Forwards the requested speaker state. The button image changes only when speakerphoneState
     * echoes the state back.
     */
    private void changeSpeakerState(boolean enable) {
        if (mViewModel != null) {
            mViewModel.input.changeSpeakerState(enable);
        }
    }

    /**
     * Any visible guide is dismissed first, so at most one guide shows. Each type anchors its
     * guide to the matching control, and an unknown type just clears the current guide.
     */
    private void showGuideByType(TalkViewContract.GuideType guideType) {
        Guide.with(TalkActivity.this).dismiss();
        switch (guideType) {
            case ADD_FRIEND:
                AddFriendGuide.show(addFriendBtn);
                break;
            case CHANGE_EMOJI:
                ChangeFaceGuide.show(faceBtn);
                break;
            case ADD_FRIEND_REQUEST:
                FriendRequestGuide.show(addFriendBtn);
                break;
            case VIEW_FRIEND_PROFILE:
                ViewProfileGuide.show(otherNameBg);
                break;
            case SEND_GIFT:
                SendGiftGuide.show(giftButton);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the peer's card from the view model: the face button only when iHaveCard is set, the
     * background image, tags (hidden when null or empty), age and sex icon. Anonymous peers get a
     * masked label and the animated add-friend button; named peers show their nickname.
     */
    private void bindTalkToUserInfo(UserData talkTo) {
        if (!talkTo.iHaveCard) {
            faceBtn.setVisibility(View.GONE);
        } else {
            faceBtn.setVisibility(View.VISIBLE);
        }

        backgroundView.updateImageData(talkTo.dynamicBgUrl);

        RandomTagLayout randomTagLayout = (RandomTagLayout) findViewById(R.id.tag_layout);
        if (talkTo.tags == null || talkTo.tags.isEmpty()) {
            randomTagLayout.setVisibility(View.GONE);
        } else {
            randomTagLayout.setVisibility(View.VISIBLE);
            randomTagLayout.setTags(talkTo.tags);
        }
        boolean isAnonymous = talkTo.isAnonymous;
        // A sex value of 0 is treated as female for the icon and the anonymous label; every other
        // value is treated as male.
        boolean isFemale = talkTo.sex == 0;

        otherNameBg.setImageResource(isAnonymous
                ? R.drawable.bg_niming
                : R.drawable.bg_ccnm);

        otherAge.setText(String.valueOf(talkTo.age));
        otherAge.setCompoundDrawablesWithIntrinsicBounds(isFemale
                ? R.drawable.icon_gril30
                : R.drawable.icon_boy30, 0, 0, 0);


        if (isAnonymous) {
            otherName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_mianju, 0, 0, 0);
            otherName.setText("匿名" + (isFemale ? "小姐姐" : "小哥哥"));
            // The tag stores the real nickname so updateFriendState can restore it later.
            // Anonymous peers keep a null tag, so their label is left as it is.
            otherName.setTag(null);
        } else {
            otherName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            otherName.setText(talkTo.nickname);
            otherName.setTag(talkTo.nickname);
        }

        // Only anonymous peers load the add-friend animation. For named peers buttonEntity stays
        // null, and the text updates in updateTickText and updateFriendState skip them.
        if (isAnonymous) {
            parser.parse("anim/button_add_friend.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NonNull SVGAVideoEntity svgaVideoEntity) {
                    SVGADynamicEntity entity = new SVGADynamicEntity();
                    // Kept in a field so later calls can replace the texts drawn in the img_50 and
                    // img_51 layers without parsing the animation again. "05:00" is only the
                    // starting text until the first tick arrives.
                    buttonEntity = entity;
                    TextPaint textPaint = new TextPaint();
                    textPaint.setColor(Color.WHITE);
                    textPaint.setTextSize(28.f);
                    entity.setDynamicText("加好友", textPaint, "img_50");
                    TextPaint textPaint2 = new TextPaint();
                    textPaint2.setColor(Color.WHITE);
                    textPaint2.setTextSize(20.f);
                    entity.setDynamicText("05:00", textPaint2, "img_51");

                    SVGADrawable drawable = new SVGADrawable(svgaVideoEntity, entity);
                    addFriendBtn.setImageDrawable(drawable);
                    addFriendBtn.startAnimation();
                }

                @Override
                public void onError() {

                }
            });


        }
    }

    /**
     * Receives a parsed animation with its notice from the giftSVGA stream. When isSender is true,
     * the label names userData, using the anonymous label for anonymous users and "TA" when
     * userData is null. Otherwise the label reports the peer's gift.
     */
    private void playSVGA(Pair<SVGAVideoEntity, GiftNotifier> gift) {
        SVGAVideoEntity svga = gift.first;
        GiftNotifier giftNotifier = gift.second;

        if (giftNotifier.isSender) {
            UserData fromUser = giftNotifier.userData;
            String senderName = fromUser != null ? (fromUser.isAnonymous ? (fromUser.sex == 0 ? "匿名小姐姐" : "匿名小哥哥") : fromUser.nickname) : "TA";
            giftNameText.setText("送给 " + senderName + " " + giftNotifier.gift.name);
        } else {
            giftNameText.setText("对方送你 " + giftNotifier.gift.name);
        }
        giftContainer.setVisibility(View.VISIBLE);

        giftAnimationPlayer.setVideoItem(svga);

        giftAnimationPlayer.setCallback(new SVGACallback() {
            @Override
            public void onPause() {
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int i, double v) {
            }

            // Hiding the container and calling giftPlayEnd together means the view model releases
            // the next gift only after this one has left the screen.
            @Override
            public void onFinished() {
                giftContainer.setVisibility(View.GONE);
                if (mViewModel != null) {
                    mViewModel.input.giftPlayEnd();
                }
            }
        });

        giftAnimationPlayer.startAnimation();
    }

    /**
     * The timer text goes to the friend tick view when that view shows and the add-friend button
     * is hidden, and into the button's img_51 layer in the reverse case. In any other mix of
     * visibility the tick is dropped.
     */
    private void updateTickText(long timeSeconds) {
        boolean isFriend = friendTickView.getVisibility() == View.VISIBLE && addFriendBtn.getVisibility() != View.VISIBLE;
        boolean mayBeFriend = friendTickView.getVisibility() != View.VISIBLE && addFriendBtn.getVisibility() == View.VISIBLE;

        if (isFriend) {
            friendTickView.setText(timeFormatter.stringForTime(timeSeconds));
        } else if (mayBeFriend) {
            if (buttonEntity != null) {
                TextPaint paint = new TextPaint();
                paint.setColor(Color.WHITE);
                paint.setTextSize(20.f);
                buttonEntity.setDynamicText(timeFormatter.stringForTime(timeSeconds), paint, "img_51");
            }
        }
    }

    /**
     * Switches between the friend layout (tick text shown, button hidden, plain name background,
     * nickname restored from the tag) and the non-friend layout. Button text changes only when the
     * animation entity exists. States other than WAITING_RESPONSE and NOT_FRIEND leave the text
     * unchanged.
     */
    private void updateFriendState(TalkViewContract.FriendState friendState) {
        if (friendState == TalkViewContract.FriendState.IS_FRIEND) {
            addFriendBtn.setVisibility(View.GONE);
            friendTickView.setVisibility(View.VISIBLE);

            otherNameBg.setImageResource(R.drawable.bg_ccnm);

            otherName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            String name = (String) otherName.getTag();
            if (name != null) {
                otherName.setText(name);
            }
        } else {
            addFriendBtn.setVisibility(View.VISIBLE);
            friendTickView.setVisibility(View.GONE);
            if (buttonEntity != null) {
                TextPaint paint = new TextPaint();
                paint.setColor(Color.WHITE);
                paint.setTextSize(28.f);

                String text = null;

                switch (friendState) {
                    case WAITING_RESPONSE:
                        text = "等待同意…";
                        break;
                    case NOT_FRIEND:
                        text = "加好友 ";
                        break;
                }

                if (text != null) {
                    buttonEntity.setDynamicText(text, paint, "img_50");
                }
            }
        }
    }

    /**
     * The current become-friend animation, kept so a repeat call or onStop can cancel it.
     */
    private AnimatorSet addFriendTrans;

    private void showWeAreFriendAnimation() {
        showBecomeFriendAnimation();
    }

    /**
     * Scales the overlay from 0.2 to 2 over 400 ms while its alpha rises to 1 in 300 ms and falls
     * back to 0.2 in the last 100 ms, so both halves end together at 400 ms. A running copy is
     * cancelled first. The view is shown at start and hidden at the end, which also fires on
     * cancel.
     */
    private void showBecomeFriendAnimation() {
        if (addFriendTrans != null) {
            addFriendTrans.cancel();
            addFriendTrans = null;
        }

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(addFriendAnimate, "scaleX", 0.2f, 2f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(addFriendAnimate, "scaleY", 0.2f, 2f);
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(scaleX, scaleY);

        scaleSet.setInterpolator(new AccelerateInterpolator());
        scaleSet.setDuration(400);

        Animator alpha = ObjectAnimator.ofFloat(addFriendAnimate, "alpha", 0.2f, 1f);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setDuration(300);

        Animator alphaDisappear = ObjectAnimator.ofFloat(addFriendAnimate, "alpha", 1f, 0.2f);
        alphaDisappear.setInterpolator(new AccelerateInterpolator());
        alphaDisappear.setDuration(100);

        AnimatorSet alphaSet = new AnimatorSet();
        alphaSet.playSequentially(alpha, alphaDisappear);

        addFriendTrans = new AnimatorSet();
        addFriendTrans.playTogether(scaleSet, alphaSet);

        addFriendTrans.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                addFriendAnimate.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                addFriendAnimate.setVisibility(View.GONE);
            }
        });

        addFriendTrans.start();
    }

    /**
     * Sets the bitmap and makes the view visible right away, so it shows even before the
     * animation's start callback.
     */
    private void showEmojiAnimation(Bitmap bitmap, EmojiView view) {
        view.setAvatarBitmap(bitmap);
        view.setVisibility(View.VISIBLE);

        showAnimationInternal(view);
    }

    /**
     * Plays one emoji cycle on the target: a 500 ms bouncing appear from 0.2 to full size, a 3000
     * ms hold, and a 250 ms shrink and fade to zero, 3750 ms in all. A cycle already running on
     * the same view is cancelled first, which hides the view until the new cycle starts.
     */
    private void showAnimationInternal(final View target) {
        final int key = target.hashCode();

        AnimatorSet set = animatorSetArray.get(key);
        if (set != null) {
            set.cancel();
            animatorSetArray.remove(key);
        }

        // 挂件出现
        AnimatorSet appearSet = new AnimatorSet();
        ObjectAnimator alphaAppear = ObjectAnimator.ofFloat(target, "alpha", 0.2f, 1f);
        ObjectAnimator scaleXAppear = ObjectAnimator.ofFloat(target, "scaleX", 0.2f, 1f);
        ObjectAnimator scaleYAppear = ObjectAnimator.ofFloat(target, "scaleY", 0.2f, 1f);
        appearSet.playTogether(alphaAppear, scaleXAppear, scaleYAppear);
        appearSet.setInterpolator(new BounceInterpolator());
        appearSet.setDuration(500);


        // 挂件展示一段时间
        ValueAnimator showTime = ValueAnimator.ofFloat(0f, 1f);
        // This value animator has no listener and changes nothing. It only serves as a delay
        // between the appear and disappear sets.
        showTime.setDuration(3000);

        // 挂件消失
        ObjectAnimator alphaDisappear = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f);
        ObjectAnimator scaleXDisappear = ObjectAnimator.ofFloat(target, "scaleX", 1f, 0f);
        ObjectAnimator scaleYDisappear = ObjectAnimator.ofFloat(target, "scaleY", 1f, 0f);
        AnimatorSet alphaSetDisappear = new AnimatorSet();
        alphaSetDisappear.setInterpolator(new AccelerateInterpolator());
        alphaSetDisappear.setDuration(250);
        alphaSetDisappear.playTogether(alphaDisappear, scaleXDisappear, scaleYDisappear);

        set = new AnimatorSet();
        set.playSequentially(appearSet, showTime, alphaSetDisappear);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (target != null) {
                    target.setVisibility(View.VISIBLE);
                }
            }

            // Cancelling hides the view at once. So a cycle cut short by a new emoji or by onStop
            // never leaves a half-scaled avatar on screen.
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                if (target != null) {
                    target.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (target != null) {
                    target.setVisibility(View.GONE);
                }
            }
        });

        // Stored before start, so a call that arrives during this cycle can find and cancel it.
        animatorSetArray.put(key, set);
        set.start();
    }

    /**
     * The tag records the last state reported by the view model. The mute click handler negates it
     * to get the next request.
     */
    private void updateRecordingButtonState(boolean isRecording) {
        muteBtn.setTag(isRecording);
        if (isRecording) {
            muteBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_bimai_pre, 0, 0);
        } else {
            muteBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_bimai, 0, 0);
        }
    }

    /**
     * Same pattern as the mute button: the tag is the source of the next requested speaker state.
     */
    private void updateSpeakerButtonState(boolean enable) {
        speakerBtn.setTag(enable);
        if (enable) {
            speakerBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ysq_pre, 0, 0);
        } else {
            speakerBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ysq, 0, 0);
        }
    }

    /**
     * Disabling also clears clickable, so taps are ignored while the view model reports the
     * speaker cannot be switched.
     */
    private void updateSpeakerButtonEnable(boolean enable) {
        speakerBtn.setEnabled(enable);
        speakerBtn.setClickable(enable);
    }

    private void requestAddFriend(String talkTo) {
        AnalyticsUtil.trackEvent("gc400");
        if (mViewModel != null) {
            mViewModel.input.addFriend(talkTo);
        }
    }

    /**
     * Does nothing without parameters or a resource id. The picker's choice is wrapped in FaceData
     * and sent only if a view model is present.
     */
    private void showChangeFacePanel(FaceParams faceParams) {
        if (faceParams == null || faceParams.resId == null) {
            return;
        }
        CallExpressionListDialog.showDialog(TalkActivity.this, faceParams.sex, faceParams.resId, faceParams.direct, (faceId, effects) -> {
            FaceData faceData = new FaceData();
            faceData.faceId = faceId;
            faceData.partDataList = effects;
            if (mViewModel != null) {
                mViewModel.input.changeFace(faceData);
            }
        });
    }

    /**
     * The peer id is read from the launch intent again, and a visible add-friend button tells the
     * dialog the peer is not a friend. A chosen gift is copied field by field into a TalkGift and
     * sent through the view model, whose giftSVGA output then plays it. A currency failure is
     * handed to DiamondLackUtils.
     */
    private void showSendGiftPanel() {
        AnalyticsUtil.trackEvent("gc399");
        final CallGiftDialogFragment giftDialogFragment = CallGiftDialogFragment.newInstance(getIntent().getStringExtra(EXTRA_TALK_TO), addFriendBtn.getVisibility() == View.VISIBLE, new CallGiftDialogFragment.GiveGiftListener() {
            @Override
            public void onGiveGiftResult(GiftResult.GiftDetail giftDetail) {
                TalkGift gift = new TalkGift();
                gift.id = giftDetail.id;
                gift.svgaPath = giftDetail.svga;
                gift.name = giftDetail.title;

                if (mViewModel != null) {
                    mViewModel.input.sendGift(gift);
                }
            }

            @Override
            public void onCurrencyNotEnough(Throwable e) {
                DiamondLackUtils.onShowDialog(TalkActivity.this, e);
            }
        });

        giftDialogFragment.show(getSupportFragmentManager(), "call_gift");
    }

    /**
     * On connect, the activity first registers mClient with the service, then marks the binding
     * usable. A failed send is only logged, which leaves the page waiting for data.
     */
    private final ServiceConnection serviceConnect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = new Messenger(service);
            try {
                Message msg = Message.obtain();
                // 注册客户端并请求通话数据
                msg.what = 257;
                msg.replyTo = mClient;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Set after the send, so the methods gated on mBoundService never run before
            // registration has been attempted.
            mBoundService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears only the connection state. mBindRequested stays set, so unbindServiceInternal
            // still releases the binding.
            mService = null;
            mBoundService = false;
        }
    };

    /**
     * Called on every onStart. With BIND_AUTO_CREATE, the bind also creates the service if it is
     * not running.
     */
    private void bindServiceInternal() {
        Intent intent = new Intent(this, TalkService.class);
        mBindRequested = bindService(intent, serviceConnect, Context.BIND_AUTO_CREATE);
    }

    /**
     * Does nothing unless bound, so it must run before the binding is released.
     */
    private void startForegroundService() {
        if (!mBoundService || mService == null) {
            return;
        }

        try {
            Message msg = Message.obtain();
            // 开启前台服务
            msg.what = 262;
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        bindServiceInternal();
    }

    /**
     * startForegroundService must come before unbindServiceInternal. Unbinding clears
     * mBoundService, after which the foreground request would be skipped. All animations are then
     * cancelled so none runs while the page is hidden.
     */
    @Override
    protected void onStop() {
        startForegroundService();
        unbindServiceInternal();

        if (mConnectBlinkAnimation != null) {
            mConnectBlinkAnimation.cancel();
            mConnectBlinkAnimation = null;
        }

        if (addFriendTrans != null) {
            addFriendTrans.cancel();
            addFriendTrans = null;
        }

        // Cancelling each emoji set hides its view through the cancel listener. The map is then
        // emptied, so a later emoji starts fresh.
        AnimatorSet animatorSet;
        for (int i = 0; i < animatorSetArray.size(); i++) {
            animatorSet = animatorSetArray.valueAt(i);
            if (animatorSet != null) {
                animatorSet.cancel();
            }
        }
        animatorSetArray.clear();
        super.onStop();
    }

    /**
     * Counterpart of startForegroundService. It is sent from initPageData when the service hands
     * over data after a new binding.
     */
    private void stopForegroundService() {
        if (!mBoundService || mService == null) {
            return;
        }

        try {
            Message msg = Message.obtain();
            // 停止前台服务
            msg.what = 263;
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * When connected, the client is deregistered with the same mClient it was registered with, and
     * only then is the binding released. All three connection flags end cleared.
     */
    private void unbindServiceInternal() {
        if (!mBoundService || mService == null) {
            // Not connected yet, or the service went away: the binding still has to be released.
            if (mBindRequested) {
                unbindService(serviceConnect);
                mBindRequested = false;
            }
            return;
        }

        try {
            Message msg = Message.obtain();
            // 注销客户端
            msg.what = 258;
            msg.replyTo = mClient;
            mService.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        unbindService(serviceConnect);
        mBindRequested = false;
        mBoundService = false;
    }

    /**
     * Starts the service with the peer, token and caller flag under the service's own extra keys,
     * plus a fixed tick duration. Starting the service, rather than only binding it, keeps it
     * alive across the unbind in onStop.
     */
    private void startServiceInternal(boolean isCaller, String talkTo, String talkToken) {
        Intent intent = new Intent(this, TalkService.class);
        intent.putExtra("extra_tick_duration", 300000);
        intent.putExtra("extra_is_caller", isCaller);
        intent.putExtra("extra_talk_to", talkTo);
        intent.putExtra("extra_room_token", talkToken);
        startService(intent);
    }

    /**
     * Deregisters and unbinds first, then stops the service, so this activity's binding does not
     * hold the service alive after stopService.
     */
    private void stopServiceInternal() {
        unbindServiceInternal();

        Intent intent = new Intent(this, TalkService.class);
        stopService(intent);
    }

    /**
     * Does not call super, so Back never closes the page directly. It opens the same hang-up
     * confirmation as the hang-up button.
     */
    @Override
    public void onBackPressed() {
        hangupCurrentCall();
    }

    /**
     * Created in a field initializer on the main thread, so it handles service replies on the main
     * looper. For code 513, obj is cast straight to TalkViewModel. Every other message goes to the
     * view model's input and is dropped while no model is set or the activity is gone.
     */
    private static class ServerCommandHandler extends Handler {
        /**
         * Weak, so the handler, which the service can reach through mClient, does not keep a
         * finished activity alive.
         */
        private final WeakReference<TalkActivity> mActivity;

        ServerCommandHandler(TalkActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // 收到服务端下发的通话数据
            if (msg.what == 513) {
                TalkActivity talkActivity = mActivity.get();
                if (talkActivity != null) {
                    talkActivity.initPageData((TalkViewModel) msg.obj);
                }
            } else {
                TalkActivity talkActivity = mActivity.get();
                if (talkActivity != null && talkActivity.mViewModel != null) {
                    talkActivity.mViewModel.input.handleServiceMessage(msg);
                }
            }
        }
    }

    /**
     * Used by the hang-up result and the error dialog. It stops the service, then closes the page.
     */
    private void quitInternal() {
        stopServiceInternal();
        finish();
    }

    /**
     * States other than the three handled here are ignored.
     */
    private void updateConnectionState(ConnectState connectState) {
        switch (connectState) {
            case CONNECTING:
                showConnectingView();
                break;
            case CONNECTED:
                dismissConnectWarningView();
                break;
            case IDLE:
                showConnectingIdleView();
                break;
        }
    }

    /**
     * A blink that is already running is left alone, so repeated CONNECTING states do not restart
     * it.
     */
    private void showConnectingView() {
        if (mConnectBlinkAnimation != null && mConnectBlinkAnimation.isRunning()) {
            return;
        }

        showBlinkingConnectText();
    }

    /**
     * Fades out only when the text is visible, so repeated CONNECTED states do nothing.
     */
    private void dismissConnectWarningView() {
        if (connectState.getVisibility() == View.VISIBLE) {
            dismissConnectTextAnim();
        }
    }

    /**
     * Shows the waiting text only when it is hidden, so repeated IDLE states do not replay the
     * fade.
     */
    private void showConnectingIdleView() {
        if (connectState.getVisibility() != View.VISIBLE) {
            showConnectTextAnim();
        }
    }

    /**
     * A running blink is stopped and the alpha set to 0, so the fade-in starts from invisible. The
     * start listener makes the view visible as the fade begins.
     */
    private void showConnectTextAnim() {
        if (mConnectBlinkAnimation != null && mConnectBlinkAnimation.isRunning()) {
            mConnectBlinkAnimation.cancel();
            connectState.setAlpha(0);
        }

        connectState.setText("等待连接…");

        ObjectAnimator alpha = ObjectAnimator.ofFloat(connectState, "alpha", 0f, 1f);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (TalkActivity.this.connectState != null) {
                    TalkActivity.this.connectState.setVisibility(View.VISIBLE);
                }
            }
        });
        alpha.setInterpolator(new AccelerateInterpolator());
        alpha.setDuration(300);
        alpha.start();
    }

    /**
     * Alpha is set to 1 after the blink stops, so the fade-out starts fully visible. The view is
     * shown during the fade and removed at its end.
     */
    private void dismissConnectTextAnim() {
        if (mConnectBlinkAnimation != null && mConnectBlinkAnimation.isRunning()) {
            mConnectBlinkAnimation.cancel();
            connectState.setAlpha(1);
        }

        ObjectAnimator alpha = ObjectAnimator.ofFloat(connectState, "alpha", 1f, 0f);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (TalkActivity.this.connectState != null) {
                    TalkActivity.this.connectState.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (TalkActivity.this.connectState != null) {
                    TalkActivity.this.connectState.setVisibility(View.GONE);
                }
            }
        });
        alpha.setInterpolator(new AccelerateInterpolator());
        alpha.setDuration(300);
        alpha.start();
    }

    /**
     * Reuses one animator while it exists. It loops forever between alpha 0.75 and 1, reversing
     * every 800 ms, until a fade or onStop cancels it.
     */
    private void showBlinkingConnectText() {
        connectState.setText("正在连接…");

        if (mConnectBlinkAnimation == null) {
            mConnectBlinkAnimation = ObjectAnimator.ofFloat(connectState, "alpha", 0.75f, 1f);
        }
        if (mConnectBlinkAnimation.isRunning()) {
            mConnectBlinkAnimation.cancel();
        }
        mConnectBlinkAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (TalkActivity.this.connectState != null) {
                    TalkActivity.this.connectState.setVisibility(View.VISIBLE);
                }
            }
        });
        mConnectBlinkAnimation.setRepeatCount(ValueAnimator.INFINITE);
        mConnectBlinkAnimation.setRepeatMode(ValueAnimator.REVERSE);
        mConnectBlinkAnimation.setDuration(800);
        mConnectBlinkAnimation.start();
    }

    /**
     * EventBus is released only here, so force-close events still arrive while the page is
     * stopped.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Posting ForceCloseEvent closes the call screen from elsewhere. The service is stopped and
     * the page closed, as in quitInternal.
     */
    @Subscribe
    public void onForceCloseEvent(ForceCloseEvent event) {
        stopServiceInternal();
        finish();
    }

    /**
     * Wraps the callback-based parser in an Observable that emits one entity and completes, or
     * fails when parsing reports an error. Each call builds its own parser, independent of the
     * field parser.
     */
    private Observable<SVGAVideoEntity> parseSVGA(String path) {
        return Observable.create(emitter -> {
            SVGAParser parser = new SVGAParser(TalkActivity.this);
            // A malformed path makes new URL throw inside create, which RxJava turns into onError.
            // So it takes the same failure path as a parse error.
            parser.parse(new URL(path), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NonNull SVGAVideoEntity svgaVideoEntity) {
                    emitter.onNext(svgaVideoEntity);
                    emitter.onComplete();
                }

                @Override
                public void onError() {
                    emitter.onError(new Exception("解析SVGA动画失败"));
                }
            });
        });
    }

    /**
     * Fixed page identifier, returned as is to BaseActivity.
     */
    @Override
    public String getPageName() {
        return "2fxkllm";
    }
}
