/*
 * Shows a one-step hint for event HL_108 after a page is added, and hands off to the canvas-scroll
 * hint (HL_114) when the hint view is tapped. Skipping clears both HL_114 and HL_109, so neither
 * later hint appears.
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
 * 第一次创建页面漫画页面增加了
 */
public class EditorAddPageSuccessGuide extends GuidePage {

    /**
     * Kept only to build EditorFreshCanvasScrollGuide. It may be null, and that guide then skips
     * its own follow-up.
     */
    @Nullable
    private final View tvOverview;

    public EditorAddPageSuccessGuide(@Nullable View tvOverview) {
        super(tvOverview);
        this.tvOverview = tvOverview;
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull final Guide guide) {
        final View view = inflater.inflate(R.layout.guide_editor_add_success, null);
        // Any tap on the hint view dismisses it first. HL_114 is cleared only when it is still
        // pending and showInner returns true, so a follow-up that fails to show stays set.
        view.setOnClickListener(view1 -> {
            guide.dismiss();

            if (BeginnerSettings.isShouldGuide("HL_114") && new EditorFreshCanvasScrollGuide(tvOverview).showInner()) {
                BeginnerSettings.notShouldGuide("HL_114");
            }
        });
        return view;
    }

    @Override
    protected void onClickSkip(View view, Guide guide) {
        super.onClickSkip(view, guide);
        BeginnerSettings.notShouldGuide("HL_114");
        BeginnerSettings.notShouldGuide("HL_109");
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_108";
    }

}
