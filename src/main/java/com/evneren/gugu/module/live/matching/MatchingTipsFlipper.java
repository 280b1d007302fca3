/*
 * Shows a list of tip strings in a marquee view that flips through one item view per string, and
 * runs only while this frame is attached to a window. setFlipperData builds a new factory over the
 * given list and hands it to the marquee, and that factory inflates a row layout and sets each
 * string as its text.
 */
package com.evneren.gugu.module.live.matching;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gongwen.marqueen.MarqueeFactory;
import com.gongwen.marqueen.MarqueeView;
import com.evneren.gugu.R;

import java.util.List;

public class MatchingTipsFlipper extends FrameLayout {
    private MarqueeView<LinearLayout, String> marqueeView;

    public MatchingTipsFlipper(@NonNull Context context) {
        this(context, null);
    }

    public MatchingTipsFlipper(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchingTipsFlipper(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_matching_tip_flipper, this);

        marqueeView = findViewById(R.id.marquee_view);
    }

    public void setFlipperData(List<String> data) {
        // Each call creates a new factory, so data passed earlier is replaced rather than
        // appended.
        final MarqueeFactory<LinearLayout, String> markFactory = new TipsViewMF(getContext());
        markFactory.setData(data);
        marqueeView.setMarqueeFactory(markFactory);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Flipping starts on attach and stops before detach, so the marquee does not animate while
        // this view is off screen.
        marqueeView.startFlipping();
    }

    @Override
    protected void onDetachedFromWindow() {
        marqueeView.stopFlipping();
        super.onDetachedFromWindow();
    }

    /**
     * Turns each tip string into a LinearLayout row from view_item_marquee_match_tips.
     */
    class TipsViewMF extends MarqueeFactory<LinearLayout, String> {
        private final LayoutInflater inflater;

        TipsViewMF(Context mContext) {
            super(mContext);
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        protected LinearLayout generateMarqueeItemView(String data) {
            // Inflated with a null parent, so the row root's layout_* attributes are not resolved
            // against any parent here; the layout must contain a TextView with id content.
            final LinearLayout item = (LinearLayout) inflater.inflate(R.layout.view_item_marquee_match_tips, null);
            final TextView mTips = item.findViewById(R.id.content);
            mTips.setText(data);
            return item;
        }
    }
}
