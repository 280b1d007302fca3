/*
 * One-time guide that circles the target view and places a tip image 10 dp above the circle's
 * center. show builds the guide on targetView, then clears the "HL_MOVIE_EDITOR_7" flag only when
 * showInner returns true. A tap on the circle closes the guide and then clicks the view; other
 * taps only close it. onCreateView depends on the highlighter that onCreate stored.
 */
package com.evneren.gugu.module.movie.guide;

import android.graphics.Color;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;

/**
 * 创建编辑自由场角色引导
 */

public class MovieCreateDialogueRoleGuide extends GuidePage {
    public static void show(View anchorView, View targetView) {
        if (BeginnerSettings.isShouldGuide("HL_MOVIE_EDITOR_7")) {
            if (new MovieCreateDialogueRoleGuide(targetView).showInner()) {
                BeginnerSettings.notShouldGuide("HL_MOVIE_EDITOR_7");
            }
        }
    }

    private MovieCreateDialogueRoleGuide(View refView) {
        super(refView);
    }

    private Highlighter highlightItem;

    @Override
    protected void onCreate(@NonNull View refView) {
        setBackgroundColor(Color.argb(0, 255, 255, 255));
        highlightItem = HighlightItem.with(refView)
                .shape((path, rect) -> path.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, Path.Direction.CW))
                .setOnClickListener((guide, view) -> {
                    guide.dismiss();
                    view.performClick();
                })
                .show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater layoutInflater, @NonNull final Guide guide) {
        View container = layoutInflater.inflate(R.layout.guide_movie_create_dialogue_role, null);

        View iv_tips = container.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) iv_tips.getLayoutParams();
        // Measured from the screen bottom, the tip's bottom sits 10 dp above the highlight's
        // center. Example: a height of 1920, a center at 1500 and 10 dp equal to 30 px give 450,
        // which puts the bottom at 1470.
        lp.bottomMargin = ScreenUtil.getHeightPixels() - highlightItem.getLocation().centerY() + ScreenUtil.dpToPx(10);

        // Any tap outside the highlight only dismisses the guide.
        container.setOnClickListener(v -> guide.dismiss());
        return container;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_MOVIE_EDITOR_7";
    }
}
