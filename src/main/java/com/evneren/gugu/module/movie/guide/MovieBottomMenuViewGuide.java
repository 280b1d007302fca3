/*
 * One-time guide that shows a full layout over a transparent backdrop, with no highlight or
 * positioning. show reads the "HL_MOVIE_EDITOR_0" flag, shows the guide at once, and clears the
 * flag only if showInner returns true.
 */
package com.evneren.gugu.module.movie.guide;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;

/**
 * 电影编辑菜单页，底部功能菜单介绍
 */

public class MovieBottomMenuViewGuide extends GuidePage {
    public static void show(final View view) {
        if (BeginnerSettings.isShouldGuide("HL_MOVIE_EDITOR_0")) {
            if (new MovieBottomMenuViewGuide(view).showInner()) {
                BeginnerSettings.notShouldGuide("HL_MOVIE_EDITOR_0");
            }
        }
    }

    private MovieBottomMenuViewGuide(View refView) {
        super(refView);
        // The transparent backdrop is set in the constructor, since this guide has no onCreate
        // override.
        setBackgroundColor(Color.argb(0, 255, 255, 255));
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater layoutInflater, @NonNull final Guide guide) {
        View container = layoutInflater.inflate(R.layout.guide_movie_bottom_menu_view, null);
        // Any tap on the layout dismisses the guide.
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
        return "HL_MOVIE_EDITOR_0";
    }
}
