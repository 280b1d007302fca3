/*
 * Builds a guide step that outlines a given view with a rounded rectangle padded by 3 dp and
 * places a tip image below it. When the user taps the outlined area, the guide is dismissed and
 * the tap is passed on to the real view, or to that view's parent if the view does not handle it.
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
import com.evneren.gugu.common.widget.guide.shape.RoundRectangleShape;

public class SaveCharacterGuidePage extends GuidePage {

    private HighlightItem highlight;

    public SaveCharacterGuidePage(View highlightView) {
        highlight = new HighlightItem(highlightView, new LightShape());
        highlight.setPadding(ScreenUtil.dpToPx(3));
        highlight.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View highlight) {
                guide.dismiss();
                // performClick returns false when the view has no click listener, and then the
                // click goes to the parent instead; the cast assumes that parent is a View.
                if (!highlight.performClick()) {
                    ((View) highlight.getParent()).performClick();
                }
            }
        });
        appendHighlight(highlight);
    }

    @Override
    protected @Nullable String getEventId() {
        return "HL_50";
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View tipsView = inflater.inflate(R.layout.v_beginner_save_character, null);
        View ivTips = tipsView.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams paramsTips = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // The top margin grows by the highlight's bottom coordinate, which drops the tip just
        // below it; for example, a bottom edge at 600 px adds 600 px to the existing margin.
        paramsTips.topMargin += highlight.getLocation().bottom;
        return tipsView;
    }

    /**
     * Fixes the highlight's corner radius at 20 dp.
     */
    private static class LightShape extends RoundRectangleShape {
        LightShape() {
            super(ScreenUtil.dpToPx(20));
        }
    }

}
