/*
 * A beginner-guide page, reached from SquareDreamIslandGuide, that circles materialView and places
 * a tip image just below it under the event id HL_SQUARE_0. When the user taps the "know" action,
 * it opens SquarePostGuide for publishView, but only while BeginnerSettings says HL_SQUARE_1
 * should still guide. That flag is cleared only when show() returns true.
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
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.CircleShape;

public class SquareMaterialGuide extends GuidePage {

    /**
     * Held only to build the SquarePostGuide page.
     */
    private View publishView;
    private HighlightItem highlightItem;

    public SquareMaterialGuide(View materialView, View publishView) {
        this.publishView = publishView;
        highlightItem = new HighlightItem(materialView, new LightShape());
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
        View tipsView = inflater.inflate(R.layout.guide_square_material, null);

        View ivTips = tipsView.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams ivTipsParams = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // The tip's top margin equals the highlight's bottom edge, so the image starts just under
        // the highlighted view; the cast needs MarginLayoutParams from the parent of iv_tips.
        ivTipsParams.topMargin = highlightItem.getLocation().bottom;

        return tipsView;
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_SQUARE_0";
    }

    @Override
    protected void onClickKnow(View view, Guide guide) {
        super.onClickKnow(view, guide);
        if (BeginnerSettings.isShouldGuide("HL_SQUARE_1")) {
            GuidePage guidePage = new SquarePostGuide(publishView);
            // If the page could not be shown, HL_SQUARE_1 stays set and the page can be offered
            // again later.
            boolean show = guide.page(guidePage).show();
            if (show) {
                BeginnerSettings.notShouldGuide("HL_SQUARE_1");
            }
        }
    }

    private static class LightShape extends CircleShape {
        @Override
        public Path createHighlight(Path path) {
            // Grows the circle's box by 30dp on every side, so a view 120px tall becomes 300px
            // tall if 30dp is 90px.
            Rect rect = getRect();
            rect.top -= ScreenUtil.dpToPx(30f);
            rect.bottom += ScreenUtil.dpToPx(30f);
            rect.left -= ScreenUtil.dpToPx(30f);
            rect.right += ScreenUtil.dpToPx(30f);
            setRect(rect);
            return super.createHighlight(path);
        }
    }
}
