/*
 * One-time beginner guide that circles a reference view over a transparent backdrop and places a
 * tip image level with it. show checks the "HL_MOVIE_EDITOR_1" flag and clears it only when
 * showInner reports success, so a failed attempt can run again later. onCreateView reads the
 * highlighter that onCreate stores, so it relies on onCreate having run first.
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
 *  添加事件成功引导
 */

public class MovieAddEventSuccessGuide extends GuidePage {
    public static void show(final View view) {
        if (BeginnerSettings.isShouldGuide("HL_MOVIE_EDITOR_1")) {
            if (new MovieAddEventSuccessGuide(view).showInner()) {
                BeginnerSettings.notShouldGuide("HL_MOVIE_EDITOR_1");
            }
        }
    }

    private MovieAddEventSuccessGuide(View refView) {
        super(refView);
    }

    private Highlighter highlightItem;

    @Override
    protected void onCreate(@NonNull View refView) {
        // Alpha 0 makes the backdrop fully transparent.
        setBackgroundColor(Color.argb(0, 255, 255, 255));
        // The circle's diameter is the shorter side of the view's rect; for example, 120 by 80
        // gives radius 40 at the rect's center.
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
        View container = layoutInflater.inflate(R.layout.guide_movie_add_event_success, null);

        View iv_tips = container.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) iv_tips.getLayoutParams();
        // Measured from the screen bottom, so the tip's bottom edge sits level with the
        // highlight's center. Example: a screen height of 1920 and a center at 1500 give 420.
        lp.bottomMargin = ScreenUtil.getHeightPixels() - highlightItem.getLocation().centerY();

        // A tap anywhere else only dismisses the guide, without any click-through.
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
        return "HL_MOVIE_EDITOR_1";
    }
}
