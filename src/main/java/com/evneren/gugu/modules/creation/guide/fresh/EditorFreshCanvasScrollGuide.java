/*
 * Shows the canvas-scroll hint for event HL_114, reached from EditorAddPageSuccessGuide. On
 * acknowledgement it moves on to EditorComicPageSortGuide (HL_109), highlighting the same view;
 * skipping clears HL_109 instead.
 */
package com.evneren.gugu.modules.creation.guide.fresh;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;

/**
 * 第一次拥有画布引导（给予画布后）
 */
public class EditorFreshCanvasScrollGuide extends GuidePage {

    /**
     * Serves as both the author view and the follow-up's target; it may be null.
     */
    @Nullable
    private final View tvOverview;

    EditorFreshCanvasScrollGuide(@Nullable View tvOverview) {
        super(tvOverview);
        this.tvOverview = tvOverview;
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        return inflater.inflate(R.layout.v_beginner_old_canvas_scroll, null);
    }

    @Override
    protected void onClickKnow(View guideView, Guide guide) {
        super.onClickKnow(guideView, guide);
        toNext();
    }

    private void toNext(){
        // Without a tvOverview there is nothing to highlight, so the follow-up is skipped and
        // HL_109 stays set. Otherwise HL_109 is cleared only when showInner returns true.
        if(BeginnerSettings.isShouldGuide("HL_109") && tvOverview != null) {
            if (new EditorComicPageSortGuide(tvOverview).showInner()) {
                BeginnerSettings.notShouldGuide("HL_109");
            }
        }
    }

    @Override
    protected void onClickSkip(View guideView, Guide guide) {
        super.onClickSkip(guideView, guide);
        BeginnerSettings.notShouldGuide("HL_109");
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_114";
    }
}
