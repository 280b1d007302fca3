/*
 * Shows the hint for event HL_113 on the view it is given. EditorFreshCanvasGuide creates it, and
 * it starts no further hint of its own.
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
class EditorCanvasAddGuide extends GuidePage {

    EditorCanvasAddGuide(View view) {
        super(view);
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        return inflater.inflate(R.layout.guide_canvas_add, null);
    }

    /**
     * Acknowledge and skip only defer to the base class; this page has no later flag to clear and
     * no further hint to start.
     */
    @Override
    protected void onClickKnow(View guideView, Guide guide) {
        super.onClickKnow(guideView, guide);
    }

    @Override
    protected void onClickSkip(View guideView, Guide guide) {
        super.onClickSkip(guideView, guide);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_113";
    }
}
