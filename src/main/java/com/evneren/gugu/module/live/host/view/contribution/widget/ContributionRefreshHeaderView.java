/*
 * Supplies a pull-to-refresh header for the tkrefreshlayout library that only shows a text label
 * inflated from v_contribution_refresh_header. The pull, release, animation and reset callbacks do
 * nothing, so the header does not change while it is dragged. onFinish reports the end of its
 * animation at once, so the layout finishes refreshing without waiting on this view.
 */
package com.evneren.gugu.module.live.host.view.contribution.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;
import com.evneren.gugu.R;

public class ContributionRefreshHeaderView extends FrameLayout implements IHeaderView {
    public ContributionRefreshHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public ContributionRefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContributionRefreshHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.v_contribution_refresh_header, this);
    }

    public void setText(String text) {
        // The label is looked up on each call. The constructor inflates the layout, so the label
        // is present from then on.
        TextView tvText = findViewById(R.id.tv_text);
        tvText.setText(text);
    }

    @Override
    public void onFinish(OnAnimEndListener animEndListener) {
        animEndListener.onAnimEnd();
    }


    @Override
    public View getView() {
        return this;
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {

    }

    @Override
    public void onPullReleasing(float headHeight, float maxHeadHeight, float headBottomHeight) {
    }

    @Override
    public void onPullingDown(float curHeaderHeight, float maxHeadHeight, float targetPullHeaderHeight) {

    }

    @Override
    public void reset() {

    }
}
