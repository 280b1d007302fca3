/*
 * Shows the first step of a beginner guide that highlights a movie view with a padded, rounded
 * shape and places a tip image just under it. The constructor builds the highlight, `onCreateView`
 * positions the tip from the highlight's location, and `onClickKnow` can chain into
 * `PencilPlaysOpusGuidePage` on the same `Guide`. That second page is shown only when the
 * constructor flag is true and the "HL_PENCIL_OLD_1" guide is still pending. The key is marked
 * done only if the chained page actually showed.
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
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.RoundRectangleShape;

public class PencilMovieOpusGuidePage extends GuidePage {

    private boolean showPlaysGuide;
    private HighlightItem highlightMovie;
    private View playsView;

    public PencilMovieOpusGuidePage(View movie, View plays, boolean showPlaysGuide) {
        this.showPlaysGuide = showPlaysGuide;
        playsView = plays;
        // The movie view's own left and right padding go to the shape, so the highlight hugs the
        // content instead of the padded box.
        highlightMovie = new HighlightItem(movie, new LightShape(movie.getPaddingLeft(), movie.getPaddingRight()));
        // The listener's `onClick` body is empty, so tapping the highlight runs nothing from this
        // page.
        highlightMovie.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View view) {
            }
        });
        appendHighlight(highlightMovie);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.guide_create_movie_opus, null);
        View tip = view.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tip.getLayoutParams();
        // The tip sits 3dp above the highlight's bottom edge. For example, with bottom 400px and
        // 3dp equal to 9px, `topMargin` is 391. Editing the params in place is enough because the
        // inflated view has not been laid out yet.
        layoutParams.topMargin = highlightMovie.getLocation().bottom - ScreenUtil.dpToPx(3f);
        layoutParams.leftMargin = highlightMovie.getLocation().left + ScreenUtil.dpToPx(5f);
        return view;
    }

    @Override
    protected void onClickKnow(View view, Guide guide) {
        super.onClickKnow(view, guide);
        // chain into the plays guide page if it has not been shown yet
        if (BeginnerSettings.isShouldGuide("HL_PENCIL_OLD_1") && showPlaysGuide) {
            GuidePage page = new PencilPlaysOpusGuidePage(playsView);
            boolean show = guide.page(page).show();
            // If `show()` returns false, the key stays pending and the chain can run again later.
            if (show) {
                BeginnerSettings.notShouldGuide("HL_PENCIL_OLD_1");
            }
        }
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_PENCIL_OLD_0";
    }

    /**
     * Resizes the base rectangle before building the path; a 35dp value goes to the
     * round-rectangle base.
     */
    private static class LightShape extends RoundRectangleShape {
        private int paddingRight;
        private int paddingLeft;

        public LightShape(int paddingLeft, int paddingRight) {
            super(ScreenUtil.dpToPx(35f));
            this.paddingRight = paddingRight;
            this.paddingLeft = paddingLeft;
        }

        @Override
        public Path createHighlight(Path path) {
            Rect rect = getRect();
            // The rectangle grows 2dp up and down but shrinks by the padding on each side. For
            // example, left 0 and right 300 with 20px padding on both sides become 20 and 280.
            rect.top -= ScreenUtil.dpToPx(2f);
            rect.bottom += ScreenUtil.dpToPx(2f);
            rect.left += paddingLeft;
            rect.right -= paddingRight;
            setRect(rect);
            return super.createHighlight(path);
        }
    }
}
