/*
 * One-time guide that outlines the target view with a plain rectangle and sets the tip image just
 * above its top edge. show builds the guide on targetView and clears the "HL_MOVIE_EDITOR_8" flag
 * only when showInner returns true. A tap on the highlight closes the guide and then clicks the
 * view; any other tap only closes it. onCreateView relies on the highlighter that onCreate stored.
 */
package com.evneren.gugu.module.movie.guide;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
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
 * 背景或者事件或者画面菜单按钮引导
 */

public class MovieBgOrEventOrTableauMenuGuide extends GuidePage {
    public static void show(View anchorView, View targetView) {
        if (BeginnerSettings.isShouldGuide("HL_MOVIE_EDITOR_8")) {
            if (new MovieBgOrEventOrTableauMenuGuide(targetView).showInner()) {
                BeginnerSettings.notShouldGuide("HL_MOVIE_EDITOR_8");
            }
        }
    }

    private MovieBgOrEventOrTableauMenuGuide(View refView) {
        super(refView);
    }

    private Highlighter highlightItem;

    @Override
    protected void onCreate(@NonNull View refView) {
        setBackgroundColor(Color.argb(0, 255, 255, 255));
        highlightItem = HighlightItem.with(refView)
                .shape((path, rect) -> path.addRoundRect(new RectF(rect), 0, 0, Path.Direction.CW))
                .setOnClickListener((guide, view) -> {
                    guide.dismiss();
                    view.performClick();
                })
                .show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater layoutInflater, @NonNull final Guide guide) {
        View container = layoutInflater.inflate(R.layout.guide_movie_bg_menu, null);

        View iv_tips = container.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) iv_tips.getLayoutParams();
        // The tip's bottom lands 10 dp below the highlight's top edge, measured from the screen
        // bottom. Example: a height of 1920, a top at 1700 and 10 dp equal to 30 px give 190,
        // which puts the bottom at 1730.
        lp.bottomMargin = DisplayUtils.getHeightPixels() - highlightItem.getLocation().top - DisplayUtils.dp2px(10);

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
        return "HL_MOVIE_EDITOR_8";
    }
}
