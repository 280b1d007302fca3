/*
 * Guide page for HL_102 that circles its target view, forwards taps on the circle to it, and
 * places the skip button from the highlight's location. onCreateView reads the Highlighter that
 * onCreate stores, so onCreate has to run first. Skipping the page also calls notShouldGuide for
 * several later ids.
 */
package com.evneren.gugu.modules.creation.guide.fresh;

import android.graphics.Path;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.lib.core.app.DisplayUtils;

/**
 * HL_102
 */
public class EditorSelectRoleGuide extends GuidePage {

    /**
     * Null until onCreate assigns it; onCreateView reads its location.
     */
    private Highlighter highlightItem;

    public EditorSelectRoleGuide(View decorView) {
        super(decorView);
    }

    @Override
    protected void onCreate(@NonNull View targetView) {
        highlightItem = HighlightItem.with(targetView)
                .shape((path, location) -> path.addCircle(location.centerX(), location.centerY(), Math.min(location.width(), location.height()) / 2, Path.Direction.CW))
                .setOnClickListener((guide, targetView1) -> {
                    guide.dismiss();
                    targetView1.performClick();
                }).show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.guide_editor_select_role, null);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.btn_skip).getLayoutParams();
        // The skip button is placed 180dp above the highlight's top. For example, a top of 800
        // with dp2px(180f) giving 540 results in a topMargin of 260. A highlight near the top of
        // the screen gives a negative margin.
        params.topMargin = highlightItem.getLocation().top - DisplayUtils.dp2px(180f);
        return view;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Override
    protected void onClickSkip(View view, Guide guide) {
        // After the base skip handling, HL_103, HL_105, HL_106 and HL_107 are suppressed; HL_104
        // is not among them, whereas the skip in EditorRoleGuide includes it.
        super.onClickSkip(view, guide);
        BeginnerSettings.notShouldGuide("HL_103");
        BeginnerSettings.notShouldGuide("HL_105");
        BeginnerSettings.notShouldGuide("HL_106");
        BeginnerSettings.notShouldGuide("HL_107");
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_102";
    }

}
