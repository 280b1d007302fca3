/*
 * A beginner-guide page that circles dreamIslandView with an enlarged highlight and places a tip
 * image above it. When the user taps the "know" action, it opens SquareMaterialGuide, which in
 * turn can open SquarePostGuide. The material and publish views are held only to build those later
 * pages. Each follow-up page opens only while BeginnerSettings says its event id should still
 * guide, and its flag is cleared only when show() returns true.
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

public class SquareDreamIslandGuide extends GuidePage {

    private View materialView;
    private View publishView;
    private HighlightItem highlightItem;

    public SquareDreamIslandGuide(View materialView, View publishView, View dreamIslandView) {
        this.materialView = materialView;
        this.publishView = publishView;
        highlightItem = new HighlightItem(dreamIslandView, new LightShape());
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
        View tipsView = inflater.inflate(R.layout.guide_square_dream_isiand, null);

        View ivTips = tipsView.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams ivTipsParams = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // Puts the tip image 160dp above the highlight's top edge; the parent of iv_tips must give
        // MarginLayoutParams, or the cast fails.
        ivTipsParams.topMargin = highlightItem.getLocation().top - ScreenUtil.dpToPx(160f);

        return tipsView;
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_SQUARE_2";
    }

    @Override
    protected void onClickKnow(View view, Guide guide) {
        super.onClickKnow(view, guide);
        if (BeginnerSettings.isShouldGuide("HL_SQUARE_0")) {
            GuidePage guidePage = new SquareMaterialGuide(materialView, publishView);
            // The HL_SQUARE_0 flag is cleared only if the page was really shown, so a page that
            // could not be shown is offered again next time.
            boolean show = guide.page(guidePage).show();
            if (show) {
                BeginnerSettings.notShouldGuide("HL_SQUARE_0");
            }
        }
    }

    private static class LightShape extends CircleShape {
        @Override
        public Path createHighlight(Path path) {
            // Grows the circle's bounding rectangle by 30dp on each side before the circle path is
            // built; if 30dp is 90px, a 100px-wide view gets a 280px-wide box.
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
