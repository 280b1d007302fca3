/*
 * Header view for the pull-to-refresh layout, showing one frame animation and a hint text that
 * tracks the pull. While pulling down the animation is stopped and the text switches once the pull
 * fraction reaches 1; releasing or startAnim starts the animation, and onFinish and reset stop it,
 * with reset restoring the default hint from resources. Callers can hide the hint or reach its
 * TextView directly.
 */
package com.evneren.gugu.common.widget.pull_to_refresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;
import com.evneren.gugu.R;

public class ChuManRefreshView extends RelativeLayout implements IHeaderView {

    /**
     * Null when the loading image has no background, which is why every use below is guarded.
     */
    private AnimationDrawable animationDrawable;

    private ImageView mArrowImageView;
    private TextView mHintTextView;

    public ChuManRefreshView(Context context) {
        this(context, null);
    }

    public ChuManRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChuManRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        View view = LayoutInflater.from(context).inflate(R.layout.loading_view, this, false);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        view.setLayoutParams(layoutParams);
        addView(view);

        // Vertical padding is 15 divided by the screen density, then rounded: at density 3.0, 5 +
        // 0.5 truncates to 5 pixels.
        int padding = (int) (15 / context.getResources().getDisplayMetrics().density + 0.5f);
        setPadding(0, padding, 0, padding);
        // Looked up from this layout, which now contains the inflated view.
        mArrowImageView = (ImageView) findViewById(R.id.loadingImageView);
        mHintTextView = (TextView) findViewById(R.id.id_tv_loadingmsg);

        animationDrawable = (AnimationDrawable) mArrowImageView.getBackground();
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        if (animationDrawable != null)
            animationDrawable.stop();
        // The hint depends only on the fraction, e.g. 0.6 keeps the first text and 1.0 or more
        // shows the second.
        if (fraction < 1f) {
            mHintTextView.setText("继续下拉刷新 (o°ω°o)");
        } else {
            mHintTextView.setText("松手就刷新 (≧ω≦)/");
        }
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        mHintTextView.setText("正在刷新ヽ(≧∀≦)ﾉ");
        if (animationDrawable != null)
            animationDrawable.start();
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        if (animationDrawable != null)
            animationDrawable.start();
    }

    @Override
    public void onFinish(OnAnimEndListener animEndListener) {
        if (animationDrawable != null)
            animationDrawable.stop();
        // There is no closing animation to wait for, so the end is reported at once.
        animEndListener.onAnimEnd();
    }

    @Override
    public void reset() {
        if (animationDrawable != null)
            animationDrawable.stop();
        mHintTextView.setText(R.string.loader_pull_load);
    }

    /**
     * 设置是否显示文字
     *
     * @param isShow 是否显示
     */
    public void setShowHintText(boolean isShow) {
        // GONE rather than INVISIBLE, so the hidden text takes no space in the header.
        mHintTextView.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * 获得显示文字的View
     */
    public TextView getHintTextView() {
        // Returns the live TextView, so changes made through it show directly in the header.
        return mHintTextView;
    }

    @Override
    public View getView() {
        return this;
    }
}
