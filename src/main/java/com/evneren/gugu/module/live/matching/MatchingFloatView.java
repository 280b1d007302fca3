/*
 * A small floating view that shows the progress of either an anonymous match or a call to a named
 * user, driven by messages from MatchingService. Attaching to a window binds the service. When the
 * service connects, the view sends CLIENT_CONNECT with its own Messenger as replyTo, and
 * TickCommandHandler turns the service's codes into text, icon and animation changes. In anonymous
 * mode a search icon circles; in named mode the view fetches and shows the caller's avatar.
 * Quitting cancels matching (anonymous mode only), unbinds, stops the service and then runs an
 * optional callback, which is how a match or a confirmed talk opens TalkActivity.
 */
package com.evneren.gugu.module.live.matching;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.talk.CallerInfoEnvelope;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.FloatView;
import com.evneren.gugu.module.live.matching.models.MatchResult;
import com.evneren.gugu.module.live.talk.TalkActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.ViewUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

/**
 * CP匹配浮层
 */
@SuppressLint("ViewConstructor")
public class MatchingFloatView extends FloatView {

    /**
     * This is null until the service connects, and again after unbinding or after the service
     * process dies, so every send checks it first.
     */
    @Nullable
    private Messenger mService = null;
    /**
     * Set from the return value of bindService and again on connect. It guards
     * unbindServiceInternal, so unbindService runs only once per binding even though detach and
     * quit can both call it.
     */
    private boolean mBoundService = false;

    /**
     * The handler holds this view only through a weak reference, so messages still queued from the
     * service do not keep a detached view alive.
     */
    private final Messenger mClient = new Messenger(new TickCommandHandler(this));

    //搜索动画
    private int animateCenterX;// 旋转中心X坐标
    private int animateCenterY;// 旋转中心Y坐标
    private ValueAnimator searchAnimation;

    /**
     * The circle radius is in raw pixels and is not converted from dp. It is used both for the
     * center offset and for the per-frame position.
     */
    private int animateRadius = 15; //旋转半径

    private TextView stateText;
    private ImageView failedIcon;
    private ImageView errorIcon;

    private ImageView searchIcon;
    private UserAvatar userAvatar;

    /**
     * Chooses matching mode or calling mode. This one flag selects the status texts, which failure
     * icon is shown, whether the search animation runs and whether quitting first cancels matching
     * on the server.
     */
    private boolean isAnonymous = true;//是否匿名

    /**
     * The call target and room token come only from the constructor. confirmTalk needs both of
     * them to be non-null.
     */
    private String mCallerRoomToken;
    private String mTalkTo;

    public MatchingFloatView(@NonNull Context context) {
        this(context, true, null, null);
    }


    public MatchingFloatView(@NonNull Context context, boolean isAnonymous, String talkTo, String callerRoom) {
        super(context);
        this.isAnonymous = isAnonymous;
        this.mTalkTo = talkTo;
        this.mCallerRoomToken = callerRoom;
        // These views are used right after super(context) returns, so they must already be
        // assigned by then; onPostCreate is the only method in this class that assigns them.
        failedIcon.setVisibility(View.GONE);
        errorIcon.setVisibility(View.GONE);
        if (isAnonymous) {
            searchIcon.setVisibility(View.VISIBLE);
            userAvatar.setVisibility(View.GONE);
        } else {
            userAvatar.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.GONE);
        }
        if (!isAnonymous) {
            // In named mode, the caller info for mTalkTo is loaded once, bound to this view's
            // lifecycle and delivered on the main thread. A failure is only printed, and the
            // avatar stays as it is.
            RepositoryProvider.providerTalkApi().getCallInfo(this.mTalkTo)
                    .compose(RxUtil.<CallerInfoEnvelope>bindToLifecycle(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::bindUserInfo, Throwable::printStackTrace);
        }
    }

    /**
     * 绑定用户数据
     *
     * @param data 用户数据
     */
    private void bindUserInfo(CallerInfoEnvelope data) {
        if (userAvatar != null) {
            String imgUrl;
            boolean isVip;
            int identity;
            // A character with a non-empty id takes priority over userInfo and is always shown
            // with identity 0 and no VIP mark. If both are absent, an empty image URL is passed.
            boolean hasVolunteer = data.character != null &&
                    !TextUtils.isEmpty(data.character.getCharacter_id());
            if (hasVolunteer) {
                identity = 0;
                imgUrl = data.character.getAvatar();
                isVip = false;
            } else {
                if (null != data.userInfo) {
                    identity = data.userInfo.identityLevel;
                    imgUrl = data.userInfo.avatar;
                    isVip = data.userInfo.isVip();
                } else {
                    identity = 0;
                    imgUrl = "";
                    isVip = false;
                }
            }
            userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(imgUrl, 45, 45));
            userAvatar.setIdentity(identity);
            userAvatar.setVip(isVip);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.view_matching, parent, false);
    }


    @Override
    public int preferWidth() {
        // The view is a fixed 86 by 86 dp square.
        return DisplayUtils.dp2px(86);
    }

    @Override
    public int preferHeight() {
        return DisplayUtils.dp2px(86);
    }

    @Override
    public void onPostCreate() {
        stateText = findViewById(R.id.count_down_text);
        searchIcon = findViewById(R.id.search_icon);
        failedIcon = findViewById(R.id.failed_icon);
        userAvatar = findViewById(R.id.simpleDraweeView3);
        errorIcon = findViewById(R.id.error_icon);
    }

    private void updateStateText(String text) {
        if (stateText != null) {
            stateText.setText(text);
        }
    }

    private void showFailed(boolean visible) {
        // Anonymous mode marks failure with failedIcon and named mode with errorIcon. Each mode's
        // other icon stays hidden, as the constructor set it.
        if (isAnonymous) {
            if (failedIcon != null) {
                failedIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        } else {
            if (errorIcon != null) {
                errorIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 搜索动画
     *
     * @param start 开始 or 停止
     */
    private void showSearchAnimation(boolean start) {
        // Named calls show an avatar instead of the search icon, so requests both to start and to
        // stop are ignored in that mode.
        if (!isAnonymous) return;
        if (!start) {
            if (searchAnimation != null) {
                searchAnimation.cancel();
            }
            return;
        }
        if (searchAnimation == null) {
            // The animator is built once and reused. Each lap takes one second, and the animation
            // repeats until it is cancelled.
            searchAnimation = ValueAnimator.ofFloat(0, 1f);
            searchAnimation.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                // Worked example with radius 15: at value 0 the angle is 225 degrees, so cos and
                // sin are both about -0.707 and the icon sits about 10.6 px left of and above the
                // center. At value 0.5 the angle is 45 degrees, which puts it about 10.6 px right
                // of and below the center. The int casts drop the fractions.
                double angle = 225 - 360 * value;//从225度开始旋转一圈
                double radian = angle * Math.PI / 180;//角度转成弧度值
                searchIcon.setTranslationX((int) (animateCenterX + animateRadius * Math.cos(radian)));
                searchIcon.setTranslationY((int) (animateCenterY + animateRadius * Math.sin(radian)));
            });
            searchAnimation.setDuration(1000);
            searchAnimation.setRepeatCount(ValueAnimator.INFINITE);
        }
        // SERVER_TICKING arrives repeatedly, and calling start again on a running animator would
        // jump the icon back to its first frame. Checking isRunning keeps the motion smooth.
        if (!searchAnimation.isRunning()) {
            searchAnimation.start();
        }
    }

    private void onMatchSuccess(MatchResult result) {
        // The service is stopped only after the server confirms the cancel with true. A false
        // result or an error leaves the float view and the service running and shows a toast.
        RepositoryProvider.providerTalkApi()
                .cancelMatching()
                .compose(RxUtil.<Boolean>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        openSuccessPageInternal(result);
                    } else {
                        ToastUtils.show("取消连麦失败");
                    }
                }, throwable -> ToastUtils.show(ExceptionUtils.getDescription(throwable)));
    }

    private void openSuccessPageInternal(MatchResult result) {
        // TalkActivity opens in the quit callback, so it starts only after the service has been
        // unbound and stopped.
        quitInternal(aVoid -> TalkActivity.open(new ContextProxy(getContext()), true, result.talkTo, result.roomToken));
    }

    private void confirmTalk() {
        // With the one-argument constructor both values are null, so a confirm message does
        // nothing in that case.
        if (mTalkTo != null && mCallerRoomToken != null) {
            quitInternal(v -> TalkActivity.open(new ContextProxy(getContext()), true, mTalkTo, mCallerRoomToken));
        }
    }

    private void quitInternal(Consumer<Void> callback) {
        if (isAnonymous) {
            // onErrorReturnItem(false) followed by ignoreElements turns both success and failure
            // of the cancel into plain completion. Unbinding, stopping the service and the
            // callback therefore always run once the request finishes, whatever the server
            // answered.
            RepositoryProvider.providerTalkApi()
                    .cancelMatching()
                    .compose(RxUtil.<Boolean>bindToLifecycle(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorReturnItem(false)
                    .ignoreElements()
                    .subscribe(() -> {
                        unbindServiceInternal();
                        Intent stopIntent = new Intent(getContext(), MatchingService.class);
                        getContext().stopService(stopIntent);
                        if (callback != null) {
                            callback.accept(null);
                        }
                    });
        } else {
            // Consumer.accept is declared to throw Exception, and this branch runs outside an Rx
            // chain, so the catch is needed here. It also swallows any failure while unbinding or
            // stopping the service.
            try {
                unbindServiceInternal();
                Intent stopIntent = new Intent(getContext(), MatchingService.class);
                getContext().stopService(stopIntent);
                if (callback != null) {
                    callback.accept(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The search icon's left and top are offset by the radius times cos(45 degrees), then 3 dp
        // is subtracted. With radius 15 this gives 15 × 0.707 = 10.6, truncated to 10. On a screen
        // with 3 pixels per dp, 3 dp is 9 px, so the center lands 1 px right of and below the
        // icon's left and top.
        animateCenterX = searchIcon.getLeft() + (int) (animateRadius * Math.cos(0.25 * Math.PI)) - ViewUtil.dp2Px(getContext(), 3);
        animateCenterY = searchIcon.getTop() + (int) (animateRadius * Math.sin(0.25 * Math.PI)) - ViewUtil.dp2Px(getContext(), 3);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach binds again, and each detach unbinds, so the binding follows the view's time
        // in a window.
        bindServiceInternal();
    }

    /**
     * 绑定服务，获得Messenger的实例；
     */
    private void bindServiceInternal() {
        Intent startService = new Intent(getContext(), MatchingService.class);
        // BIND_AUTO_CREATE creates the service if it is not running yet. The return value only
        // says whether the bind request was accepted; mService stays null until
        // onServiceConnected.
        mBoundService = getContext().bindService(startService, serviceConnect, Context.BIND_AUTO_CREATE);
    }

    /**
     * 断开已连接的服务
     */
    public void unbindServiceInternal() {
        // The animation is stopped even when nothing is bound, so a quit always freezes the search
        // icon.
        showSearchAnimation(false);
        if (mBoundService) {
            try {
                Message msg = Message.obtain();
                // CLIENT_DISCONNECT is sent before unbindService, while the binder is still
                // usable. The send is skipped if the service has already disconnected.
                msg.what = MatchingCommand.CLIENT_DISCONNECT;
                msg.replyTo = mClient;
                if (null != mService) {
                    mService.send(msg);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            getContext().unbindService(serviceConnect);
            mBoundService = false;
            // Clearing the messenger here keeps any later send from reaching a service that has
            // been unbound.
            mService = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The view unbinds before the superclass detaches, so no service message is delivered to a
        // view that is no longer in a window.
        unbindServiceInternal();
        super.onDetachedFromWindow();
    }

    /**
     * 服务连接绑定
     */
    private final ServiceConnection serviceConnect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service's binder is wrapped as a Messenger. The connect message then registers
            // mClient, which is where the service sends its tick codes.
            mService = new Messenger(service);
            try {
                Message msg = Message.obtain();
                msg.what = MatchingCommand.CLIENT_CONNECT;
                msg.replyTo = mClient;
                mService.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // This is set true even if the send failed, so a later unbind still releases the
            // binding.
            mBoundService = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service process goes away unexpectedly. Clearing the messenger makes
            // unbindServiceInternal skip the send; the binding is still released there.
            mService = null;
        }
    };

    /**
     * The handler is built without a Looper argument, so it uses the Looper of the thread that
     * constructs the view, and every view update below runs on that thread.
     */
    private static class TickCommandHandler extends Handler {
        private final WeakReference<MatchingFloatView> mHost;

        TickCommandHandler(MatchingFloatView host) {
            this.mHost = new WeakReference<>(host);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MatchingCommand.SERVER_TICK_START: {
                    // Each case reads the weak reference again. If the view has been collected,
                    // the message is dropped.
                    MatchingFloatView host = mHost.get();
                    if (host != null) {
                        host.updateStateText(host.isAnonymous ? "开始匹配" : "开始呼叫");
                        host.showFailed(false);
                        host.showSearchAnimation(true);
                    }
                }
                break;
                case MatchingCommand.SERVER_TICKING: {
                    MatchingFloatView host = mHost.get();
                    if (host != null) {
                        host.updateStateText(host.isAnonymous ? "匹配中…" : "呼叫中…");
                        host.showFailed(false);
                        host.showSearchAnimation(true);
                    }
                }
                break;
                case MatchingCommand.SERVER_TICK_FORCE_STOP: {
                    MatchingFloatView host = mHost.get();
                    if (host != null) {
                        // A forced stop tears down the binding and the service with no follow-up
                        // action, and the view keeps its last state.
                        host.quitInternal(null);
                    }
                }
                break;
                case MatchingCommand.SERVER_TICK_END: {
                    MatchingFloatView host = mHost.get();
                    if (host != null) {
                        // TICK_END and REJECT_TALK produce the same failed state. The two differ
                        // only in the named-mode text: "no answer" versus "busy".
                        host.updateStateText(host.isAnonymous ? "匹配失败" : "对方未接听");
                        host.showFailed(true);
                        host.showSearchAnimation(false);
                    }
                }
                break;

                case MatchingCommand.SERVER_REJECT_TALK: {
                    MatchingFloatView host = mHost.get();
                    if (host != null) {
                        host.updateStateText(host.isAnonymous ? "匹配失败" : "对方正忙");
                        host.showFailed(true);
                        host.showSearchAnimation(false);
                    }
                }
                break;
                case MatchingCommand.SERVER_CONFIRM_TALK: {
                    MatchingFloatView host = mHost.get();
                    if (host != null) {
                        host.confirmTalk();
                    }
                }
                break;
                case MatchingCommand.SERVER_MATCH_SUCCESS: {
                    MatchingFloatView host = mHost.get();
                    if (host != null) {
                        // msg.obj is cast without a check, so the service must put a
                        // matching-models MatchResult on this code.
                        host.onMatchSuccess((MatchResult) msg.obj);
                    }
                }
                break;
                default:
                    // Codes not listed here, such as the player and IM codes, get the default
                    // Handler handling.
                    super.handleMessage(msg);
            }
        }
    }
}
