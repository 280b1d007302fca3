/*
 * Guide that circles the target view and places a tip image 10 dp above the circle's center.
 * Unlike the other guides, show does not check a flag and calls showInner directly.
 * isShouldShowGuide still reports the "HL_MOVIE_EDITOR_4" flag, and onCreateView calls the
 * inherited notShouldGuide once its view is built. A tap on the circle closes the guide and then
 * clicks the view.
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
 * 创建角色引导
 */

public class MovieCreateRoleGuide extends GuidePage {
    public static void show(View anchorView, View targetView) {
        // The return value of showInner is ignored here.
        new MovieCreateRoleGuide(targetView).showInner();
    }

    private MovieCreateRoleGuide(View refView) {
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
        View container = layoutInflater.inflate(R.layout.guide_movie_create_role, null);

        View iv_tips = container.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) iv_tips.getLayoutParams();
        // Example: a height of 1920, a center at 1500 and 10 dp equal to 30 px give a bottom
        // margin of 450.
        lp.bottomMargin = ScreenUtil.getHeightPixels() - highlightItem.getLocation().centerY() + ScreenUtil.dpToPx(10);

        container.setOnClickListener(v -> guide.dismiss());
        // Runs while the view is being built, not after showInner returns as in the other guides.
        notShouldGuide();
        return container;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_MOVIE_EDITOR_4";
    }
}
