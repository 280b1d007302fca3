/*
 * Runs the waiting screen for a voice call, either an anonymous match or a call to a friend, while
 * MatchingService does the actual waiting and timing. The activity starts the service with the
 * match parameters, binds to it in onStart and talks to it only through Messenger messages. On
 * connect it registers mClient, and the service's replies arrive in ServerCommandHandler, which
 * turns them into UI updates, the error screen or the success path. Back, success, a rejected
 * retry or a MatchEndEvent all leave through stopServiceInternal, which unbinds, stops the
 * service, runs an optional callback and finishes. The microphone permission gates starting the
 * service, and the floating-window permission gates shrinking and opening recommended works.
 */
package com.evneren.gugu.module.live.matching;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.linchaolong.android.floatingpermissioncompat.FloatingPermissionCompat;
import com.linchaolong.android.floatingpermissioncompat.Utils;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.talk.MatchWorkInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.live.ExistConfirmDialog;
import com.evneren.gugu.module.live.matching.event.MatchEndEvent;
import com.evneren.gugu.module.live.matching.models.MatchResult;
import com.evneren.gugu.module.live.talk.TalkActivity;
import com.evneren.gugu.module.live.view.MatchingRecommendWorks;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.square.discover.expansion.TagManagementActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fields split into view references, match parameters read once from the intent in onCreate, and
 * binding state (mService, mBoundService, mBindRequested) that every send to the service checks
 * first.
 */
public class MatchingActivity extends BaseActivity {
    // 匿名连麦
    public static final int TYPE_ANONYMOUS = 0;
    // 好友连麦
    public static final int TYPE_FRIEND = 1;

    /**
     * Intent extra keys: the open factories write them and onCreate reads them back. For friend
     * calls all three string extras must be non-empty, or onCreate finishes at once.
     */
    public static final String EXTRA_MATCH_TYPE = "EXTRA_MATCH_TYPE";
    public static final String EXTRA_TALK_TO = "EXTRA_TALK_TO";
    public static final String EXTRA_CALLER_ROOM_TOKEN = "EXTRA_CALLER_ROOM_TOKEN";
    public static final String EXTRA_RECEIVER_ROOM_TOKEN = "EXTRA_RECEIVER_ROOM_TOKEN";
    public static final String EXTRA_MATCH_SEX = "EXTRA_MATCH_SEX";

    /**
     * Matched in onRequestPermissionsResult to tell the microphone request apart from any other
     * request result.
     */
    private static final int REQUEST_PERMISSION_AUDIO = 13;

    /**
     * Receives the messages sent to mClient. The no-argument Handler constructor uses the looper
     * of the thread that builds the activity's fields, so handling runs on the main thread. The
     * activity is held only weakly, so a queued message cannot keep a finished activity alive, and
     * every case drops the message when the activity is gone.
     */
    private static class ServerCommandHandler extends Handler {
        private final WeakReference<MatchingActivity> mActivity;

        ServerCommandHandler(MatchingActivity activity) {
            super();
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Dispatches on msg.what. Codes 768 and 769 share the tick handler and carry a count in
         * arg1. 771 stops the animation before stopping the service, and 788 carries a MatchResult
         * in obj. Any other code falls to the default Handler behaviour.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 517:
                    //  结束页面
                {
                    MatchingActivity activity = mActivity.get();
                    if (activity != null) {
                        activity.finish();
                    }
                }
                break;
                case 513:
                    //  停掉前台服务
                {
                    MatchingActivity activity = mActivity.get();
                    if (activity != null) {
                        activity.stopForegroundService();
                    }
                }
                break;
                case 768:
                case 769:
                    //  服务计时，用于更新UI显示
                {
                    MatchingActivity activity = mActivity.get();
                    if (activity != null) {
                        activity.tickUpdate(msg.arg1);
                    }
                }
                break;
                case 770:
                    //  服务计时结束（未匹配成功）
                {
                    MatchingActivity activity = mActivity.get();
                    if (activity != null) {
                        activity.tickStop();
                    }
                }
                break;
                case 771:
                    //  最后一次计时，停止服务
                {
                    MatchingActivity activity = mActivity.get();
                    if (activity != null) {
                        activity.stopLoadingAnim();
                        // Null means no follow-up action. stopServiceInternal still unbinds, stops
                        // the service and finishes; for anonymous matches it does so only after
                        // the cancel request completes.
                        activity.stopServiceInternal(null);
                    }
                }
                break;
                case 788:
                    //  匹配成功
                {
                    MatchingActivity activity = mActivity.get();
                    if (activity != null) {
                        // The cast relies on the sender putting a MatchResult in obj for this
                        // code; onMatchSuccess ignores it for friend calls.
                        activity.onMatchSuccess((MatchResult) msg.obj);
                    }
                }
                break;
                case 789:
                    //  好友连麦 - 发起好友连麦失败
                {
                    MatchingActivity activity = mActivity.get();
                    if (activity != null) {
                        activity.requestTalkError();
                    }
                }
                break;
                case 787:
                    //  好友连麦 - 好友拒绝连麦
                {
                    MatchingActivity activity = mActivity.get();
                    if (activity != null) {
                        activity.rejectTalk();
                    }
                }
                break;
                case 786:
                    //  好友连麦 - 好友接受连麦
                {
                    MatchingActivity activity = mActivity.get();
                    if (activity != null) {
                        activity.confirmTalk();
                    }
                }
                break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Passed as replyTo in both the register (257) and unregister (258) messages, so the service
     * always sees the same client. Created once per activity instance.
     */
    private final Messenger mClient = new Messenger(new ServerCommandHandler(this));
    @SuppressWarnings("FieldCanBeLocal")
    private final ServiceConnection serviceConnect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mService = new Messenger(iBinder);
            try {
                Message msg = Message.obtain();
                // 向服务注册客户端
                msg.what = 257;
                msg.replyTo = mClient;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mBoundService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Runs only when the connection drops unexpectedly. Clearing both fields turns later
            // sends into no-ops until the next bind.
            mService = null;
            mBoundService = false;
        }
    };

    private ImageActionTitleBar titleBar;
    private SVGAImageView loadingAnimView;
    private TextView errorText;
    private Button failedBtn;
    private MatchingRecommendWorks recommendWorksView;
    private View recommandTitle;
    private View addTagBtn;
    private MatchingTipsFlipper matchingTipsFlipper;

    private int mMatchType;
    private String mTalkTo;
    private String mCallerRoomToken;
    private String mReceiverRoomToken;
    private int mMatchSex;
    /**
     * Set from the matching-info reply (isFillUpInt equal to 1). tickStop reads it to choose the
     * failure text and whether to offer the tag button. It stays false if that reply fails or has
     * not arrived.
     */
    private boolean mTagIsFull;

    @Nullable
    private Messenger mService = null;
    /**
     * mBoundService means the connection callback has run. mBindRequested means bindService
     * returned true, so unbindService is still owed even if the connection never came up.
     */
    private boolean mBoundService = false;
    private boolean mBindRequested = false;

    /**
     * Older entry point: it skips the call-state and live-room checks and sets no sex, so onCreate
     * falls back to 2.
     */
    @Deprecated
    public static void openForAnonymous(ContextProxy proxy) {
        Intent intent = new Intent(proxy.getContext(), MatchingActivity.class);
        intent.putExtra(EXTRA_MATCH_TYPE, TYPE_ANONYMOUS);
        proxy.startActivity(intent);
    }

    /**
     * Refuses to open while a call is in progress (call state other than -1) or while the user is
     * in a live room. In both cases it shows a toast and starts nothing.
     */
    public static void openForAnonymous(ContextProxy proxy, int sex) {
        if (SettingsManagement.user().getCallState() != -1) {
            ToastUtils.show("正在连麦中（找不到悬浮窗？退出应用重进可以解决哦~）");
            return;
        }

        if (SettingsManagement.user().isOnLivingStream()) {
            ToastUtils.show("你仍在直播间里哦，退出后再尝试吧~");
            return;
        }

        Intent intent = new Intent(proxy.getContext(), MatchingActivity.class);
        intent.putExtra(EXTRA_MATCH_TYPE, TYPE_ANONYMOUS);
        intent.putExtra(EXTRA_MATCH_SEX, sex);
        proxy.startActivity(intent);
    }

    /**
     * Same two guards as the anonymous entry. The three strings are passed on unchecked, and
     * onCreate rejects the launch if any of them is empty.
     */
    public static void openForFriend(ContextProxy proxy, String talkTo,
                                     String callerRoomToken, String receiverRoomToken) {
        if (SettingsManagement.user().getCallState() != -1) {
            ToastUtils.show("正在连麦中（找不到悬浮窗？退出应用重进可以解决哦~）");
            return;
        }

        if (SettingsManagement.user().isOnLivingStream()) {
            ToastUtils.show("你仍在直播间里哦，退出后再尝试吧~");
            return;
        }

        Intent intent = new Intent(proxy.getContext(), MatchingActivity.class);
        intent.putExtra(EXTRA_MATCH_TYPE, TYPE_FRIEND);
        intent.putExtra(EXTRA_TALK_TO, talkTo);
        intent.putExtra(EXTRA_CALLER_ROOM_TOKEN, callerRoomToken);
        intent.putExtra(EXTRA_RECEIVER_ROOM_TOKEN, receiverRoomToken);
        proxy.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_matching);
        StatusBarUtil.appOverlayStatusBar(this, true, false);

        // The guard avoids registering twice, which EventBus rejects with an exception. It pairs
        // with the unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A missing type defaults to anonymous, and a missing sex to 2.
        mMatchType = getIntent().getIntExtra(EXTRA_MATCH_TYPE, TYPE_ANONYMOUS);
        mTalkTo = getIntent().getStringExtra(EXTRA_TALK_TO);
        mCallerRoomToken = getIntent().getStringExtra(EXTRA_CALLER_ROOM_TOKEN);
        mReceiverRoomToken = getIntent().getStringExtra(EXTRA_RECEIVER_ROOM_TOKEN);
        mMatchSex = getIntent().getIntExtra(EXTRA_MATCH_SEX, 2);
        // Example: a friend launch with talkTo set but an empty receiver token shows the toast and
        // finishes before any view is looked up. Later code can therefore rely on all three
        // strings being present for friend calls.
        if (mMatchType == TYPE_FRIEND &&
                (TextUtils.isEmpty(mTalkTo) || TextUtils.isEmpty(mCallerRoomToken) || TextUtils.isEmpty(mReceiverRoomToken))
                ) {
            ToastUtils.show("好友匹配数据异常");
            finish();
            return;
        }

        titleBar = ((ImageActionTitleBar) findViewById(R.id.title_bar));
        titleBar.setOnBackClickListener(v -> onBackPressed());
        // The shrink button moves the call into a floating window. showMatchError removes it and
        // startMatchingInternal adds it back.
        titleBar.addImageButton(R.drawable.icon_suoxiao_44, this::zoomOut);
        errorText = findViewById(R.id.error_text);
        failedBtn = findViewById(R.id.failed_btn);
        failedBtn.setOnClickListener(v -> {
            AnalyticsUtil.trackEvent("gc392");
            // Retry sends a restart to the already-running service instead of starting a new one.
            startMatchingInternal();
        });
        loadingAnimView = findViewById(R.id.imageView8);
        recommandTitle = findViewById(R.id.recomman_title);
        addTagBtn = findViewById(R.id.btn_add_tags);
        addTagBtn.setOnClickListener(v -> {
            TagManagementActivity.open(new ContextProxy(this));
        });
        matchingTipsFlipper = findViewById(R.id.tips_flipper);
        recommendWorksView = findViewById(R.id.recommend_view);
        recommendWorksView.setOnWorkClickListener(this::enterWorkPage);

        // Both modes start with the error text, retry button and tag button hidden. Only anonymous
        // mode shows the recommended works and their title.
        addTagBtn.setVisibility(View.GONE);
        if (mMatchType == TYPE_ANONYMOUS) {
            titleBar.setTitle("匿名连麦");
            recommandTitle.setVisibility(View.VISIBLE);
            recommendWorksView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
            failedBtn.setVisibility(View.GONE);
        } else {
            titleBar.setTitle("好友连麦");
            recommandTitle.setVisibility(View.GONE);
            recommendWorksView.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            failedBtn.setVisibility(View.GONE);
        }

        // Starting the service, loading data and starting the animation all wait for the
        // microphone permission. If it is missing, onRequestPermissionsResult runs them later.
        // Binding happens in onStart either way.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {    //没有录音权限
            requestAudioPermission();
        } else {
            startServiceInternal();
            initData();
            startLoadingAnim();
        }
    }

    /**
     * When the system says a rationale is due, a non-cancelable dialog explains first, and
     * declining finishes the screen. Otherwise the system prompt appears directly.
     */
    private void requestAudioPermission() {
        String[] permission = {Manifest.permission.RECORD_AUDIO};
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission[0])) {
            new CommandDialog.Builder(this)
                    .setMessage("连麦需要您的麦克风权限")
                    .setPositiveButton("好", (dialog, which) -> {
                        dialog.dismiss();

                        ActivityCompat.requestPermissions(this, permission, REQUEST_PERMISSION_AUDIO);
                    }).setNegativeButton("算了，不连麦了", (dialog, which) -> {
                dialog.dismiss();

                finish();
            }).setCancelable(false)
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, permission, REQUEST_PERMISSION_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // On grant the service is started and the data and loading animation are set up, as in
        // onCreate. A denial leaves the screen as it is.
        if (requestCode == REQUEST_PERMISSION_AUDIO) {
            // grantResults can be empty when the request is interrupted, which the length check
            // covers.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {    //通过麦克风权限申请
                startServiceInternal();
                initData();
                startLoadingAnim();
            }
        }
    }

    /**
     * Fetches the tips, recommended works and tag flag, passing 2 for anonymous and 1 for friend
     * calls. Results are applied on the main thread because they touch views. A failure only shows
     * a toast, leaving tips and works empty and mTagIsFull false.
     */
    @SuppressLint("CheckResult")
    private void initData() {
        RepositoryProvider.providerTalkApi()
                .getMatchingInfo(mMatchType == TYPE_ANONYMOUS ? 2 : 1)
                .compose(bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(talkMatchEnvelope -> {
                    matchingTipsFlipper.setFlipperData(talkMatchEnvelope.messages);
                    recommendWorksView.setData(talkMatchEnvelope.works);
                    mTagIsFull = talkMatchEnvelope.isFillUpInt == 1;
                }, throwable -> ToastUtils.show(ExceptionUtils.getDescription(throwable)));
    }

    /**
     * Returns early while an animation is already running, so a retry does not parse the asset
     * again. The drawable is set and started only in onComplete, and a parse error leaves the view
     * unchanged.
     */
    private void startLoadingAnim() {
        if (loadingAnimView.isAnimating()) {
            return;
        }

        SVGAParser svgaParser = new SVGAParser(this);
        svgaParser.parse("anim/match_loading.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(@NonNull SVGAVideoEntity svgaVideoEntity) {
                SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                loadingAnimView.setImageDrawable(drawable);
                loadingAnimView.startAnimation();
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Does nothing when no animation is running, so the 771 path and showMatchError can both call
     * it.
     */
    private void stopLoadingAnim() {
        if (loadingAnimView.isAnimating()) {
            loadingAnimView.stopAnimation();
        }
    }

    /**
     * Does nothing unless connected, because the restart code 259 must reach the running service.
     * It undoes showMatchError's view changes, restoring the shrink button, tips and the per-mode
     * recommendation views, before asking the service to restart.
     */
    private void startMatchingInternal() {
        if (mBoundService && mService != null) {
            startLoadingAnim();
            titleBar.addImageButton(R.drawable.icon_suoxiao_44, this::zoomOut);
            addTagBtn.setVisibility(View.GONE);
            failedBtn.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            matchingTipsFlipper.setVisibility(View.VISIBLE);
            if (mMatchType == TYPE_ANONYMOUS) {
                recommandTitle.setVisibility(View.VISIBLE);
                recommendWorksView.setVisibility(View.VISIBLE);
            } else {
                recommandTitle.setVisibility(View.GONE);
                recommendWorksView.setVisibility(View.GONE);
            }

            try {
                Message msg = Message.obtain();
                // 重新开始匹配
                msg.what = 259;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the service rather than binding it, with a tick duration of 1000 * 60 * 5 = 300000 ms
     * (5 minutes) plus the match parameters. A started service keeps running after unbinding,
     * which is why every exit calls stopService explicitly.
     */
    public void startServiceInternal() {
        Intent serviceIntent = new Intent(this, MatchingService.class);
        serviceIntent.putExtra("extra_tick_duration", 1000 * 60 * 5);
        serviceIntent.putExtra("extra_match_type", mMatchType);
        serviceIntent.putExtra("extra_match_sex", mMatchSex);
        serviceIntent.putExtra("extra_talk_to", mTalkTo);
        serviceIntent.putExtra("extra_talk_room_token_caller", mCallerRoomToken);
        serviceIntent.putExtra("extra_talk_room_token_receiver", mReceiverRoomToken);
        startService(serviceIntent);
    }

    /**
     * Only anonymous matches react here; friend calls succeed through confirmTalk. Matching is
     * cancelled and the service stopped first, then the callback opens the talk screen with the
     * partner and room token from the result.
     */
    private void onMatchSuccess(MatchResult matchResult) {
        if (mMatchType == TYPE_ANONYMOUS) {
            stopServiceInternal((unused) -> {
                AnalyticsUtil.trackEvent("gc441");
                TalkActivity.open(new ContextProxy(MatchingActivity.this), true,
                        matchResult.talkTo, matchResult.roomToken);
            });
        }
    }

    /**
     * Binding in onStart and unbinding in onStop keeps the client registered only while the screen
     * is visible. The started service keeps running between them.
     */
    @Override
    protected void onStart() {
        super.onStart();
        bindServiceInternal();
    }

    /**
     * Unless the error screen is showing, the service is asked to go foreground. This must happen
     * before unbinding, because afterwards there is no Messenger to send with. errorText's
     * visibility serves as the error-state flag here and in onBackPressed.
     */
    @Override
    protected void onStop() {
        //是否正在显示错误页面
        boolean isErrorShowing = errorText.getVisibility() == View.VISIBLE;
        if (!isErrorShowing) {    //没有显示错误页面，启动前台服务
            startForegroundService();
        }

        unbindServiceInternal();

        super.onStop();
    }

    /**
     * Sends 262 only while connected. If the connection is not up yet, for example when the screen
     * stops right after starting, the request is skipped without notice.
     */
    private void startForegroundService() {
        if (mBoundService && mService != null) {
            try {
                Message msg = Message.obtain();
                // 启动前台服务
                msg.what = 262;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mBindRequested records whether bindService succeeded, so unbindServiceInternal calls
     * unbindService only for a binding that exists.
     */
    private void bindServiceInternal() {
        mBindRequested = bindService(new Intent(this, MatchingService.class),
                serviceConnect,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Order matters: unregister message 258 goes out with the same mClient while mService is still
     * usable, and only then is the binding released. Both onStop and stopServiceInternal call
     * this, and on a second call the cleared flags make it do nothing.
     */
    public void unbindServiceInternal() {
        if (mBoundService && mService != null) {
            try {
                Message msg = Message.obtain();
                // 向服务注销客户端
                msg.what = 258;
                msg.replyTo = mClient;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        if (mBindRequested) {
            unbindService(serviceConnect);
            mBindRequested = false;
        }
        mBoundService = false;
    }

    /**
     * Triggered by code 513 from the service. Like every send here, it needs a live connection and
     * otherwise does nothing.
     */
    private void stopForegroundService() {
        if (mBoundService && mService != null) {
            try {
                Message msg = Message.obtain();
                // 停止前台服务
                msg.what = 263;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void tickUpdate(int seconds) {
        failedBtn.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
    }

    /**
     * Like zoomOut, this requires the floating-window permission and shows the permission dialog
     * without it. info.type picks the screen: 3 comic serials, 4 the comic reader, 21 movie
     * serials, 13 and 14 drama details, 22 a single movie. Any other type does nothing.
     */
    private void enterWorkPage(MatchWorkInfo info) {
        if (FloatingPermissionCompat.get().check(this)) {
            AnalyticsUtil.trackEvent("gc393");
            switch (info.type) {
                case 3: {
                    ComicSerialsActivity.read(this, info.id);
                }
                break;
                case 4:
                    ReadComicUtil.open(new ContextProxy(this), info.id);
                    break;
                case 21: {
                    MoviePresenter.readMovieSerials(new ContextProxy(this), info.id);
                }
                break;
                case 14:
                case 13: {
                    DramaSerialsActivity.openDetail(new ContextProxy(this), info.id);
                }
                break;
                case 22: {
                    MoviePresenter.readMovieSingle(getContextProxy(), info.id);
                }
                break;
            }
        } else {
            showNoPermissionDialog();
        }
    }

    /**
     * Runs when the service's timer ends without a match. For anonymous calls with tags not yet
     * full, the tag button is shown after showMatchError, since that method hides it.
     */
    private void tickStop() {
        if (mMatchType == TYPE_FRIEND) { //好友连麦
            showMatchError("未接通，可能没空呢TAT");
        } else if (mMatchType == TYPE_ANONYMOUS) {    //匿名连麦匹配失败
            if (!mTagIsFull) {
                showMatchError("匹配失败TAT，丰富标签能增加匹配概率哦");
                addTagBtn.setVisibility(View.VISIBLE);
            } else {
                showMatchError("匹配失败，触触尽力了呢TAT");
            }
        }
    }

    /**
     * On acceptance the service is unbound and stopped, then the callback opens TalkActivity with
     * the friend and the caller room token before the screen finishes. Friend calls make no
     * network request here, so this happens synchronously.
     */
    private void confirmTalk() {
        if (mMatchType == TYPE_FRIEND) { //好友连麦
            stopServiceInternal((unused) -> TalkActivity.open(new ContextProxy(MatchingActivity.this),
                    true, mTalkTo, mCallerRoomToken));
        }
    }

    /**
     * Friend-only failure path, as is requestTalkError below. Both end on the shared error screen,
     * whose retry button resends 259.
     */
    private void rejectTalk() {
        if (mMatchType == TYPE_FRIEND) {
            showMatchError("对方拒绝连麦，可能现在不太方便呢TAT");
        }
    }

    private void requestTalkError() {
        if (mMatchType == TYPE_FRIEND) {
            showMatchError("请求连麦失败，再试一次吧");
        }
    }

    /**
     * Puts the screen into its error state: the animation is replaced by the failure image, the
     * shrink button is removed, tips and works are hidden, and the text and retry button are
     * shown. Setting errorText visible also switches onStop and onBackPressed into their error
     * behaviour.
     */
    private void showMatchError(String msg) {
        stopLoadingAnim();
        loadingAnimView.setImageResource(R.drawable.pic_match_failed);
        titleBar.removeImageButton(R.drawable.icon_suoxiao_44);
        matchingTipsFlipper.setVisibility(View.GONE);
        recommandTitle.setVisibility(View.GONE);
        recommendWorksView.setVisibility(View.GONE);
        addTagBtn.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(msg);
        failedBtn.setVisibility(View.VISIBLE);
        failedBtn.setText("再试一次");
    }

    /**
     * Shrinking needs the floating-window permission; without it the dialog explains and offers to
     * open the settings.
     */
    private void zoomOut(View v) {
        if (FloatingPermissionCompat.get().check(this)) {
            zoomOutInternal();
        } else {
            showNoPermissionDialog();
        }
    }

    private void showNoPermissionDialog() {
        new CommandDialog.Builder(this)
                .setTitle("悬浮窗权限未开启")
                .setMessage("你的手机没有授权" + getString(R.string.app_name) + "获得悬浮窗权限，匹配将无法正常在后台使用")
                .setPositiveButton("开启", (dialog, which) -> {
                    dialog.dismiss();

                    // Meizu devices always go to the app-details settings page, even when the
                    // library reports support.
                    if (FloatingPermissionCompat.get().isSupported() && !Utils.isMeizu()) {
                        //这里弹出授权弹框
                        FloatingPermissionCompat.get().apply(MatchingActivity.this);
                    } else {
                        //设备不支持时跳转到应用详情设置页
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Sends 261 only while connected. The activity itself is not finished here.
     */
    private void zoomOutInternal() {
        if (mBoundService && mService != null) {
            try {
                Message msg = Message.obtain();
                // 缩小为悬浮窗
                msg.what = 261;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Single exit path for the screen. For anonymous matches, onErrorReturnItem(false) followed by
     * ignoreElements turns a failed cancel into normal completion, so a network error still
     * unbinds, stops the service, runs the callback and finishes. Friend calls do the same steps
     * at once and print any exception. An unknown type is only reported to the crash reporter, and
     * the screen stays open.
     */
    private void stopServiceInternal(@Nullable Consumer<Void> onStopService) {
        if (mMatchType == TYPE_ANONYMOUS) {
            RepositoryProvider.providerTalkApi().cancelMatching()
                    .compose(bindLoadingAndLife(null, true))
                    .onErrorReturnItem(false)
                    .ignoreElements()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> {
                        unbindServiceInternal();
                        stopService(new Intent(MatchingActivity.this, MatchingService.class));
                        if (onStopService != null) {
                            // The callback runs before finish, so it can still use this activity
                            // as the context for opening the next screen.
                            onStopService.accept(null);
                        }

                        finish();
                    });
        } else if (mMatchType == TYPE_FRIEND) {
            try {
                unbindServiceInternal();
                stopService(new Intent(MatchingActivity.this, MatchingService.class));
                if (onStopService != null) {
                    onStopService.accept(null);
                }

                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            CrashReport.postCatchedException(new IllegalStateException("Unknown match type -> " + mMatchType));
        }
    }

    /**
     * On the error screen nothing is pending, so back leaves immediately. While matching, a dialog
     * asks first, and only its leave button stops the service; the other button keeps waiting.
     */
    @Override
    public void onBackPressed() {
        //是否正在显示错误页面
        boolean isErrorShowing = errorText.getVisibility() == View.VISIBLE;

        if (isErrorShowing) {
            stopServiceInternal(null);
        } else {
            new ExistConfirmDialog
                    .Builder(this)
                    .setMessage("真的要离开我吗？")
                    .setLeftButton("狠心离开", (dialog, which) -> {
                        dialog.dismiss();

                        stopServiceInternal(null);
                    })
                    .setRightButton("继续等待", (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    /**
     * loadingAnimView is null when onCreate finished early on bad friend data, hence the null
     * check.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (loadingAnimView != null) {
            loadingAnimView.stopAnimation();
        }

        super.onDestroy();
    }

    /**
     * Lets other parts of the app close this screen through EventBus. It takes the same exit path
     * as leaving by hand, including the server-side cancel for anonymous matches.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onMatchEndEvent(MatchEndEvent event) {
        stopServiceInternal(unused -> finish());
    }
}
