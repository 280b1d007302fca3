/*
 * A centered, white pull hint made of an arrow icon and a label. It starts as an inverted arrow
 * with "pull up to see more". pullDown and pullUp each rotate the arrow over 500 ms and switch the
 * label. They build a fresh animator on every call. Animators still running are cancelled when the
 * icon or this view detaches, so nothing keeps animating off-screen.
 */
package com.evneren.gugu.module.comic.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;

public class ShowComicContentView extends LinearLayout{

    private ImageView ivPullIcon;
    private TextView tvText;

    private ObjectAnimator animPullUp;
    private ObjectAnimator animPullDown;

    public ShowComicContentView(@NonNull Context context) {
        this(context, null);
    }

    public ShowComicContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowComicContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        setPadding(0, ScreenUtil.dpToPx(15), 0, ScreenUtil.dpToPx(15));
        LayoutInflater.from(context).inflate(R.layout.view_show_comic_content, this);
        ivPullIcon = (ImageView) findViewById(R.id.iv_pull_icon);
        tvText = (TextView) findViewById(R.id.tv_text);
        ivPullIcon.setImageResource(R.drawable.icon_xiala);
        tvText.setText("上拉看更多");
        // The rotation of -180 matches the start value of pullDown, so the first pullDown call
        // animates without a jump.
        ivPullIcon.setRotation(-180f);
    }

    public void pullDown(){
        // The arrow turns from -180 to 0 degrees, and the label becomes "pull down to view comic".
        animPullDown = ObjectAnimator.ofFloat(ivPullIcon, "rotation", -180f, 0f);
        animPullDown.setDuration(500);
        animPullDown.start();
        // This handler cancels the running animation if the icon leaves the window before the 500
        // ms are up.
        final OnAttachStateChangeListener downListener = new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                animPullDown.cancel();
            }
        };
        ivPullIcon.addOnAttachStateChangeListener(downListener);
        // onAnimationEnd also fires after a cancel, so the detach handler is removed in both cases
        // and handlers do not build up on the icon.
        animPullDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ivPullIcon.removeOnAttachStateChangeListener(downListener);
            }
        });
        tvText.setText("下拉看漫画");
    }

    public void pullUp(){
        // The arrow ends at 180 degrees, which looks the same as the starting -180. That is why a
        // later pullDown, which starts at -180, does not jump.
        animPullUp = ObjectAnimator.ofFloat(ivPullIcon, "rotation", 0f, 180f);
        animPullUp.setDuration(500);
        animPullUp.start();
        final OnAttachStateChangeListener upListener = new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                animPullUp.cancel();
            }
        };
        ivPullIcon.addOnAttachStateChangeListener(upListener);
        animPullUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ivPullIcon.removeOnAttachStateChangeListener(upListener);
            }
        });
        tvText.setText("上拉看更多");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both animators are null until their pull method is first called, so each one is checked
        // before it is cancelled.
        if (animPullUp != null){
            animPullUp.cancel();
        }
        if (animPullDown != null){
            animPullDown.cancel();
        }
    }
}
