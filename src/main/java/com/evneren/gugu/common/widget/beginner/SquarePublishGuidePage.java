/*
 * Builds a guide page that circles a publish view and places a next button and a tips image
 * relative to it. Tapping the circle dismisses the guide and then forwards the click to the
 * publish view. Both placements are worked out from the highlight's bounds while the view is
 * created, by adding offsets to the margins already set in the layout.
 */
package com.evneren.gugu.common.widget.beginner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.CircleShape;

public class SquarePublishGuidePage extends GuidePage {
    private HighlightItem highlightPublish;

    public SquarePublishGuidePage(@NonNull View publishView) {
        highlightPublish = new HighlightItem(publishView, new CircleShape());
        highlightPublish.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(@NonNull Guide guide, @NonNull View highlight) {
                guide.dismiss();
                highlight.performClick();
            }
        });
        appendHighlight(highlightPublish);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View tipsView = inflater.inflate(R.layout.v_beginner_square_publish, null);
        // btn_next
        View btnNext = tipsView.findViewById(R.id.btn_next);
        ViewGroup.MarginLayoutParams paramsNext = (ViewGroup.MarginLayoutParams) btnNext.getLayoutParams();
        // Shifts the button down by the highlight's top, so its top lines up with the circle's top
        // plus the layout margin.
        paramsNext.topMargin += highlightPublish.getLocation().top;
        // Adds the gap from the highlight's left edge to the screen width, so the button ends at
        // that edge. Example: width 1080 and left 950 add 130.
        paramsNext.rightMargin += (ScreenUtil.getWidthPixels() - highlightPublish.getLocation().left);
        // iv_tips
        View ivTips = tipsView.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams paramsTips = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // Adds the distance from the highlight's top to the screen bottom, lifting the tips above
        // the highlight. Example: height 1920 and top 1750 add 170.
        paramsTips.bottomMargin += (ScreenUtil.getHeightPixels() - highlightPublish.getLocation().top);
        return tipsView;
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_33";
    }
}
