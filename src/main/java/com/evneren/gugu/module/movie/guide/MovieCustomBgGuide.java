/*
 * Shows a one-time tip over the given view. show() first checks that two beginner ids are still
 * pending. It then builds the page and clears HL_MOVIE_EDITOR_9 when showInner() returns true.
 * onCreate() registers the view as a rectangular highlight, and onCreateView() reads that
 * highlight's location to place the tip image, so onCreate() must have run first or highlightItem
 * is still null. Tapping the highlight closes the page and passes the click on to the view;
 * tapping anywhere else on the tip layout only closes it.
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
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;

public class MovieCustomBgGuide extends GuidePage {
    /**
     * Assigned in onCreate() and read in onCreateView() to position the tip, so it stays null
     * until onCreate() runs.
     */
    private Highlighter highlightItem;

    public static void show(View view) {
        // Both ids 9 and 11 must still be pending. MovieCustomEventGuide checks the same pair, so
        // once either guide clears its own id, the other's show() returns here.
        if (!BeginnerSettings.isShouldGuide("HL_MOVIE_EDITOR_9") ||
                !BeginnerSettings.isShouldGuide("HL_MOVIE_EDITOR_11")) {
            return;
        }
        // The flag is cleared only when showInner() reports success, so a page that did not show
        // can be tried again later.
        if (new MovieCustomBgGuide(view).showInner()) {
            BeginnerSettings.notShouldGuide("HL_MOVIE_EDITOR_9");
        }
    }

    private MovieCustomBgGuide(View view) {
        super(view);
    }

    @Override
    protected void onCreate(@NonNull View view) {
        // Alpha is 0, so this background is fully transparent.
        this.setBackgroundColor(Color.argb(0, 255, 255, 255));
        final int spaceSize = 0;
        // A rounded rectangle with corner radius 0 is a plain rectangle over the target's bounds.
        highlightItem = HighlightItem.with(view)
                .shape((path, rect) -> path.addRoundRect(new RectF(rect), spaceSize, spaceSize, Path.Direction.CW))
                .setOnClickListener((guide, clickView) -> {
                    // The page is dismissed before the click is forwarded, so the view underneath
                    // still receives the user's tap.
                    guide.dismiss();
                    clickView.performClick();
                })
                .show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        final View view = inflater.inflate(R.layout.guide_movie_custom_bg, null);

        final View ivTips = view.findViewById(R.id.iv_tips);
        final ViewGroup.MarginLayoutParams tipsLayoutParams = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // Distance from the highlight's vertical centre to the screen bottom, e.g. 1920 - 1500 =
        // 420 px. If the layout fills the screen height, this puts the tip's bottom edge level
        // with the highlight's centre. The cast requires iv_tips's parent to supply margin layout
        // params.
        tipsLayoutParams.bottomMargin =  ScreenUtil.getHeightPixels() - highlightItem.getLocation().centerY();

        // Taps outside the highlight only close the page; the target view is not clicked.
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
        return "HL_MOVIE_EDITOR_9";
    }
}
