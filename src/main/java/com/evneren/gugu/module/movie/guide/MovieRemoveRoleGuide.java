/*
 * Shows a one-time tip over the given view. show() returns unless HL_MOVIE_EDITOR_6 is pending and
 * clears that id when showInner() succeeds. onCreate() registers the view as a circular highlight
 * that closes the page and forwards the tap. onCreateView() uses that highlight's centre to place
 * the tip image 10 dp above it, so it relies on onCreate() having set highlightItem. Taps anywhere
 * else on the tip layout only close the page.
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

public class MovieRemoveRoleGuide extends GuidePage {
    /**
     * Set in onCreate(); onCreateView() reads its location, so it must not be used before
     * onCreate() runs.
     */
    private Highlighter highlightItem;

    public static void show(View view) {
        if (!BeginnerSettings.isShouldGuide("HL_MOVIE_EDITOR_6")) {
            return;
        }
        // The id is cleared only on a successful show, leaving it pending if showInner() returns
        // false.
        if (new MovieRemoveRoleGuide(view).showInner()) {
            BeginnerSettings.notShouldGuide("HL_MOVIE_EDITOR_6");
        }
    }

    private MovieRemoveRoleGuide(View view) {
        super(view);
    }

    @Override
    protected void onCreate(@NonNull View view) {
        // Alpha 0, so the page background is invisible.
        this.setBackgroundColor(Color.argb(0, 255, 255, 255));
        // The circle is centred on the view and fits its shorter side, e.g. a 120 x 80 rect gives
        // radius 40, so the highlight is clipped for non-square views.
        highlightItem = HighlightItem.with(view)
                .shape((path, rect) -> path.addCircle(rect.centerX(), rect.centerY(), Math.min(rect.width(), rect.height()) / 2, Path.Direction.CW))
                .setOnClickListener((guide, clickView) -> {
                    // Dismiss first, then performClick() so the tap still reaches the highlighted
                    // view.
                    guide.dismiss();
                    clickView.performClick();
                })
                .show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        final View view = inflater.inflate(R.layout.guide_movie_remove_role, null);

        final View ivTips = view.findViewById(R.id.iv_tips);
        final ViewGroup.MarginLayoutParams tipsLayoutParams = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // The bottom margin equals the screen height minus the highlight's centre plus 10 dp, e.g.
        // 1920 - 1500 + 30 = 450 px at density 3. The tip therefore ends 10 dp above the centre
        // line.
        tipsLayoutParams.bottomMargin = ScreenUtil.getHeightPixels() - highlightItem.getLocation().centerY() + ScreenUtil.dpToPx(10);

        // A tap outside the highlight closes the page and is not forwarded.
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
        return "HL_MOVIE_EDITOR_6";
    }
}
