/*
 * Builds a guide page that outlines one view with a zero-radius rounded rectangle and shows a tips
 * image above it. Tapping the highlight only dismisses the guide; the click is not passed on to
 * the highlighted view. The tips image is placed in a one-shot pre-draw callback, because the
 * placement needs the image's own height, which is only known after layout has run.
 */
package com.evneren.gugu.common.widget.beginner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.RoundRectangleShape;

public class CreateTalkBoxEditGuidePage extends GuidePage {
    private HighlightItem highlight;

    public CreateTalkBoxEditGuidePage(@NonNull View bottomView) {
        // Radius 0 gives square corners, so the outline follows bottomView's rectangle.
        highlight = new HighlightItem(bottomView, new RoundRectangleShape(0));
        highlight.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(@NonNull Guide guide, @NonNull View highlight) {
                guide.dismiss();
            }
        });
        appendHighlight(highlight);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull final Guide guide) {
        View tipsView = inflater.inflate(R.layout.v_beginner_create_talk_box_edit, null);
        final View ivTips = tipsView.findViewById(R.id.iv_tips);
        //iv_tips
        ivTips.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewGroup.MarginLayoutParams paramsTips = ((ViewGroup.MarginLayoutParams) ivTips.getLayoutParams());
                // Lifts the image so its bottom lands at the highlight's top, on top of the
                // layout's own margin. Example: highlight top 1500 and image height 300 add 1200
                // to topMargin.
                paramsTips.topMargin += highlight.getLocation().top - ivTips.getHeight();
                ivTips.setLayoutParams(paramsTips);
                // Removing the listener keeps the offset from being added again on the pass that
                // setLayoutParams triggers; returning false cancels this frame so the image is not
                // drawn at its old spot.
                ivTips.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        return tipsView;
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_26";
    }
}
