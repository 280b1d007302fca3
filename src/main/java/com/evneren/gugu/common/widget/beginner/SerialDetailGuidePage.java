/*
 * Builds a guide page that highlights one tab of an MPagerSlidingTabStrip with an inward-shrunk
 * rounded rectangle and shows a tips image below it. Tapping the highlight dismisses the guide and
 * forwards the click to the tab view. The page expects the strip's first child to be the container
 * that holds the tab views.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.RoundRectangleShape;

public class SerialDetailGuidePage extends GuidePage {
    private HighlightItem highlightTab;

    public SerialDetailGuidePage(@NonNull MPagerSlidingTabStrip tabStrip, int position) {
        // Any first child that is not a ViewGroup throws ClassCastException here. position must be
        // a valid tab index, because getChildAt returns null for an index out of range.
        ViewGroup tabsContainer = (ViewGroup) tabStrip.getChildAt(0);
        highlightTab = new HighlightItem(tabsContainer.getChildAt(position), new SmallRect(ScreenUtil.dpToPx(20)));
        highlightTab.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(@NonNull Guide guide, @NonNull View view) {
                guide.dismiss();
                view.performClick();
            }
        });
        appendHighlight(highlightTab);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View tipsView = inflater.inflate(R.layout.v_beginner_serial_detail, null);
        View ivTips = tipsView.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams paramsTips = ((ViewGroup.MarginLayoutParams) ivTips.getLayoutParams());
        // Pushes the tips down by the tab's bottom edge. Example: a tab ending at y 400 adds 400
        // to topMargin.
        paramsTips.topMargin += highlightTab.getLocation().bottom;
        return tipsView;
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_90";
    }

    /**
     * Corner radius is 20dp, from the constructor. getRectF shrinks the base rect by 50dp on each
     * side and 2dp top and bottom; at 1dp = 1px a 300x100 rect becomes 200x96. A null from the
     * base class is returned unchanged.
     */
    private class SmallRect extends RoundRectangleShape {

        SmallRect(int radius) {
            super(radius);
        }

        @Override
        protected RectF getRectF() {
            RectF result = super.getRectF();
            if (result != null) {
                result.inset(ScreenUtil.dpToPx(50), ScreenUtil.dpToPx(2));
            }
            return result;
        }
    }
}
