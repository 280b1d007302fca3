/*
 * Shows the canvas-change hint for event HL_112. When acknowledged, it follows with
 * EditorCanvasAddGuide (HL_113) on the same author view; skipping instead clears HL_113 so that
 * follow-up never appears.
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
 * 第一次拥有画布引导（给予画布前）
 */
public class EditorFreshCanvasGuide extends GuidePage {

    public EditorFreshCanvasGuide(View view) {
        super(view);
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        return inflater.inflate(R.layout.guide_canvas_change, null);
    }

    @Override
    protected void onClickKnow(View guideView, Guide guide) {
        super.onClickKnow(guideView, guide);
        toNext();
    }

    private void toNext(){
        // HL_113 is cleared only when it is still pending and the follow-up actually shows, so a
        // false showInner leaves it set.
        if(BeginnerSettings.isShouldGuide("HL_113")) {
            if (new EditorCanvasAddGuide(getAuthorView()).showInner()) {
                BeginnerSettings.notShouldGuide("HL_113");
            }
        }
    }

    @Override
    protected void onClickSkip(View guideView, Guide guide) {
        super.onClickSkip(guideView, guide);
        // Skipping marks the follow-up as done without showing it.
        BeginnerSettings.notShouldGuide("HL_113");
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_112";
    }
}
