/*
 * Spotlights one view with a 5dp-radius outline and stacks a tip image and a skip button above it
 * after layout. Tapping the highlight only dismisses the guide; unlike the sibling pages it does
 * not call performClick on the view. The event id is "HL_21".
 */
package com.evneren.gugu.common.widget.beginner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.RoundRectangleShape;

public class CreateSelectActionGuidePage extends GuidePage {

    public CreateSelectActionGuidePage(View view) {
        // highlightButton is declared below the constructor, which Java allows because the field
        // has no initialiser that could overwrite this assignment.
        highlightButton = new HighlightItem(view, new RoundRectangleShape(ScreenUtil.dpToPx(5)));
        highlightButton.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View view) {
                guide.dismiss();
            }
        });
        appendHighlight(highlightButton);
    }

    private HighlightItem highlightButton;

    @Override
    protected @NonNull View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.v_beginner_create_select_action, null);

        final View btnSkip = view.findViewById(R.id.btn_skip);
        final View ivTips = view.findViewById(R.id.iv_tips);
        // One-shot pre-draw callback: measured heights are available here, and returning false
        // drops the frame that would use the old margins.
        ivTips.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewGroup.MarginLayoutParams pTips = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
                // The tip ends 5dp above the highlight: with top 900px, tip height 150px and 5dp =
                // 10px at density 2, the margin is 740px.
                pTips.topMargin = highlightButton.getLocation().top - ivTips.getHeight() - ScreenUtil.dpToPx(5);
                ivTips.setLayoutParams(pTips);

                ViewGroup.MarginLayoutParams pSkip = (ViewGroup.MarginLayoutParams) btnSkip.getLayoutParams();
                // The skip button sits 75dp above the tip: 740 - 60 - 150 = 530px for a 60px
                // button at density 2.
                pSkip.topMargin = pTips.topMargin - btnSkip.getHeight() - ScreenUtil.dpToPx(75);
                btnSkip.setLayoutParams(pSkip);

                ivTips.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

        return view;
    }

    @Override
    protected @Nullable String getEventId() {
        return "HL_21";
    }
}
