/*
 * Shows a one-time tip over the given view after a short delay. show() checks HL_MOVIE_EDITOR_2
 * immediately, then posts the build and showInner() call 200 ms later on the view. It clears the
 * id only if that delayed call succeeds. onCreate() makes the view a circular highlight, and
 * onCreateView() sets the tip image's top margin to the highlight's centre, which depends on
 * onCreate() having run first. Tapping the highlight closes the page and clicks the view; tapping
 * elsewhere only closes it.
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

public class MovieSceneManageGuide extends GuidePage {
    /**
     * Null until onCreate() sets it; onCreateView() reads its location.
     */
    private Highlighter highlightItem;

    public static void show(View view) {
        // This check runs once before the delay and is not repeated inside the posted task.
        if (!BeginnerSettings.isShouldGuide("HL_MOVIE_EDITOR_2")) {
            return;
        }
        // The page is created and shown 200 ms after the call, on the view's message queue, not
        // synchronously inside show().
        view.postDelayed(() -> {
            if (new MovieSceneManageGuide(view).showInner()) {
                BeginnerSettings.notShouldGuide("HL_MOVIE_EDITOR_2");
            }
        }, 200);
    }

    private MovieSceneManageGuide(View view) {
        super(view);
    }

    @Override
    protected void onCreate(@NonNull View view) {
        // A zero alpha leaves the background transparent.
        this.setBackgroundColor(Color.argb(0, 255, 255, 255));
        // The circle's radius is half the shorter side of the view's rect, e.g. 100 x 60 gives 30,
        // centred on the view.
        highlightItem = HighlightItem.with(view)
                .shape((path, rect) -> path.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, Path.Direction.CW))
                .setOnClickListener((guide, clickView) -> {
                    // Closing first and then calling performClick() still delivers the tap to the
                    // underlying view.
                    guide.dismiss();
                    clickView.performClick();
                })
                .show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        final View view = inflater.inflate(R.layout.guide_movie_scene_manage, null);

        final View ivTips = view.findViewById(R.id.iv_tips);
        final ViewGroup.MarginLayoutParams tipsLayoutParams = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // The tip's top edge is placed at the highlight's vertical centre, e.g. a centre at y =
        // 600 gives a top margin of 600 px.
        tipsLayoutParams.topMargin = highlightItem.getLocation().centerY();

        // Taps on the tip layout outside the highlight only dismiss the page.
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
        return "HL_MOVIE_EDITOR_2";
    }
}
