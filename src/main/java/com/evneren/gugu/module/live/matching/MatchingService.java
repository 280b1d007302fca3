/*
 * Runs a countdown for either a random match or a direct talk request, relays its ticks and
 * outcomes to bound clients as Messenger messages, and shows a floating window that can reopen
 * MatchingActivity. onCreate registers for EventBus, logs into the IM platform and then listens
 * for IM messages, and watches phone state. onStartCommand reads the extras once and starts the
 * timer. On later ticks the timer sends the talk request or enters server matching. Replies,
 * rejections, errors, timer completion, incoming calls and logout each stop the timer and notify
 * clients. Reject and error codes are stored so that clients which connect later receive them
 * again, and they block any restart until a client sends 259.
 */
package com.evneren.gugu.module.live.matching;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageService;
import com.evneren.gugu.data.component.im.gobelieve.GBContactService;
import com.evneren.gugu.data.component.im.gobelieve.GBIMPlatform;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessage;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageNotifySysBody;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageTalkSysBody;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.FloatView;
import com.evneren.gugu.module.live.matching.event.MatchEndEvent;
import com.evneren.gugu.module.live.matching.models.MatchResult;
import com.evneren.gugu.module.live.service.FloatWindowService;
import com.evneren.gugu.module.live.talk.PhoneStateReceiver;
import com.evneren.gugu.modules.im.GBUtil;
import com.evneren.gugu.modules.welcome.event.LogoutEvent;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MatchingService extends FloatWindowService implements IMMessageService.OnGlobalReceiveMessageListener {
    public static final String EXTRA_TICK_DURATION = "extra_tick_duration";
    public static final String EXTRA_MATCH_TYPE = "extra_match_type";
    public static final String EXTRA_TALK_TO = "extra_talk_to";
    public static final String EXTRA_TALK_ROOM_TOKEN_CALLER = "extra_talk_room_token_caller";
    public static final String EXTRA_TALK_ROOM_TOKEN_RECEIVER = "extra_talk_room_token_receiver";
    public static final String EXTRA_MATCH_SEX = "extra_match_sex";

    /**
     * True between a timer start and its cancel or finish; it stops a second start and makes
     * stopMatchingLogic act only on a running timer.
     */
    private boolean mTickerIsRunning = false;
    private CountDownTimer mCountDownTimer;
    /**
     * Set the first time message 768 is sent to clients; cleared by stop and finish so that a
     * later connection sends 768 again.
     */
    private boolean mTickerIsStart = false;
    // 一旦结束，就不会再做立即开始，需要外部来命令其开始
    private boolean mTickerComplete = false;
    /**
     * 0 selects the server matching path and 1 the direct request to mTalkTo, as the branches
     * below check.
     */
    private int mMatchType;
    private String mTalkTo;
    private String mCallerRoomToken;
    private String mReceiverRoomToken;
    private int mMatchSex = 2;
    /**
     * Creation time in seconds; type-1 replies stamped earlier than this are ignored in
     * onGlobalReceiveMessage.
     */
    private long mCurrentTimestamp;
    private GBIMPlatform gbimPlatform;
    private PhoneStateReceiver phoneStateReceiver;
    /**
     * Counts onTick calls since the last start and is reset on start, stop, finish and forceEnd;
     * the third and fourth ticks trigger network actions.
     */
    private int tickTimes = 0;
    /**
     * The what-code of the last reject (787) or request error (789); while non-zero, only a forced
     * start can run the timer.
     */
    private int lastInterruptCommand = 0;
    /**
     * Stops repeated float-view clicks from starting the activity more than once; it is reset when
     * the float window is dismissed.
     */
    private boolean clickIsProcess = false;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    @Override
    public void onCreate() {
        super.onCreate();

        mCurrentTimestamp = now();
        EventBus.getDefault().register(this);
        // The call state is set to 1 here and to -1 in onDestroy and on logout.
        SettingsManagement.user().setCallState(1);

        gbimPlatform = GBUtil.checkGBPlatform();

        // The IM listener is added only after login emits; a login error is only logged, and then
        // no IM replies reach this service.
        compositeDisposable.add(gbimPlatform.login(SettingsManagement.getUserId())
                .subscribe(result -> gbimPlatform.getIMMessageService().addGlobalReceiveMessageListener(this), LogUtils::e));

        startTelephonyListener();
    }

    private void startTelephonyListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        if (phoneStateReceiver == null) {
            phoneStateReceiver = new PhoneStateReceiver();
        }
        phoneStateReceiver.setTelePhonyWorkListener(new PhoneStateReceiver.TelPhoneStateListener() {
            @Override
            public void callStateIdle() {

            }

            @Override
            public void callStateOffHook() {

            }

            @Override
            public void callStateRinging() {
                // An incoming ring or an outgoing dial ends matching at once through forceEnd.
                forceEnd();
            }

            @Override
            public void callStateDialing() {
                forceEnd();
            }
        });
        registerReceiver(phoneStateReceiver, filter);
    }

    private void stopTelephonyListener() {
        if (phoneStateReceiver != null) {
            // The receiver is nulled after it is unregistered, so a second call skips
            // unregisterReceiver, which throws for a receiver that is not registered.
            phoneStateReceiver.setTelePhonyWorkListener(null);
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Extras are read only while no timer exists, so later start commands keep the first type,
        // partner and tokens; the duration defaults to 300000 ms (5 minutes).
        if (mCountDownTimer == null && intent != null) {
            //计时总时长 单位MS
            final int millisInFuture = intent.getIntExtra(EXTRA_TICK_DURATION, 300000);
            mMatchType = intent.getIntExtra(EXTRA_MATCH_TYPE, 0);
            mTalkTo = intent.getStringExtra(EXTRA_TALK_TO);
            mCallerRoomToken = intent.getStringExtra(EXTRA_TALK_ROOM_TOKEN_CALLER);
            mReceiverRoomToken = intent.getStringExtra(EXTRA_TALK_ROOM_TOKEN_RECEIVER);
            mMatchSex = intent.getIntExtra(EXTRA_MATCH_SEX, 2);
            mCountDownTimer = new MyCountDownTimer(millisInFuture, this);
        }
        // Every start command tries to start the timer; this does nothing if the timer is running,
        // complete or interrupted.
        startMatchingLogic(false);
        return super.onStartCommand(intent, flags, startId);
    }

    private void enterMatchingState() {
        if (mMatchType == 0) {
            RepositoryProvider.providerTalkApi().enterMatching(mMatchSex)
                    .observeOn(AndroidSchedulers.mainThread())
                    .ignoreElements()
                    .subscribe(() -> {
                        System.out.println("进入连麦成功");
                    }, throwable -> {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });
        }
    }

    // 发送请求消息
    private void sendTalkRequestMessage() {
        if (mMatchType == 1) {
            // The JSON body is built on the io scheduler; user fields are added only when a
            // profile exists, and a non-numeric userId makes parseLong throw into the error toast.
            compositeDisposable.add(Observable.just(0)
                    .observeOn(Schedulers.io())
                    .map(integer -> {
                        final JSONObject msgBody = new JSONObject();
                        msgBody.put("type", 1);
                        msgBody.put("room_token", mReceiverRoomToken);
                        final UserProfile userProfile = SettingsManagement.user().getUserProfile();
                        if (userProfile != null) {
                            msgBody.put("user_id", Long.parseLong(userProfile.userId));
                            msgBody.put("user_avatar", userProfile.avatar);
                            msgBody.put("user_nickname", userProfile.nickname);
                            msgBody.put("is_vip", userProfile.isVip);
                        }
                        return msgBody.toString();
                    })
                    .flatMap(s -> RepositoryProvider.providerTalkApi().requestCallOther(mTalkTo, s))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aBoolean -> {
                        // A false result from the request counts as a failure and interrupts
                        // matching with code 789.
                        if (!aBoolean) {
                            notifyTalkRequestError();
                        }
                    }, throwable -> {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }));
        }
    }

    private void sendTalkEndMessage() {
        if (mMatchType == 1) {
            // Any exception while building or sending the message is logged, so callers such as
            // onDestroy carry on.
            try {
                if (gbimPlatform != null) {
                    GBMessage msg = new GBMessage();
                    msg.setChatType(ContactType.USER);
                    msg.setSender(GBContactService.getGBUserId(SettingsManagement.getUserId()));
                    msg.setReceiver(GBContactService.getGBUserId(mTalkTo));
                    msg.setToContactID(mTalkTo);
                    msg.setTimestamp(now());
                    // 系统消息
                    msg.setBody(GBMessage.newTalkSysBody(4));
                    msg.fixMsgId();
                    compositeDisposable.add(gbimPlatform.getIMMessageService().sendMessage(msg).subscribeOn(Schedulers.io()).subscribe());
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        } else {
            // For a random match, ending means cancelling the server-side matching instead of
            // messaging a partner.
            if (mMatchType == 0) {
                RepositoryProvider.providerTalkApi().cancelMatching()
                        .observeOn(AndroidSchedulers.mainThread())
                        .ignoreElements()
                        .subscribe();
            }
        }
    }

    @Override
    protected FloatView createFloatView() {
        // The float view is built from the current fields, with mMatchType == 0 passed as a flag.
        final MatchingFloatView floatView = new MatchingFloatView(this, mMatchType == 0, mTalkTo, mCallerRoomToken);
        floatView.setOnClickListener(v -> {
            if (!clickIsProcess) {
                clickIsProcess = true;
                // Reuses buildPendingIntent, whose FLAG_ACTIVITY_NEW_TASK is required to start an
                // activity from a service context.
                startActivity(buildPendingIntent());
            }
        });
        return floatView;
    }

    @Override
    protected void onFloatWindowDismissed() {
        super.onFloatWindowDismissed();
        clickIsProcess = false;
    }

    @Override
    protected String buildNotificationTitle() {
        return "匹配中…";
    }

    @Override
    protected String buildNotificationContent() {
        return "点击恢复";
    }

    @Override
    protected Intent buildPendingIntent() {
        final Intent intent = new Intent(MatchingService.this, MatchingActivity.class);
        // The extra keys here are literal uppercase strings, separate from the EXTRA_* constants
        // this service reads from its own intent.
        intent.putExtra("EXTRA_MATCH_TYPE", mMatchType);
        intent.putExtra("EXTRA_TALK_TO", mTalkTo);
        intent.putExtra("EXTRA_CALLER_ROOM_TOKEN", mCallerRoomToken);
        intent.putExtra("EXTRA_RECEIVER_ROOM_TOKEN", mReceiverRoomToken);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onClientConnected(final Messenger messenger) {
        super.onClientConnected(messenger);
        // Replays the current state to a new client: completion sends 770 to this messenger only;
        // otherwise a stored interrupt code is sent to all clients; otherwise 768 is sent to all
        // clients once per timer run.
        if (mTickerComplete) {
            try {
                Message m = new Message();
                m.what = 770;
                messenger.send(m);
            } catch (RemoteException e) {
                LogUtils.e(e);
            }
        } else {
            if (lastInterruptCommand != 0) {
                Message m = new Message();
                m.what = lastInterruptCommand;
                notifyClients(m);
            } else {
                if (mCountDownTimer != null && !mTickerIsStart) {
                    mTickerIsStart = true;
                    Message m = new Message();
                    m.what = 768;
                    notifyClients(m);
                }
            }
        }
    }

    @Override
    protected void handleClientMessage(Message message) {
        super.handleClientMessage(message);
        // A client message 259 forces a restart that ignores both completion and a stored
        // interrupt.
        if (message.what == 259) {
            startMatchingLogic(true);
        }
    }

    /**
     * @param force 是否无视结束状态，注意！！！只有当停止动作被中断时才会用到
     */
    private void startMatchingLogic(boolean force) {
        // force clears the interrupt first, so a forced call passes the next check; for example,
        // after a reject stores 787, onStartCommand returns early, but 259 clears it and restarts
        // the timer.
        if (force) {
            lastInterruptCommand = 0;
        }
        if (lastInterruptCommand != 0) {
            return;
        }
        if (force) {
        } else {
            if (mTickerComplete) {
                return;
            }
        }
        // Also covers the case where no start command has created the timer yet; the guard on
        // mTickerIsRunning stops a double start.
        if (mCountDownTimer != null && !mTickerIsRunning) {
            // CountDownTimer.start counts again from the full duration, not from where a cancelled
            // run stopped.
            mCountDownTimer.start();
            tickTimes = 0;
            mTickerIsRunning = true;
            mTickerComplete = false;
        }
    }

    private void stopMatchingLogic() {
        // Acts only on a running timer, so a second stop does not cancel server matching twice; it
        // leaves mTickerComplete unchanged.
        if (mCountDownTimer != null && mTickerIsRunning) {
            mCountDownTimer.cancel();
            tickTimes = 0;
            mTickerIsRunning = false;
            mTickerIsStart = false;
            if (mMatchType == 0) {
                RepositoryProvider.providerTalkApi()
                        .cancelMatching()
                        .observeOn(AndroidSchedulers.mainThread())
                        .ignoreElements()
                        .subscribe();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The partner is told the talk has ended; random matches are cancelled instead by
        // stopMatchingLogic when the timer is still running.
        if (mMatchType == 1) {
            sendTalkEndMessage();
        }
        // MatchEndEvent is posted before this service unregisters from EventBus.
        EventBus.getDefault().post(new MatchEndEvent());
        EventBus.getDefault().unregister(this);
        SettingsManagement.user().setCallState(-1);
        stopMatchingLogic();
        // Nulled only after stopMatchingLogic, which needs the timer to cancel it.
        mCountDownTimer = null;
        if (gbimPlatform != null) {
            gbimPlatform.getIMMessageService().removeGlobalReceiveMessageListener(this);
        }
        // Disposes the pending talk request and any queued IM sends.
        compositeDisposable.clear();
        stopTelephonyListener();
        super.onDestroy();
    }

    @Override
    public void onGlobalReceiveMessage(IMMessage message) {
        if (message instanceof GBMessage) {
            // 服务器推送的通知匹配成功
            final GBMessage msg = (GBMessage) message;
            // For a random match, a notify body with stype 1 becomes message 788 carrying the
            // matched user's id and room id.
            if (this.mMatchType == 0 && msg.getBody() instanceof GBMessageNotifySysBody) {
                final GBMessageNotifySysBody body = (GBMessageNotifySysBody) msg.getBody();
                if (body.getStype() == 1) {
                    Message m = new Message();
                    m.what = 788;
                    m.obj = new MatchResult(String.valueOf(body.getReceiverId()), body.getRoomId());
                    notifyClients(m);
                }
            } else if (this.mMatchType == 1 && msg.getTimestamp() >= mCurrentTimestamp) {
                // 请求通知链麦回复
                if (msg.getBody() instanceof GBMessageTalkSysBody) {
                    // Only replies from the requested partner that are addressed to the current
                    // user are accepted.
                    if (msg.getSender() == GBContactService.getGBUserId(mTalkTo) && msg.getReceiver() == GBContactService.getGBUserId(SettingsManagement.getUserId())) {
                        final GBMessageTalkSysBody body = (GBMessageTalkSysBody) msg.getBody();
                        // Type 2 confirms the request and type 3 rejects it; any other talk type
                        // is ignored.
                        if (body.getType() == 2) {
                            notifyTalkConfirm();
                        } else if (body.getType() == 3) {
                            notifyTalkReject();
                        }
                    }
                }
            }
        }
    }

    private void notifyTalkRequestError() {
        stopMatchingLogic();
        Message m = new Message();
        m.what = 789;
        notifyClients(m);
        // Stored after notifying so that clients which connect later receive 789 through
        // onClientConnected.
        lastInterruptCommand = 789;
    }

    private void notifyTalkReject() {
        stopMatchingLogic();
        Message m = new Message();
        m.what = 787;
        notifyClients(m);
        // Stored so that later start commands do nothing until a client forces a restart with 259.
        lastInterruptCommand = 787;
    }

    private void notifyTalkConfirm() {
        stopMatchingLogic();
        Message m = new Message();
        m.what = 786;
        // No interrupt code is stored here, and stopMatchingLogic leaves completion false, so a
        // later onStartCommand can start the timer again.
        notifyClients(m);
    }

    /**
     * Static and holding the service weakly, so a pending timer does not keep a destroyed service
     * strongly reachable; callbacks do nothing once it is gone.
     */
    private static class MyCountDownTimer extends CountDownTimer {
        private final WeakReference<MatchingService> mService;

        MyCountDownTimer(int millisInFuture, MatchingService service) {
            // Ticks every 1000 ms; a 300000 ms run gives roughly 300 ticks before onFinish.
            super(millisInFuture, 1000);

            this.mService = new WeakReference<>(service);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            final MatchingService service = mService.get();
            if (service != null) {
                service.tickTimes ++;
                service.mTickerIsRunning = true;
                // The third tick sends the talk request, which acts only for type 1, and the
                // fourth enters matching, which acts only for type 0; both checks run on every
                // tick after a restart.
                if (service.tickTimes == 3) {
                    service.sendTalkRequestMessage();
                } else if (service.tickTimes == 4) {
                    service.enterMatchingState();
                }
                Message m = Message.obtain();
                m.what = 769;
                // Remaining time in ms fits in an int because the duration was read as an int.
                m.arg1 = (int) millisUntilFinished;
                service.notifyClients(m);
            }
        }

        @Override
        public void onFinish() {
            final MatchingService service = mService.get();
            if (service != null) {
                service.tickTimes = 0;
                service.mTickerIsRunning = false;
                // Completion blocks every non-forced start until a client sends 259.
                service.mTickerComplete = true;
                service.mTickerIsStart = false;
                // 如果是跟人连麦，这个时候考虑结束了
                service.sendTalkEndMessage();
                Message m = Message.obtain();
                m.what = 770;
                m.arg1 = 0;
                service.notifyClients(m);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        // Logout sets the call state to -1 and ends matching as if a phone call had arrived.
        SettingsManagement.user().setCallState(-1);
        forceEnd();
    }

    private void forceEnd() {
        // The CountDownTimer is cancelled here so no further ticks or finish arrive.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        this.tickTimes = 0;
        this.mTickerIsRunning = false;
        // Marking the run complete stops onStartCommand from restarting the timer; mTickerIsStart
        // is left as it was, and clients receive 771.
        this.mTickerComplete = true;
        sendTalkEndMessage();
        Message m = Message.obtain();
        m.what = 771;
        notifyClients(m);
    }

    private int now() {
        // Seconds since the epoch, narrowed to int; it is used for the creation time and for
        // outgoing message timestamps.
        return (int) (System.currentTimeMillis() / 1000);
    }
}
