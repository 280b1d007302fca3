/*
 * Shows a beginner guide step that highlights a plays view and places a tip image under it at a
 * fixed right margin. It builds a padded round-rectangle highlight the same way as the movie page,
 * and reports the event id "HL_PENCIL_OLD_1". `PencilMovieOpusGuidePage` checks that same key
 * before chaining into this page.
 */
package com.evneren.gugu.module.global.createguide.guide.old;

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
import com.evneren.gugu.common.widget.guide.shape.RoundRectangleShape;

public class PencilPlaysOpusGuidePage extends GuidePage {

    private HighlightItem highlightPlays;

    public PencilPlaysOpusGuidePage(View plays) {
        // The plays view's left and right padding are handed to the shape so the highlight
        // excludes them.
        highlightPlays = new HighlightItem(plays, new LightShape(plays.getPaddingLeft(), plays.getPaddingRight()));
        // The `onClick` body is empty, so a tap on the highlight runs nothing from this page.
        highlightPlays.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View view) {
            }
        });
        appendHighlight(highlightPlays);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.guide_create_plays_opus, null);
        View tip = view.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tip.getLayoutParams();
        // Vertical placement follows the highlight: the tip starts 3dp above its bottom edge.
        // Horizontal placement is a fixed 30dp right margin and does not depend on the highlight's
        // position.
        layoutParams.topMargin = highlightPlays.getLocation().bottom - ScreenUtil.dpToPx(3f);
        layoutParams.rightMargin = ScreenUtil.dpToPx(30f);
        return view;
    }

    @Override
    protected void onClickKnow(View view, Guide guide) {
        // Nothing beyond the base behaviour: this page is the end of the chain.
        super.onClickKnow(view, guide);
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_PENCIL_OLD_1";
    }

    /**
     * Before the base class builds the path, this shape grows the rectangle 2dp at the top and
     * bottom and trims the padding from each side.
     */
    private static class LightShape extends RoundRectangleShape {
        private int paddingRight;
        private int paddingLeft;

        public LightShape(int paddingLeft,int paddingRight) {
            super(ScreenUtil.dpToPx(35f));
            this.paddingRight = paddingRight;
            this.paddingLeft = paddingLeft;
        }

        @Override
        public Path createHighlight(Path path) {
            Rect rect = getRect();
            rect.top -= ScreenUtil.dpToPx(2f);
            rect.bottom += ScreenUtil.dpToPx(2f);
            // For example, a view spanning 100..400px with 16px padding each side is highlighted
            // over 116..384px.
            rect.left += paddingLeft;
            rect.right -= paddingRight;
            setRect(rect);
            return super.createHighlight(path);
        }
    }
}
