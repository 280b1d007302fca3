/*
 * One-time guide with a transparent backdrop and no highlight; its tip image sits 180 dp from the
 * top. show reads the "HL_MOVIE_EDITOR_13" flag, posts the guide with a 300 ms delay, and clears
 * the flag only when showInner returns true.
 */
package com.evneren.gugu.module.movie.guide;

import android.graphics.Color;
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

/**
 * 修改自定义背景引导推送
 */

public class MovieAlterCustomBgGuide extends GuidePage {
    public static void show(final View view) {
        if (BeginnerSettings.isShouldGuide("HL_MOVIE_EDITOR_13")) {
            // The delay runs on the view's message queue, and the flag is not checked again when
            // it fires.
            view.postDelayed(() -> {
                if (new MovieAlterCustomBgGuide(view).showInner()) {
                    BeginnerSettings.notShouldGuide("HL_MOVIE_EDITOR_13");
                }
            }, 300);
        }
    }

    private MovieAlterCustomBgGuide(View refView) {
        super(refView);
        // Set in the constructor here, not in onCreate as the highlighting guides do.
        setBackgroundColor(Color.argb(0, 255, 255, 255));
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater layoutInflater, @NonNull final Guide guide) {
        View container = layoutInflater.inflate(R.layout.guide_movie_alter_custom_bg, null);

        View iv_tips = container.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) iv_tips.getLayoutParams();
        // ScreenUtil converts 180 dp to pixels for the screen's density.
        lp.topMargin = ScreenUtil.dpToPx(180);

        // Any tap dismisses the guide, with no click-through.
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
        return "HL_MOVIE_EDITOR_13";
    }
}
