/*
 * The last beginner-guide page in the chain, under event id HL_SQUARE_1. It circles publishView
 * with a highlight only slightly larger than the view and places a tip image above it and offset
 * from it. It does not override onClickKnow, so tapping the "know" action opens no further page.
 */
package com.evneren.gugu.modules.home.square.guide;

import android.graphics.Path;
import android.graphics.Rect;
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

public class SquarePostGuide extends GuidePage {

    private HighlightItem highlightItem;

    public SquarePostGuide(View publishView) {
        highlightItem = new HighlightItem(publishView, new LightShape());
        // A tap on the highlighted area goes to a listener that does nothing.
        highlightItem.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View highlight) {
            }
        });
        appendHighlight(highlightItem);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View tipsView = inflater.inflate(R.layout.guide_square_post, null);

        View ivTips = tipsView.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams ivTipsParams = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // Lifts the tip image 60dp above the highlight's top edge; the cast needs
        // MarginLayoutParams from the parent of iv_tips.
        ivTipsParams.topMargin = highlightItem.getLocation().top - ScreenUtil.dpToPx(60f);
        // The right margin is the highlight's width plus 30dp: a highlight 150px wide, with 30dp
        // at 90px, gives 240px.
        ivTipsParams.rightMargin = highlightItem.getLocation().width() + ScreenUtil.dpToPx(30f);

        return tipsView;
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_SQUARE_1";
    }

    private static class LightShape extends CircleShape {
        @Override
        public Path createHighlight(Path path) {
            // Grows the box by only 5dp per side, so the ring sits close around publishView,
            // unlike the 30dp used on the other pages.
            Rect rect = getRect();
            rect.top -= ScreenUtil.dpToPx(5f);
            rect.bottom += ScreenUtil.dpToPx(5f);
            rect.left -= ScreenUtil.dpToPx(5f);
            rect.right += ScreenUtil.dpToPx(5f);
            setRect(rect);
            return super.createHighlight(path);
        }
    }
}
