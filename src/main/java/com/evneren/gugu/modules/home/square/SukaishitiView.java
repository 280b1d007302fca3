/*
 * Shows a background image with four labels and four matching click areas, all inflated from
 * view_sukaishiti. Each click area forwards to its own OnActionListener method. The labels bob up
 * and down in one looping AnimatorSet, which starts when the view is attached to a window and is
 * cancelled when it is detached. setImageData chooses between an image built from a URL and a
 * bundled drawable, and two getters hand out the zx and myd click areas.
 */
package com.evneren.gugu.modules.home.square;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SukaishitiView extends FrameLayout implements View.OnClickListener {
    private SimpleDraweeView backgroundImage;
    /**
     * The labels are only animated; clicks are taken by the separate click views below.
     */
    private TextView regionLabel;
    private TextView zxLabel;
    private TextView mydLabel;
    private TextView xsLabel;
    private View region;
    private View zx;
    private View myd;
    private View xs;
    /**
     * Null until setOnActionListener is called; clicks that arrive before then are ignored.
     */
    private OnActionListener mOnActionListener;
    /**
     * Built on the first attach and reused on later attaches.
     */
    private AnimatorSet labelAnimator;

    /**
     * One callback per click area; the zx area reports through onSucaiClick.
     */
    public interface OnActionListener {
        void onRegionClick(View v);
        void onSucaiClick(View v);
        void onMydClick(View v);
        void onXsClick(View v);
    }

    public void setImageData(String url) {
        if (!TextUtils.isEmpty(url)) {
            backgroundImage.setImageURI(TPUtil.parseImg(url, 550, 495));
        } else {
            backgroundImage.setImageURI(Uri.parse("res://" + getContext().getPackageName() + "/" + R.drawable.zhitigui_beijingxiao));
        }
    }

    public void setOnActionListener(OnActionListener listener) {
        mOnActionListener = listener;
    }

    public SukaishitiView(@NonNull Context context) {
        this(context, null);
    }

    public SukaishitiView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SukaishitiView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as the root attaches the layout's views as children, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_sukaishiti, this);
        backgroundImage = (SimpleDraweeView) findViewById(R.id.background_img);
        regionLabel = (TextView) findViewById(R.id.region_btn);
        zxLabel = (TextView) findViewById(R.id.zx_btn);
        mydLabel = (TextView) findViewById(R.id.myd_btn);
        xsLabel = (TextView) findViewById(R.id.xs_btn);

        region = findViewById(R.id.region_click);
        region.setOnClickListener(this);

        zx = findViewById(R.id.zx_click);
        zx.setOnClickListener(this);

        myd = findViewById(R.id.myd_click);
        myd.setOnClickListener(this);

        xs = findViewById(R.id.xs_click);
        xs.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the myd and zx areas map to onMydClick and onSucaiClick, and
        // every branch checks for a listener first.
        switch (v.getId()) {
            case R.id.region_click:
                if (mOnActionListener != null) {
                    mOnActionListener.onRegionClick(v);
                }
                break;
            case R.id.myd_click:
                if (mOnActionListener != null) {
                    mOnActionListener.onMydClick(v);
                }
                break;
            case R.id.zx_click:
                if (mOnActionListener != null) {
                    mOnActionListener.onSucaiClick(v);
                }
                break;
            case R.id.xs_click:
                if (mOnActionListener != null) {
                    mOnActionListener.onXsClick(v);
                }
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLabelAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endlessly repeating animation while the view is off the window.
        stopLabelAnimation();
        super.onDetachedFromWindow();
    }

    private void startLabelAnimation() {
        // Builds one animator per label, each moving translationY from -2dp to +2dp over 800 ms at
        // constant speed and then back, without end; playTogether keeps the labels moving in step.
        if (labelAnimator == null) {
            labelAnimator = new AnimatorSet();
            List<TextView> targetViews = Arrays.asList(regionLabel, zxLabel, mydLabel, xsLabel);
            List<Animator> animatorList = new ArrayList<>();
            for (TextView targetView : targetViews) {
                ValueAnimator animator = ObjectAnimator.ofFloat(targetView, "translationY", -dp2Px(2), dp2Px(2));
                animator.setRepeatMode(ObjectAnimator.REVERSE);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(800);
                animatorList.add(animator);
            }
            labelAnimator.playTogether(animatorList);
        }
        // Prevents a second start on an animator that is already running; after a cancel on detach
        // it reports not started, so a re-attach starts it again.
        if (!labelAnimator.isStarted()) {
            labelAnimator.start();
        }
    }

    private void stopLabelAnimation() {
        // The set is cancelled but kept, ready for the next attach.
        if (labelAnimator != null && labelAnimator.isRunning()) {
            labelAnimator.cancel();
        }
    }

    private int dp2Px(int dp) {
        // Scales dp by the display density and truncates, so 2dp at density 2.75 gives 5.5,
        // returned as 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Returns the zx click area, not its label.
     */
    public View getMeterial() {
        return zx;
    }

    public View getDreamIsland() {
        return myd;
    }
}
