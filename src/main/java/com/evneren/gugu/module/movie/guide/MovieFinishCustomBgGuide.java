/*
 * Shows a one-time tip over the given view, paired with MovieFinishCustomEventGuide through ids 10
 * and 12. show() returns early unless both ids are pending and clears HL_MOVIE_EDITOR_10 only when
 * showInner() succeeds. onCreate() registers the view as a highlight with no custom shape and
 * stores it. onCreateView() then needs that stored highlight to place the tip image 10 dp below
 * the highlight's centre line. A tap on the highlight closes the page and clicks the view; a tap
 * elsewhere only closes it.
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
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;

public class MovieFinishCustomBgGuide extends GuidePage {
    /**
     * Written by onCreate() and read by onCreateView(); it is null before onCreate() runs.
     */
    private Highlighter highlightItem;

    public static void show(View view) {
        // MovieFinishCustomEventGuide tests the same two ids, so after either guide clears its own
        // id, neither show() gets past this check.
        if (!BeginnerSettings.isShouldGuide("HL_MOVIE_EDITOR_10") ||
                !BeginnerSettings.isShouldGuide("HL_MOVIE_EDITOR_12")) {
            return;
        }
        if (new MovieFinishCustomBgGuide(view).showInner()) {
            BeginnerSettings.notShouldGuide("HL_MOVIE_EDITOR_10");
        }
    }

    private MovieFinishCustomBgGuide(View view) {
        super(view);
    }

    @Override
    protected void onCreate(@NonNull View view) {
        this.setBackgroundColor(Color.argb(0, 255, 255, 255));
        // No shape() call is made, so the highlight outline is whatever HighlightItem uses by
        // default.
        highlightItem = HighlightItem.with(view)
                .setOnClickListener((guide, clickView) -> {
                    // Dismissing before performClick() means the forwarded click runs after the
                    // page has been asked to close.
                    guide.dismiss();
                    clickView.performClick();
                })
                .show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        final View view = inflater.inflate(R.layout.guide_movie_finish_custom_bg, null);

        final View ivTips = view.findViewById(R.id.iv_tips);
        final ViewGroup.MarginLayoutParams tipsLayoutParams = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // The 10 dp added to the bottom margin pushes the tip up, e.g. 1920 - 1500 + 30 = 450 px
        // at a density of 3, leaving a gap above the highlight's centre.
        tipsLayoutParams.bottomMargin = ScreenUtil.getHeightPixels() - highlightItem.getLocation().centerY() + ScreenUtil.dpToPx(10);

        // Taps outside the highlight close the page but are not forwarded.
        view.setOnClickListener(view1 -> guide.dismiss());
        return view;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_MOVIE_EDITOR_10";
    }
}
