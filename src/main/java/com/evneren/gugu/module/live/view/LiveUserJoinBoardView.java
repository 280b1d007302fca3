/*
 * Shows a one-line banner when a notable viewer joins a live room. Only VIP users, or fans at
 * level 3 and above, are announced, and each gets a trimmed nickname and either the fan or the VIP
 * look. A join that arrives while a banner is animating goes into waitingJoinQueue. When the
 * slide-in, hold and slide-out set ends, it posts a message, and the handler polls the next queued
 * user and shows it. Detaching cancels the animation and clears pending messages, so the chain
 * stops.
 */
package com.evneren.gugu.module.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.module.live.host.model.FansInfo;
import com.evneren.gugu.module.live.host.model.LiveUser;
import com.evneren.lib.core.app.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 直播房间用户进入提示
 */
public class LiveUserJoinBoardView extends FrameLayout {
    /**
     * Built on the first banner and reused for every later one; whether it is running decides if a
     * direct join is shown now or queued.
     */
    private AnimatorSet mJoinAnimation;
    private View contentView;
    private TextView content;
    private ImageView icon;

    /**
     * Width in pixels from the last size change; it is 0 until the view is first laid out, and it
     * is read only when the animation set is first built.
     */
    private int mWidth;

    public LiveUserJoinBoardView(@NonNull Context context) {
        this(context, null);
    }

    public LiveUserJoinBoardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveUserJoinBoardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_live_room_user_join, this);
        contentView = findViewById(R.id.content_view);
        content = (TextView) findViewById(R.id.content_text);
        icon = (ImageView) findViewById(R.id.icon);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
    }

    /** 通知新用户进入 */
    public void newUserJoin(LiveUser user) {
        newUserJoin(user, false);
    }

    /**
     * Joins that arrived while a banner was playing, oldest first; they are drained one per
     * animation end.
     */
    private Queue<LiveUser> waitingJoinQueue = new ConcurrentLinkedQueue<>();

    private MessageHandler messageHandler = new MessageHandler(this);

    private static final int MSG_WHAT_NEXT_ONE = 231;

    /**
     * Holds the view only through a WeakReference, so a message still pending does not keep a
     * discarded view alive.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<LiveUserJoinBoardView> host;

        MessageHandler(LiveUserJoinBoardView view) {
            host = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_WHAT_NEXT_ONE) {
                LiveUserJoinBoardView view = host.get();
                if (view != null) {
                    view.tryToNotifyNextAnim();
                }
            }
        }
    }

    /**
     * Users without userInfo are dropped, and so are users who are neither VIP nor fans at level 3
     * or higher; a non-VIP fan at level 2, for example, shows nothing. Direct calls queue the user
     * while a banner plays. Calls from the queue (fromQueue true) skip that check and go straight
     * to the banner.
     */
    public void newUserJoin(LiveUser user, boolean fromQueue) {
        if (user == null) {
            return;
        }
        if (user.userInfo == null) {
            return;
        }
        boolean isFans = user.fansInfo != null && user.fansInfo.level >= 3;
        if (!isFans && !user.userInfo.isVip()) {// 非粉丝 && 非 VIP 用户不提示进入
            return;
        }

        if (!fromQueue) {
            if (mJoinAnimation != null && mJoinAnimation.isRunning()) {
                // contains relies on LiveUser's equals, so a user already waiting is not queued
                // twice.
                if (!waitingJoinQueue.contains(user)) {
                    waitingJoinQueue.offer(user);
                }
                return;
            }
        }

        // Fans get the icon and a 35dp left padding to clear it. Others hide the icon with
        // INVISIBLE, which keeps its layout space, and use 10dp.
        if (isFans) {
            icon.setVisibility(VISIBLE);
            content.setPadding(DisplayUtils.dp2px(35), 0, 0, 0);
            ViewCompat.setBackground(content, ContextCompat.getDrawable(getContext(), R.drawable.pic_blue));
        } else {
            icon.setVisibility(INVISIBLE);
            content.setPadding(DisplayUtils.dp2px(10), 0, 0, 0);
            ViewCompat.setBackground(content, ContextCompat.getDrawable(getContext(), R.drawable.bg_ruchang));
        }

        // 最大十个字显示
        String nickName = TextUtils.isEmpty(user.userInfo.nickname) ?
                "触漫用户" : user.userInfo.nickname.length() > 10 ?
                user.userInfo.nickname.substring(0, 10) + "…"
                : user.userInfo.nickname;
        // A name over 10 characters is cut to its first 10 plus an ellipsis, so a 12-character
        // name shows 10 characters and "…". An empty or null name falls back to the fixed default
        // name.
        content.setText(nickName + " 进入了直播间");

        showJoinAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling fires onAnimationEnd, which posts MSG_WHAT_NEXT_ONE. Removing messages after
        // the cancel clears that post too, so no queued banner starts once the view has left the
        // window.
        if (mJoinAnimation != null && mJoinAnimation.isRunning()) {
            mJoinAnimation.cancel();
        }
        if (messageHandler != null) {
            messageHandler.removeMessages(MSG_WHAT_NEXT_ONE);
        }
        super.onDetachedFromWindow();
    }

    /** 展示用户进入动画 */
    private void showJoinAnimation() {
        if (mJoinAnimation == null) {
            // Slides in from mWidth to 0 over 500 ms, holds for 2000 ms through a target-less
            // ValueAnimator, then slides out to -mWidth over 250 ms, for 2750 ms per banner. The
            // offsets use mWidth as it is at this first call.
            ObjectAnimator inAnim = ObjectAnimator.ofFloat(contentView, "translationX", mWidth, 0);
            inAnim.setInterpolator(new AccelerateInterpolator());
            inAnim.setDuration(500);
            ValueAnimator delayAnim = ValueAnimator.ofFloat(1, 0);
            delayAnim.setDuration(2000);
            ObjectAnimator outAnim = ObjectAnimator.ofFloat(contentView, "translationX", 0, -mWidth);
            outAnim.setInterpolator(new AccelerateInterpolator());
            outAnim.setDuration(250);

            mJoinAnimation = new AnimatorSet();
            mJoinAnimation.playSequentially(inAnim, delayAnim, outAnim);
            mJoinAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    contentView.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    contentView.setVisibility(INVISIBLE);
                    // Going through the handler continues the queue on a later turn of the message
                    // loop, after this callback has returned.
                    messageHandler.sendEmptyMessage(MSG_WHAT_NEXT_ONE);
                }
            });
        }
        if (mJoinAnimation.isRunning()) {
            mJoinAnimation.cancel();
        }
        mJoinAnimation.start();
    }

    private void tryToNotifyNextAnim() {
        // A direct join may have started a banner before this message was handled. Its end will
        // post another message, so the queue waits for that one.
        if (mJoinAnimation != null && mJoinAnimation.isRunning()) {
            return;
        }
        // Takes at most one user per message; the user after it waits for this banner's own end
        // message.
        LiveUser nextUser = waitingJoinQueue.poll();
        if (nextUser != null) {
            newUserJoin(nextUser, true);
        }
    }
}
