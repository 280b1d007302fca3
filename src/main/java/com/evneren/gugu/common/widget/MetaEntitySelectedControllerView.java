/*
 * Bar of three action buttons (push down, pull up, copy) and a close icon that forwards each tap
 * to one listener. Construction inflates the layout, makes this view the click handler of the four
 * tappable views and then applies optional styling from layout attributes. onClick maps the tapped
 * view's id to the matching listener method.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class MetaEntitySelectedControllerView extends RelativeLayout implements View.OnClickListener {

    /**
     * Each frame is the tappable area for an action. The TextView inside it is its label and only
     * receives styling.
     */
    private FrameLayout flPushDown, flPullUp, flCopy;
    private TextView tvPushDown, tvPullUp, tvCopy;
    private ImageView ivClose;
    /**
     * May be null, in which case taps are ignored.
     */
    private OnMetaEntitySelectedControllerListener onMetaEntitySelectedControllerListener;

    public MetaEntitySelectedControllerView(Context context) {
        super(context);
        init(context, null);
    }

    public MetaEntitySelectedControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MetaEntitySelectedControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(final Context context, @Nullable AttributeSet attrs) {
        // Because it is clickable, the bar consumes touches on its own area, so they do not fall
        // through to views behind it.
        setClickable(true);
        setFocusable(true);
        inflate(context, R.layout.view_meta_entity_selected_controller, this);
        flPushDown = findViewById(R.id.fl_push_down);
        tvPushDown = findViewById(R.id.tv_push_down);
        flPullUp = findViewById(R.id.fl_pull_up);
        tvPullUp = findViewById(R.id.tv_pull_up);
        flCopy = findViewById(R.id.fl_copy);
        tvCopy = findViewById(R.id.tv_copy);
        ivClose = findViewById(R.id.iv_close_selected_entity_title_bar);
        flPushDown.setOnClickListener(this);
        flPullUp.setOnClickListener(this);
        flCopy.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        // With null attrs only theme defaults can apply. Wherever index 0, 1 or 2 yields 0 or
        // null, the inflated layout's look is kept.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MetaEntitySelectedControllerView);
        // Index 0 is a background applied to all three action frames but not to the close icon.
        final int backgroundRes = a.getResourceId(0, 0);
        if (backgroundRes != 0) {
            flPushDown.setBackgroundResource(backgroundRes);
            flPullUp.setBackgroundResource(backgroundRes);
            flCopy.setBackgroundResource(backgroundRes);
        }
        // Index 1 is read as a ColorStateList, so the labels can change colour with view state.
        final ColorStateList textColor = a.getColorStateList(1);
        if (textColor != null) {
            tvPushDown.setTextColor(textColor);
            tvPullUp.setTextColor(textColor);
            tvCopy.setTextColor(textColor);
        }
        // Index 2 replaces the close icon image.
        final int closeSrc = a.getResourceId(2, 0);
        if (closeSrc != 0) {
            ivClose.setImageResource(closeSrc);
        }
        a.recycle();
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id. An id with no case, or a null listener, does nothing.
        switch (v.getId()) {
            case R.id.fl_push_down:
                if (onMetaEntitySelectedControllerListener != null) {
                    onMetaEntitySelectedControllerListener.onClickPushDown();
                }
                break;
            case R.id.fl_pull_up:
                if (onMetaEntitySelectedControllerListener != null) {
                    onMetaEntitySelectedControllerListener.onClickPullUp();
                }
                break;
            case R.id.fl_copy:
                if (onMetaEntitySelectedControllerListener != null) {
                    onMetaEntitySelectedControllerListener.onClickCopy();
                }
                break;
            case R.id.iv_close_selected_entity_title_bar:
                if (onMetaEntitySelectedControllerListener != null) {
                    onMetaEntitySelectedControllerListener.onClickClose();
                }
                break;
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE and affects only the close icon.
     */
    public void setCloseVisible(int visible) {
        ivClose.setVisibility(visible);
    }

    public OnMetaEntitySelectedControllerListener getOnMetaEntitySelectedControllerListener() {
        return onMetaEntitySelectedControllerListener;
    }

    public void setOnMetaEntitySelectedControllerListener(OnMetaEntitySelectedControllerListener onMetaEntitySelectedControllerListener) {
        this.onMetaEntitySelectedControllerListener = onMetaEntitySelectedControllerListener;
    }

    public interface OnMetaEntitySelectedControllerListener {
        void onClickPushDown();

        void onClickPullUp();

        void onClickCopy();

        void onClickClose();
    }
}
