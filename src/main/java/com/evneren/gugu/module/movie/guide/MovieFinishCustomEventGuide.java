/*
 * Shows a one-time tip over the given view, sharing ids 10 and 12 with MovieFinishCustomBgGuide.
 * show() bails out unless both ids are pending, and clears only HL_MOVIE_EDITOR_12, and only once
 * showInner() returns true. onCreate() wraps the view in a zero-radius rounded-rectangle highlight
 * whose click closes the page and then clicks the view. onCreateView() inflates its own tip layout
 * and uses that highlight's centre to set the tip's bottom margin, so it must run after
 * onCreate(). Any tap on the tip layout outside the highlight only dismisses the page.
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

public class MovieFinishCustomEventGuide extends GuidePage {
    /**
     * The highlight stored by onCreate(); onCreateView() reads its location and would fail if it
     * were still null.
     */
    private Highlighter highlightItem;

    public static void show(View view) {
        // The check is identical to MovieFinishCustomBgGuide's, so clearing either id here or
        // there stops both guides from showing again.
        if (!BeginnerSettings.isShouldGuide("HL_MOVIE_EDITOR_10") ||
                !BeginnerSettings.isShouldGuide("HL_MOVIE_EDITOR_12")) {
            return;
        }
        // The id is marked as done only after a successful show, so a failed attempt leaves it
        // pending.
        if (new MovieFinishCustomEventGuide(view).showInner()) {
            BeginnerSettings.notShouldGuide("HL_MOVIE_EDITOR_12");
        }
    }

    private MovieFinishCustomEventGuide(View view) {
        super(view);
    }

    @Override
    protected void onCreate(@NonNull View view) {
        // Alpha 0 makes the page background completely transparent.
        this.setBackgroundColor(Color.argb(0, 255, 255, 255));
        final int spaceSize = 0;
        // A corner radius of 0 turns addRoundRect into a sharp-cornered rectangle exactly covering
        // the view's bounds.
        highlightItem = HighlightItem.with(view)
                .shape((path, rect) -> path.addRoundRect(new RectF(rect), spaceSize, spaceSize, Path.Direction.CW))
                .setOnClickListener((guide, clickView) -> {
                    // The guide is closed first, then the click goes through to the highlighted
                    // view.
                    guide.dismiss();
                    clickView.performClick();
                })
                .show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        final View view = inflater.inflate(R.layout.guide_movie_finish_custom_event, null);

        final View ivTips = view.findViewById(R.id.iv_tips);
        final ViewGroup.MarginLayoutParams tipsLayoutParams = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // Screen height minus the highlight's centre, plus 10 dp, e.g. 1920 - 1500 + 30 = 450 px
        // at density 3. This lifts the tip 10 dp above the centre line.
        tipsLayoutParams.bottomMargin = ScreenUtil.getHeightPixels() - highlightItem.getLocation().centerY() + ScreenUtil.dpToPx(10);

        // Tapping the tip layout closes the page without triggering the target.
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
        return "HL_MOVIE_EDITOR_12";
    }
}
