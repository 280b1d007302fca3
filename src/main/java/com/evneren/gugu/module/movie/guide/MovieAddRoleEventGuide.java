/*
 * One-time guide with a transparent backdrop and no highlighted view; its tip image sits 160 dp
 * from the top. show reads the "HL_MOVIE_EDITOR_5" flag, then waits 300 ms on the view's message
 * queue before building the guide. It clears the flag only if showInner reports success.
 */
package com.evneren.gugu.module.movie.guide;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.lib.core.app.DisplayUtils;

/**
 * 添加角色事件引导
 */

public class MovieAddRoleEventGuide extends GuidePage {
    public static void show(final View view) {
        if (BeginnerSettings.isShouldGuide("HL_MOVIE_EDITOR_5")) {
            // The flag is not read again after the delay, so two calls within 300 ms can each post
            // a guide.
            view.postDelayed(() -> {
                if (new MovieAddRoleEventGuide(view).showInner()) {
                    BeginnerSettings.notShouldGuide("HL_MOVIE_EDITOR_5");
                }
            }, 300);
        }
    }

    private MovieAddRoleEventGuide(View refView) {
        super(refView);
    }

    @Override
    protected void onCreate(@NonNull View refView) {
        setBackgroundColor(Color.argb(0, 255, 255, 255));
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater layoutInflater, @NonNull final Guide guide) {
        View container = layoutInflater.inflate(R.layout.guide_movie_add_role_event, null);

        View iv_tips = container.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) iv_tips.getLayoutParams();
        // dp2px converts 160 dp into pixels for the screen's density.
        lp.topMargin = DisplayUtils.dp2px(160);

        // Any tap dismisses the guide; nothing is passed through to the reference view.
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
        return "HL_MOVIE_EDITOR_5";
    }
}
