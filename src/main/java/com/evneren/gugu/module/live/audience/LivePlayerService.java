/*
 * Plays live-stream audio in a service that also shows a floating window, and reports player, IM
 * and phone events as Messages through notifyClients. onStartCommand reads the stream URL and live
 * id from the intent, joins the IM room for that id and calls prepare, and the prepared listener
 * then starts playback. Decoded audio frames go to a handler thread that turns each frame into a
 * volume reading. Ringing or dialing calls, mute and kick notices, and IO player errors release
 * the player and set mIsStopped, after which startPlay prepares a new player instead of resuming.
 */
package com.evneren.gugu.module.live.audience;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.evneren.gugu.common.utils.NetworkUtils;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageService;
import com.evneren.gugu.data.component.im.gobelieve.GBConversation;
import com.evneren.gugu.data.component.im.gobelieve.GBIMPlatform;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageLiveBody;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageNotifySysBody;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.FloatView;
import com.evneren.gugu.module.live.audience.view.LivePlayerFloatView;
import com.evneren.gugu.module.live.host.model.FansInfo;
import com.evneren.gugu.module.live.host.model.LiveEndMessage;
import com.evneren.gugu.module.live.service.FloatWindowService;
import com.evneren.gugu.module.live.talk.PhoneStateReceiver;
import com.evneren.gugu.modules.im.GBUtil;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnAudioFrameListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class LivePlayerService extends FloatWindowService
        implements IM.OnIMServerStateListener, IMMessageService.OnGlobalReceiveMessageListener, IMConversation.OnReceiveMessageListener {

    private static final String TAG = "LivePlayerService";

    public static final String EXTRA_AUDIO_PATH = "extra_audio_path";
    public static final String EXTRA_LIVE_ID = "extra_live_id";
    public static final String EXTRA_LIVE_CHARACTER_URL = "extra_live_character_url";
    public static final String EXTRA_LIVE_ROOM_NAME = "extra_live_room_name";

    /**
     * Handler on a dedicated thread that converts audio frames into volume readings; onDestroy
     * quits its looper.
     */
    private volatile ServiceHandler mServiceHandler;
    private volatile Looper mServiceLooper;

    private PhoneStateReceiver phoneStateReceiver;

    private CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Lets only the first tap on the float view open the live activity; onFloatWindowDismissed
     * resets it.
     */
    private boolean clickIsProcess = false;

    /**
     * True once forceStopPlay has released the player, so startPlay rebuilds through prepare;
     * cleared when a new player finishes preparing.
     */
    private boolean mIsStopped;
    private NetworkUtils mNetworkUtils;
    private PLMediaPlayer mMediaPlayer;
    private String mAudioPath;
    private String mLiveId;
    private String mCharacterUrl;
    private String mRoomName;

    private GBIMPlatform gbimPlatform;
    private GBConversation conversation;
    private boolean mHasEnterRoom = false;

    @Override
    public void onCreate() {
        super.onCreate();
        startTelephonyListener();
        gbimPlatform = GBUtil.checkGBPlatform();
        gbimPlatform.addIMServerStateListener(this);
        gbimPlatform.getIMMessageService().addGlobalReceiveMessageListener(this);

        HandlerThread thread = new HandlerThread("LivePlayerVolumeThread");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);

        mNetworkUtils = new NetworkUtils(this);

        // Marks a live stream as playing in user settings; onDestroy writes -1 back through the
        // same call.
        SettingsManagement.user().updateLivingStreamState(1);
    }

    @Override
    public void onDestroy() {
        SettingsManagement.user().updateLivingStreamState(-1);
        // The player is released before leaving the room and quitting the looper; disposable.clear
        // then cancels any pending IM login or living check.
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        gbimPlatform.removeIMServerStateListener(this);
        gbimPlatform.getIMMessageService().removeGlobalReceiveMessageListener(this);
        exitRoom();
        stopTelephonyListener();

        if(mServiceLooper != null) {
            mServiceLooper.quit();
        }
        disposable.clear();
        super.onDestroy();
    }

    /**
     * Does nothing when no room has been entered, so onDestroy and a change of live id can both
     * call it.
     */
    private void exitRoom() {
        if (conversation != null) {
            conversation.exitChat();
            conversation.removeReceiveMessageListener(this);
            conversation = null;
            mHasEnterRoom = false;
        }
    }

    private void startTelephonyListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PHONE_STATE");
        if (phoneStateReceiver == null) {
            phoneStateReceiver = new PhoneStateReceiver();
        }
        // Ringing or dialing releases the player; going idle calls startPlay, which prepares a new
        // player because forceStopPlay set mIsStopped. Off-hook does nothing, so playback stays
        // stopped for the whole call.
        phoneStateReceiver.setTelePhonyWorkListener(new PhoneStateReceiver.TelPhoneStateListener() {
            @Override
            public void callStateIdle() {
                startPlay();
            }

            @Override
            public void callStateOffHook() {

            }

            @Override
            public void callStateRinging() {
                forceStopPlay();
            }

            @Override
            public void callStateDialing() {
                forceStopPlay();
            }
        });
        registerReceiver(phoneStateReceiver, filter);
    }

    private void stopTelephonyListener() {
        if (phoneStateReceiver != null) {
            phoneStateReceiver.setTelePhonyWorkListener(null);
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
    }

    /**
     * Resumes the current player, or after forceStopPlay builds a new one through prepare; the new
     * player is started by mOnPreparedListener once it is ready.
     */
    private void startPlay() {
        if (mIsStopped) {
            prepare();
        } else {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        }
    }

    /**
     * Releases the player instead of pausing it, so the next start has to reconnect to the stream.
     */
    private void forceStopPlay() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        mIsStopped = true;
        mMediaPlayer = null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command replaces the stream URL, live id and float-view data.
        mAudioPath = intent.getStringExtra(EXTRA_AUDIO_PATH);
        mLiveId = intent.getStringExtra(EXTRA_LIVE_ID);
        mCharacterUrl = intent.getStringExtra(EXTRA_LIVE_CHARACTER_URL);
        mRoomName = intent.getStringExtra(EXTRA_LIVE_ROOM_NAME);

        // A different live id leaves the old room first; the same id skips exitRoom but still logs
        // in and enters the room again.
        if (!TextUtils.isEmpty(mLiveId)) {
            if (conversation != null) {
                if (!TextUtils.equals(mLiveId, conversation.getContactID())) {
                    exitRoom();
                }
            }
            // Chains login, fetching the room conversation for mLiveId and initChat; the
            // conversation initChat emits is stored, gets this service as its listener and is
            // entered.
            disposable.add(gbimPlatform
                .login(SettingsManagement.getUserId())
                .flatMap(s -> gbimPlatform.getIMConversationService().getConversation(ContactType.ROOM, mLiveId))
                .flatMap(IMConversation::initChat)
                .doOnNext(conversation -> {
                    this.conversation = (GBConversation) conversation;
                    this.conversation.addReceiveMessageListener(this);
                    this.conversation.enterChat();
                    mHasEnterRoom = true;
                })
                .subscribe());
        }
        // prepare does nothing while a player exists, so a repeat start command keeps the current
        // stream playing even if the URL changed.
        prepare();
        return super.onStartCommand(intent, flags, startId);
    }

    private void prepare(){
        // Needs a stream URL. The options set live-streaming mode, up to three open retries and
        // the audio-data callback that feeds mOnAudioFrameListener.
        if(mMediaPlayer == null && mAudioPath != null) {
            AVOptions options = new AVOptions();
            options.setInteger("live-streaming", 1);
            options.setInteger("open-retry-times", 3);
            options.setInteger("log-level", 4);
            options.setInteger("mediacodec", 2);
            options.setInteger("audio-data-callback", 1);

            mMediaPlayer = new PLMediaPlayer(getApplicationContext(), options);

            mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
            mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mMediaPlayer.setOnErrorListener(mOnErrorListener);
            mMediaPlayer.setOnInfoListener(mOnInfoListener);
            mMediaPlayer.setOnAudioFrameListener(mOnAudioFrameListener);
            mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            // If setting the source throws, the half-built player is released and dropped, and a
            // player error (803) is sent.
            try {
                mMediaPlayer.setDataSource(mAudioPath);
                mMediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                mMediaPlayer.release();
                mMediaPlayer = null;
                sendPlayerErrorMessage();
            }
        }
    }

    private PLOnPreparedListener mOnPreparedListener = new PLOnPreparedListener() {
        @Override
        public void onPrepared(int time) {
            // Cleared before startPlay, so that call starts this player instead of preparing yet
            // another one.
            mIsStopped = false;
            startPlay();
        }
    };

    private PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {
        @Override
        public void onInfo(int what, int extra) {
            // Code 701 reports buffering as true, 702 and 10002 report it as false, and all other
            // codes are ignored.
            switch (what) {
                case 701:
                    sendBufferMessage(true);
                    break;
                case 702:
                case 10002:
                    sendBufferMessage(false);
                    break;
            }
        }
    };

    private PLOnAudioFrameListener mOnAudioFrameListener = new PLOnAudioFrameListener() {
        @Override
        public void onAudioFrameAvailable(byte[] data, int size, int samplerate, int channel, int datawidth, long pts) {
            // Only the frame bytes are passed on; the size, sample rate, channel and width are
            // dropped, so the handler reads the whole array as 16-bit samples.
            Message message = mServiceHandler.obtainMessage();
            message.obj = data;
            mServiceHandler.sendMessage(message);
        }
    };

    private PLOnCompletionListener mOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            Log.d(TAG, "Play Completed !");
        }
    };

    private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            Log.e(TAG, "Error happened, errorCode = " + errorCode);
            // For -2 and -3 with a network present, the server is asked whether the host is still
            // live; with no network, a network error (792) is sent. Any other code sends an
            // unknown error (793).
            switch (errorCode) {
                case -3:
                case -2:

                    if (mNetworkUtils.hasNetworkConnected()) {
                        checkHostIsStillLiving(errorCode == -2);
                    } else {
                        sendNetworkErrorMessage();
                    }
                    break;
                default:
                    sendUnknownErrorMessage();
                    break;
            }
            return true;
        }
    };

    /**
     * Returns the rounded dB of the mean absolute sample. Example: a mean of 1000 gives 60, and
     * full scale 32767 gives about 90. An all-zero frame, or one shorter than two bytes, gives 0.
     */
    private long getMaxDecibels(byte[] pcmData) {
        float[] val = byteToFloat(pcmData);
        if (val == null) return 0;
        float data = 0;
        for (float vo : val) {
            data += Math.abs(vo);
        }
        if (data == 0) return 0;
        double volume = Math.round(20 * Math.log10(data / val.length));
        return (long) volume;
    }

    /**
     * Reads little-endian 16-bit samples by absolute index, two bytes each, so an odd trailing
     * byte is skipped. The floats keep the short range, -32768 to 32767, and are not scaled.
     */
    private float[] byteToFloat(byte[] singleChannelBytes) {
        float[] singleChannelFloats;
        ByteBuffer aByteBuffer = ByteBuffer.wrap(singleChannelBytes);
        aByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        FloatBuffer aFloatBuffer = FloatBuffer.allocate(singleChannelBytes.length / 2);
        for (int i = 0; i < aFloatBuffer.capacity(); i++) {
            aFloatBuffer.put(aByteBuffer.getShort(i * 2));
        }
        singleChannelFloats = aFloatBuffer.array();
        return singleChannelFloats;
    }

    /**
     * Each send method builds a new Message with its own what code (800 volume, 790 buffering, 791
     * live end with the live id, 792 network, 793 unknown, 801 mute, 802 kick, 803 player error,
     * 804 fans info) and hands it to notifyClients.
     */
    private void sendVolumeChangeMessage(long volume) {
        Message message = new Message();
        message.what = 800;
        message.obj = volume;
        notifyClients(message);
    }

    private void sendBufferMessage(boolean isBuffer) {
        Message message = new Message();
        message.what = 790;
        message.obj = isBuffer;
        notifyClients(message);
    }

    private void sendLiveEndMessage() {
        Message message = new Message();
        message.what = 791;
        message.obj = mLiveId;
        notifyClients(message);
    }

    private void sendNetworkErrorMessage() {
        Message message = new Message();
        message.what = 792;
        notifyClients(message);
    }

    private void sendUnknownErrorMessage() {
        Message message = new Message();
        message.what = 793;
        notifyClients(message);
    }

    private void sendUserWasForbidMessage() {
        Message message = new Message();
        message.what = 801;
        notifyClients(message);
    }

    private void sendUserWasKickOutMessage() {
        Message message = new Message();
        message.what = 802;
        notifyClients(message);
    }

    private void sendPlayerErrorMessage() {
        Message message = new Message();
        message.what = 803;
        notifyClients(message);
    }

    private void sendUserFansInfoChangeMessage(FansInfo fansInfo) {
        Message message = new Message();
        message.what = 804;
        message.obj = fansInfo;
        notifyClients(message);
    }

    /**
     * With isIoError, playback stops and a player error is sent before asking the server; then an
     * ended live sends a live-end message, while a host still live restarts playback through
     * startPlay, which rebuilds the player because mIsStopped is set. Without isIoError nothing is
     * stopped, and a live host leaves the player as it is.
     */
    private void checkHostIsStillLiving(boolean isIoError) {
        if (isIoError) {
            forceStopPlay();
            sendPlayerErrorMessage();
        }
        disposable.add(RepositoryProvider.providerLiveRepo()
                .checkIsOnLiving(mLiveId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(living -> {
                    if (!living) {
                        sendLiveEndMessage();
                    } else if (isIoError) {
                        startPlay();
                    }
                }));

    }

    @Override
    protected Intent buildPendingIntent() {
        Intent intent = new Intent(this, LiveAudienceActivity.class);
        intent.putExtra(EXTRA_LIVE_ID, mLiveId);
        // NEW_TASK is needed to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected FloatView createFloatView() {
        FloatView floatView = new LivePlayerFloatView(this, mCharacterUrl, mRoomName, mLiveId);
        floatView.setOnClickListener(v -> {
            if (!clickIsProcess) {
                clickIsProcess = true;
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
    public void onIMServerStateChange(int state) {
        Log.d(TAG, "service - onConnectState() called with: state = [" + state + "]");
    }

    @Override
    public void onReceiveMessage(IMMessage message) {
        // Only a room message whose live body carries LiveEndMessage data matters here; it reports
        // the end of the live with the current mLiveId.
        if (message == null) {
            return;
        }
        if (message.getBody() instanceof GBMessageLiveBody) {
            GBMessageLiveBody msgBody = (GBMessageLiveBody) message.getBody();
            Object extData = msgBody.getExtData();
            if (extData instanceof LiveEndMessage) {
                sendLiveEndMessage();
            }
        }
    }

    @Override
    public void onGlobalReceiveMessage(IMMessage message) {
        // Only system notices pass. Subtypes 4 and 5 release the player before reporting, 6
        // reports the new level and name without touching playback, and any other subtype is
        // ignored.
        if (!(message.getBody() instanceof GBMessageNotifySysBody)) {
            return;
        }
        GBMessageNotifySysBody msgBody = (GBMessageNotifySysBody) message.getBody();
        switch (msgBody.getStype()) {
            case 4:
                // 禁言
                forceStopPlay();
                sendUserWasForbidMessage();
                break;
            case 5:
                // 踢房
                forceStopPlay();
                sendUserWasKickOutMessage();
                break;
            case 6:
                // 房间中用户等级更新
                sendUserFansInfoChangeMessage(new FansInfo(msgBody.getLevel(),msgBody.getName()));
                break;
        }
    }

    /**
     * Runs on the LivePlayerVolumeThread looper; every message it gets carries a byte[] frame
     * posted by mOnAudioFrameListener.
     */
    private final class ServiceHandler extends Handler {

        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            byte[] buffer = (byte[]) msg.obj;
            long volume = getMaxDecibels(buffer);
            sendVolumeChangeMessage(volume);
        }
    }

    /**
     * Fixed title and text for the service's notification.
     */
    @Override
    protected String buildNotificationTitle() {
        return "收听直播中";
    }

    @Override
    protected String buildNotificationContent() {
        return "点击进入直播间…";
    }
}
