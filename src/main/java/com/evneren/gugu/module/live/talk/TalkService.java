/*
 * Runs an ongoing voice chat as a floating-window service. onStartCommand builds one TalkViewModel
 * from the intent extras, and the same model is handed to the base class as replay data. onCreate
 * marks the user as in a call and logs into the IM platform. Once login succeeds, and only if the
 * service is still alive, it subscribes to incoming messages and server state. It also listens for
 * phone calls. IM signals from the other party become view-model inputs or client messages, and a
 * ringing or dialing phone, a logout or a received hang-up signal ends the call. onDestroy undoes
 * this setup and posts ForceCloseEvent.
 */
package com.evneren.gugu.module.live.talk;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageService;
import com.evneren.gugu.data.component.im.gobelieve.GBContactService;
import com.evneren.gugu.data.component.im.gobelieve.GBIMPlatform;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessage;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageAddFriendReqSysBody;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageBecomeFriendSysBody;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageEmojiSysBody;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageGiftSysBody;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageNotifySysBody;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageTalkSysBody;
import com.evneren.gugu.module.live.FloatView;
import com.evneren.gugu.module.live.service.FloatWindowService;
import com.evneren.gugu.module.live.talk.event.ForceCloseEvent;
import com.evneren.gugu.module.live.talk.models.ConnectState;
import com.evneren.gugu.module.live.talk.models.FaceData;
import com.evneren.gugu.module.live.talk.models.TalkGift;
import com.evneren.gugu.module.live.talk.view.TalkFloatView;
import com.evneren.gugu.modules.im.GBUtil;
import com.evneren.gugu.modules.welcome.event.LogoutEvent;
import com.evneren.lib.core.common.LogUtils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TalkService extends FloatWindowService implements IMMessageService.OnGlobalReceiveMessageListener, IM.OnIMServerStateListener {

    /**
     * These are the keys onStartCommand reads. buildPendingIntent passes the room token to
     * TalkActivity under its own literal key.
     */
    public static final String EXTRA_ROOM_TOKEN = "extra_room_token";
    public static final String EXTRA_TALK_TO = "extra_talk_to";
    public static final String EXTRA_IS_CALLER = "extra_is_caller";
    public static final String EXTRA_TICK_DURATION = "extra_tick_duration";

    private TalkViewModel mViewModel;
    private String mRoomToken;
    private String mTalkToUserId;
    private boolean mIsCaller = true;
    // 记录当前时间戳，用于过滤之前的信令
    private long mCurrentTimestamp;
    private GBIMPlatform gbimPlatform;
    /**
     * Set first in onDestroy and read by the login callback, which can run later on another path;
     * without this check that callback could add listeners after onDestroy has already removed
     * them.
     */
    private volatile boolean mDestroyed;
    private PhoneStateReceiver phoneStateReceiver;

    @Override
    protected Intent buildPendingIntent() {
        Intent intent = new Intent(this, TalkActivity.class);
        intent.putExtra(EXTRA_TALK_TO, mTalkToUserId);
        intent.putExtra("extra_talk_room_token", mRoomToken);
        intent.putExtra(EXTRA_IS_CALLER, mIsCaller);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Blocks repeated taps on the floating view from starting TalkActivity more than once; it is
     * reset only when the float window is dismissed.
     */
    private boolean clickIsProcess = false;

    @Override
    protected FloatView createFloatView() {
        FloatView floatView = new TalkFloatView(this, mTalkToUserId);
        floatView.setOnClickListener(view -> {
            if (clickIsProcess) {
                return;
            }
            clickIsProcess = true;
            startActivity(buildPendingIntent());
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
        return "连麦中";
    }

    @Override
    protected String buildNotificationContent() {
        return "点击恢复…";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // now() gives whole seconds, truncated to an int, and this is the lower bound
        // onGlobalReceiveMessage applies to message timestamps.
        mCurrentTimestamp = now();
        EventBus.getDefault().register(this);
        // 2: in a call
        SettingsManagement.user().setCallState(2);
        gbimPlatform = GBUtil.checkGBPlatform();
        // Listeners are added only after login succeeds. A login error is only logged, and in that
        // case no IM message or server state reaches this service.
        gbimPlatform.login(SettingsManagement.getUserId())
                .subscribe(loginResult -> {
                    if (mDestroyed) {
                        return;
                    }
                    gbimPlatform.getIMMessageService().addGlobalReceiveMessageListener(this);
                    gbimPlatform.addIMServerStateListener(this);
                }, LogUtils::e);
        startTelephonyListener();
    }

    private void startTelephonyListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        if (phoneStateReceiver == null) {
            phoneStateReceiver = new PhoneStateReceiver();
        }
        // Only ringing and dialing end the call, both passing true so the view closes; idle and
        // off-hook do nothing.
        phoneStateReceiver.setTelePhonyWorkListener(new PhoneStateReceiver.TelPhoneStateListener() {
            @Override
            public void callStateIdle() {}

            @Override
            public void callStateOffHook() {}

            @Override
            public void callStateRinging() {
                if (mViewModel != null) mViewModel.hangupCall(true);
            }

            @Override
            public void callStateDialing() {
                if (mViewModel != null) mViewModel.hangupCall(true);
            }
        });
        // The first phone-state broadcast is what makes the receiver subscribe its own call-state
        // listener, which then drives the ringing callback.
        registerReceiver(phoneStateReceiver, intentFilter);
    }

    /**
     * The callback is cleared first so the receiver drops its TelephonyManager subscription before
     * it is unregistered; nulling the field lets startTelephonyListener build a fresh receiver.
     */
    private void stopTelephonyListener() {
        if (phoneStateReceiver != null) {
            phoneStateReceiver.setTelePhonyWorkListener(null);
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The model is built only on the first start that carries an intent, and later extras are
        // ignored. For example, the default tick of 300000 ms becomes 300 when passed to the
        // model.
        if (mViewModel == null && intent != null) {
            mRoomToken = intent.getStringExtra(EXTRA_ROOM_TOKEN);
            mTalkToUserId = intent.getStringExtra(EXTRA_TALK_TO);
            mIsCaller = intent.getBooleanExtra(EXTRA_IS_CALLER, true);
            final int tickDuration = intent.getIntExtra(EXTRA_TICK_DURATION, 300000);
            mViewModel = new TalkViewModel(this, mTalkToUserId, mRoomToken, mIsCaller, tickDuration / 1000L);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected Object buildReplayData() {
        // This is null before the first start command and after onDestroy.
        return mViewModel;
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
        // Any open screen gets ForceCloseEvent before this service stops receiving events. The
        // stored call state is then reset to -1 after the model is cleared and the IM listeners
        // are removed.
        EventBus.getDefault().post(new ForceCloseEvent());
        EventBus.getDefault().unregister(this);
        if (mViewModel != null) {
            mViewModel.clear();
            mViewModel = null;
        }
        if (gbimPlatform != null) {
            gbimPlatform.getIMMessageService().removeGlobalReceiveMessageListener(this);
            gbimPlatform.removeIMServerStateListener(this);
        }
        SettingsManagement.user().setCallState(-1);
        stopTelephonyListener();
        super.onDestroy();
    }

    @Override
    public void onGlobalReceiveMessage(IMMessage message) {
        if (message instanceof GBMessage) {
            GBMessage gbMessage = (GBMessage) message;
            // Accepts only one-to-one messages stamped at or after service creation, sent by the
            // talk partner to the current user; both user ids are mapped through GBContactService
            // first.
            if (gbMessage.getChatType() == ContactType.USER
                    && gbMessage.getTimestamp() >= mCurrentTimestamp
                    && gbMessage.getSender() == GBContactService.getGBUserId(mTalkToUserId)
                    && gbMessage.getReceiver() == GBContactService.getGBUserId(SettingsManagement.getUserId())) {
                // The body type picks the action. Emoji and gift bodies go to the view model. A
                // friend request becomes client message 775 carrying the reason. A talk body of
                // type 4 hangs up without closing the view. A become-friend body, or a notify body
                // with stype 3, sends 776.
                if (gbMessage.getBody() instanceof GBMessageEmojiSysBody) {
                    GBMessageEmojiSysBody body = (GBMessageEmojiSysBody) gbMessage.getBody();
                    FaceData emoji = new FaceData();
                    emoji.faceId = body.getId();
                    if (mViewModel != null) mViewModel.input.receiveEmoji(emoji);
                } else if (gbMessage.getBody() instanceof GBMessageGiftSysBody) {
                    GBMessageGiftSysBody gift = (GBMessageGiftSysBody) gbMessage.getBody();
                    TalkGift talkGift = new TalkGift();
                    talkGift.id = gift.getId();
                    talkGift.svgaPath = gift.getSvga();
                    talkGift.name = gift.getName();
                    if (mViewModel != null) mViewModel.input.receiveGift(talkGift);
                } else if (gbMessage.getBody() instanceof GBMessageAddFriendReqSysBody) {
                    final GBMessageAddFriendReqSysBody body = (GBMessageAddFriendReqSysBody) gbMessage.getBody();
                    Message msg = new Message();
                    msg.what = 775;
                    msg.obj = body.getReason();
                    notifyClients(msg);
                } else if (gbMessage.getBody() instanceof GBMessageTalkSysBody) {
                    GBMessageTalkSysBody body = (GBMessageTalkSysBody) gbMessage.getBody();
                    if (body.getType() == 4) {
                        if (mViewModel != null) mViewModel.input.hangupCall(false);
                    }
                } else if (gbMessage.getBody() instanceof GBMessageBecomeFriendSysBody) {
                    notifyBecomeFriend();
                } else if (gbMessage.getBody() instanceof GBMessageNotifySysBody) {
                    if (((GBMessageNotifySysBody) gbMessage.getBody()).getStype() == 3) {
                        notifyBecomeFriend();
                    }
                }
            }
        }
    }

    /**
     * Clients receive 776 with no payload.
     */
    private void notifyBecomeFriend() {
        final Message msg = new Message();
        msg.what = 776;
        notifyClients(msg);
    }

    @Override
    public void onIMServerStateChange(int state) {
        // Server state 1 maps to CONNECTING, 2 to CONNECTED and any other value to IDLE; nothing
        // happens until the view model exists.
        if (mViewModel != null) {
            switch (state) {
                case 1:
                    mViewModel.input.stateChange(ConnectState.CONNECTING);
                    break;
                case 2:
                    mViewModel.input.stateChange(ConnectState.CONNECTED);
                    break;
                default:
                    mViewModel.input.stateChange(ConnectState.IDLE);
                    break;
            }
        }
    }

    /**
     * Runs on the main thread and acts only while a call model exists: it resets the stored call
     * state to -1, then hangs up with the view closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
        if (mViewModel != null) {
            SettingsManagement.user().setCallState(-1);
            mViewModel.input.hangupCall(true);
        }
    }

    /**
     * Whole seconds since the epoch, truncated; for example, 12,345,678 ms gives 12345.
     */
    private int now() {
        return (int) (new Date().getTime() / 1000);
    }
}
