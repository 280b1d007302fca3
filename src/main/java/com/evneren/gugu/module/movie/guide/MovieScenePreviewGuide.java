/*
 * Shows a one-time tip over the given view. show() returns unless HL_MOVIE_EDITOR_3 is pending,
 * then shows the page and clears that id if showInner() returns true. onCreate() registers a
 * circular highlight around the view, and onCreateView() places the tip image so its top starts at
 * that highlight's centre. This needs onCreate() to have run first. Taps on the highlight close
 * the page and click the view, while other taps only close it.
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
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;

public class MovieScenePreviewGuide extends GuidePage {
    /**
     * Holds the highlight built in onCreate() so that onCreateView() can read its position.
     */
    private Highlighter highlightItem;

    public static void show(View view) {
        if (!BeginnerSettings.isShouldGuide("HL_MOVIE_EDITOR_3")) {
            return;
        }
        // The id is marked only after a successful show, so it stays pending if nothing was shown.
        if (new MovieScenePreviewGuide(view).showInner()) {
            BeginnerSettings.notShouldGuide("HL_MOVIE_EDITOR_3");
        }
    }

    /**
     * This constructor is public, so callers can create the page directly and bypass show()'s flag
     * check and clearing.
     */
    public MovieScenePreviewGuide(View view) {
        super(view);
    }

    @Override
    protected void onCreate(@NonNull View view) {
        // Transparent background, since the alpha is 0.
        this.setBackgroundColor(Color.argb(0, 255, 255, 255));
        // A circle centred on the view with radius min(width, height) / 2, e.g. 90 for a 180 x 200
        // rect.
        highlightItem = HighlightItem.with(view)
                .shape((path, rect) -> path.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, Path.Direction.CW))
                .setOnClickListener((guide, clickView) -> {
                    // The page closes before the forwarded click reaches the highlighted view.
                    guide.dismiss();
                    clickView.performClick();
                })
                .show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        final View view = inflater.inflate(R.layout.guide_movie_scene_preview, null);

        final View ivTips = view.findViewById(R.id.iv_tips);
        final ViewGroup.MarginLayoutParams tipsLayoutParams = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // The top margin equals the highlight's centre y, so a centre at 500 places the tip's top
        // edge at 500 px.
        tipsLayoutParams.topMargin = highlightItem.getLocation().centerY();

        // A tap on the tip layout outside the highlight closes the page without clicking the
        // target.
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
        return "HL_MOVIE_EDITOR_3";
    }
}
