/*
 * Floating talk bubble that binds to TalkService while attached to a window and registers a
 * Messenger client. It then receives the service's view model in a reply message. From that model
 * it subscribes to tick, hangup, guide and peer user streams. Ticks drive the countdown text and,
 * in the last minute, a blinking layer with one vibration. A hangup shows a toast, unbinds and
 * stops the service. mBoundService and mService are shared between the connection callbacks and
 * unbindServiceInternal, so each bind is undone at most once.
 */
package com.evneren.gugu.module.live.talk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.module.live.FloatView;
import com.evneren.gugu.module.live.TimeFormatter;
import com.evneren.gugu.module.live.talk.TalkService;
import com.evneren.gugu.module.live.talk.TalkViewContract;
import com.evneren.gugu.module.live.talk.TalkViewModel;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;

public class TalkFloatView extends FloatView {
    private UserAvatar avatar;

    private TextView countingText;
    private TimeFormatter timeFormatter;

    private ImageView mBlinkingLayer;
    private ValueAnimator mBlinkingAnimator;

    /**
     * Set when the service connects and cleared on disconnect or unbind. Unbind sends its
     * unregister message only while this is non-null.
     */
    @Nullable
    private Messenger mService = null;
    /**
     * Taken from bindService's return value and set again in onServiceConnected.
     */
    private boolean mBoundService = false;
    /**
     * Reply-to Messenger handed to the service on register and unregister; its handler receives
     * the view model.
     */
    private final Messenger mClient = new Messenger(new TickCommandHandler(this));

    /**
     * Holds the first view model received; once it is set, later deliveries are ignored.
     */
    private TalkViewModel mViewModel;

    public TalkFloatView(@NonNull Context context) {
        this(context, null);
    }

    public TalkFloatView(@NonNull Context context, String content) {
        super(context);
        // timeFormatter is created here, so setTickText can format from the very first tick.
        timeFormatter = new TimeFormatter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.view_float_talking, parent, false);
    }

    @Override
    public int preferWidth() {
        // Width and height are equal, giving a square 86dp bubble.
        return DisplayUtils.dp2px(86);
    }

    @Override
    public int preferHeight() {
        return DisplayUtils.dp2px(86);
    }

    @Override
    public void onPostCreate() {
        // These view fields stay null until this runs, which is why setTickText and
        // dismissBlinkingAnimation check for null.
        avatar = findViewById(R.id.simpleDraweeView3);
        countingText = findViewById(R.id.count_down_text);
        mBlinkingLayer = findViewById(R.id.blink_layer);
    }

    private void quitInternal() {
        ToastUtils.show("连麦已结束");
        // Unbinding comes before stopService because a started service that still has an
        // auto-create binding is not destroyed by stopService.
        unbindServiceInternal();
        Intent intent = new Intent(getContext(), TalkService.class);
        getContext().stopService(intent);
    }

    private void showBlinkingAnimation() {
        // Returns while the animator runs, so repeated ticks inside the last-minute window neither
        // restart the blink nor vibrate again.
        if (mBlinkingAnimator != null && mBlinkingAnimator.isRunning()) {
            return;
        }
        // Alpha goes from 0 to 1 in 800 ms, then reverses indefinitely, so one full fade in and
        // out takes 1600 ms until it is cancelled.
        mBlinkingAnimator = ObjectAnimator.ofFloat(mBlinkingLayer, "alpha", 0f, 1f);
        mBlinkingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mBlinkingAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mBlinkingAnimator.setDuration(800);
        mBlinkingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The layer becomes visible only when the animation starts, matching the GONE that
                // dismiss sets.
                mBlinkingLayer.setVisibility(VISIBLE);
            }
        });
        mBlinkingAnimator.start();
        startVibratorOnShot();
    }

    private void dismissBlinkingAnimation() {
        // Does nothing before the first blink; otherwise it cancels the animator and hides the
        // layer.
        if (mBlinkingAnimator != null) {
            mBlinkingAnimator.cancel();
            if (mBlinkingLayer != null) {
                mBlinkingLayer.setVisibility(GONE);
            }
        }
    }

    private void startVibratorOnShot() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // Waveform timings are 200 ms off, then 500 ms on; repeat index -1 plays the pattern
            // once.
            long[] vibrationPattern = {200L, 500L};
            // VibrationEffect exists from API 26; older devices use the long[] overload with the
            // same pattern.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(vibrationPattern, -1));
            } else {
                vibrator.vibrate(vibrationPattern, -1);
            }
        }
    }

    private void initPageData(TalkViewModel viewModel) {
        // Ignores a null model and any model after the first, so a repeated delivery does not
        // double the subscriptions.
        if (viewModel == null || mViewModel != null) {
            return;
        }
        mViewModel = viewModel;

        // Each stream is observed on the main thread because its handler touches views or shows a
        // toast. Here a null first element counts as remaining time and a null second element as 0
        // ms.
        viewModel.output.tickUpdate()
                .compose(RxUtil.bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> setTickText(
                        pair.first == null || pair.first,
                        pair.second == null ? 0 : pair.second));

        // Any hangup emission quits, whatever its value.
        viewModel.output.hangupResult()
                .compose(RxUtil.bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> quitInternal());

        viewModel.output.guide()
                .compose(RxUtil.bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(type -> {
                    // Only an add-friend request vibrates; other guide types are ignored here.
                    if (type == TalkViewContract.GuideType.ADD_FRIEND_REQUEST) {
                        startVibratorOnShot();
                    }
                });

        viewModel.output.talkToUserInfo()
                .compose(RxUtil.bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // Anonymous peers get a bundled placeholder chosen by sex (0 selects the _girl
                    // drawable, any other value the _boy one) and identity -1. Known peers show
                    // their avatar URL with their identity level.
                    if (data.isAnonymous) {
                        avatar.setVip(false);
                        avatar.setIdentity(-1);
                        if (data.sex == 0) {
                            avatar.setAvatar(UriUtil.getUriForResourceId(R.drawable.tx_niming_girl));
                        } else {
                            avatar.setAvatar(UriUtil.getUriForResourceId(R.drawable.tx_niming_boy));
                        }
                    } else {
                        // The VIP badge is turned off in both branches.
                        avatar.setVip(false);
                        avatar.setIdentity(data.identityLevel);
                        avatar.setAvatar(QiniuUtil.fixQiniuServerUrl(data.avatar, 45, 45));
                    }
                });
    }


    private void setTickText(boolean remaining, long millis) {
        // Negative values are clamped, so the text never shows a negative time.
        if (millis < 0) {
            millis = 0;
        }
        if (countingText != null) {
            String timePrefix = remaining ? "剩余 " : "";
            String s = timePrefix + timeFormatter.stringForTime(millis);
            countingText.setText(s);
        }
        // Blinking starts only when remaining time is above 58 000 ms and at most 60 000 ms. A
        // tick of 59 500 starts it and 57 000 does not, so any tick landing in that two-second
        // span can trigger it.
        if (remaining && millis <= 60_000 && millis > 58_000) {
            showBlinkingAnimation();
        }
        // Reaching exactly 0 remaining, including a clamped negative value, stops the blink.
        if (remaining && millis == 0) {
            dismissBlinkingAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding follows window attachment, so the view model arrives only while the bubble is
        // shown.
        bindServiceInternal();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters and unbinds before super, so the service stops messaging a detaching view.
        unbindServiceInternal();
        dismissBlinkingAnimation();
        super.onDetachedFromWindow();
    }

    private void bindServiceInternal() {
        Intent intent = new Intent(getContext(), TalkService.class);
        // bindService returns false when binding fails, which leaves mBoundService false, and
        // unbindServiceInternal then does nothing.
        mBoundService = getContext().bindService(intent, serviceConnect, Context.BIND_AUTO_CREATE);
    }

    public void unbindServiceInternal() {
        // Runs only after a bind. Clearing mBoundService turns a second call, for example
        // hangup followed by detach, into a no-op.
        if (mBoundService) {
            try {
                Message message = Message.obtain();
                // unregister this client from the service
                message.what = 258;
                message.replyTo = mClient;
                if (mService != null) {
                    mService.send(message);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Unbinding still runs when the service never connected, since the binding exists from
            // the bindService call.
            getContext().unbindService(serviceConnect);
            mBoundService = false;
            mService = null;
        }
    }

    private final ServiceConnection serviceConnect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder so messages reach the service, then registers mClient as the reply
            // target.
            mService = new Messenger(service);
            try {
                Message message = Message.obtain();
                // register this client with the service
                message.what = 257;
                message.replyTo = mClient;
                mService.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Marks the binding active so a later detach or hangup unregisters and unbinds.
            mBoundService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service connection is lost; the binding stays until unbindServiceInternal.
            mService = null;
        }
    };

    /**
     * Runs service replies. Holding the view weakly means the Messenger passed to the service does
     * not keep the view reachable.
     */
    private static class TickCommandHandler extends Handler {
        private final WeakReference<TalkFloatView> mHost;

        TickCommandHandler(TalkFloatView view) {
            mHost = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // the service delivers its view model with this command
            if (msg.what == 513) {
                // If the view has been collected, the delivered model is dropped.
                TalkFloatView view = mHost.get();
                if (view != null) {
                    Object obj = msg.obj;
                    // The cast expects msg.obj to be a TalkViewModel for this command;
                    // initPageData then ignores a null model.
                    view.initPageData((TalkViewModel) obj);
                }
                return;
            }
            // Any other command falls through to the default Handler behaviour.
            super.handleMessage(msg);
        }
    }
}
