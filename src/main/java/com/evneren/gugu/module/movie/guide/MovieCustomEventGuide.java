/*
 * Shows a one-time tip over the given view, forming a pair with MovieCustomBgGuide. show()
 * requires both ids 11 and 9 to be pending and clears only HL_MOVIE_EDITOR_11, and only after
 * showInner() succeeds. onCreate() turns the view into a rectangular highlight that dismisses the
 * page and forwards the click. onCreateView() depends on that highlight already existing, because
 * it uses the highlight's centre to set the tip image's bottom margin. Taps on the inflated tip
 * layout itself just dismiss the page.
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

public class MovieCustomEventGuide extends GuidePage {
    /**
     * Null until onCreate() assigns it; onCreateView() dereferences it to get the highlight's
     * location.
     */
    private Highlighter highlightItem;

    public static void show(View view) {
        // Same id pair as MovieCustomBgGuide but checked in the opposite order, so whichever guide
        // clears its id first also blocks the other here.
        if (!BeginnerSettings.isShouldGuide("HL_MOVIE_EDITOR_11") ||
                !BeginnerSettings.isShouldGuide("HL_MOVIE_EDITOR_9")) {
            return;
        }
        if (new MovieCustomEventGuide(view).showInner()) {
            BeginnerSettings.notShouldGuide("HL_MOVIE_EDITOR_11");
        }
    }

    private MovieCustomEventGuide(View view) {
        super(view);
    }

    @Override
    protected void onCreate(@NonNull View view) {
        // Fully transparent background, since the alpha component is 0.
        this.setBackgroundColor(Color.argb(0, 255, 255, 255));
        final int spaceSize = 0;
        // The path is a rounded rectangle with zero corner radius, which is an exact rectangle
        // around the target view.
        highlightItem = HighlightItem.with(view)
                .shape((path, rect) -> path.addRoundRect(new RectF(rect), spaceSize, spaceSize, Path.Direction.CW))
                .setOnClickListener((guide, clickView) -> {
                    // The page closes first and then the highlighted view receives performClick(),
                    // so the underlying action still happens.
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
        // DisplayUtils supplies the screen height here. For example, a 1920 px screen with a
        // highlight centre at 1500 gives a margin of 420 px, aligning the tip's bottom with the
        // highlight's centre line.
        tipsLayoutParams.bottomMargin =  DisplayUtils.getHeightPixels() - highlightItem.getLocation().centerY();

        // A tap anywhere on the tip layout closes the page without clicking the target.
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
        return "HL_MOVIE_EDITOR_11";
    }
}
