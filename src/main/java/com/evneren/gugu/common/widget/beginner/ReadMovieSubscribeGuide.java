/*
 * Builds a guide page that highlights one visible view and places a drawable tip above it on a
 * transparent background. The static show method checks the view, builds the page (the constructor
 * creates the highlight), and returns showInner's result. onCreateTips then styles the page and
 * anchors the tip to the stored highlighter. isShouldShowGuide requires a logged-in, fresh user
 * and the EVENT_ID check, and onCreateTips passes that same EVENT_ID to notShouldGuide.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.lib.core.app.DisplayUtils;

public class ReadMovieSubscribeGuide extends SimpleGuidePage {
    private static final String EVENT_ID = "HL_READ_MOVIE_SUBSCRIBE";

    /**
     * Returns false without building anything when the view is null or not shown; isShown is also
     * false when any ancestor is hidden or the view is detached from a window.
     */
    public static boolean show(View v) {
        if (v != null && v.isShown()) {
            return new ReadMovieSubscribeGuide(v).showInner();
        }
        return false;
    }

    private Highlighter highlighter;

    private ReadMovieSubscribeGuide(View v) {
        super(v);
        // The highlighter is kept so onCreateTips can anchor the tip to it. Tapping the highlight
        // dismisses the guide first and then forwards the click, so the user's tap still runs the
        // view's own action.
        highlighter = createHighlight(() -> HighlightItem.with(v)
                .setOnClickListener((guide, view) -> {
                    guide.dismiss();
                    view.performClick();
                }));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout wrapView, @NonNull Guide guide) {
        setBackgroundColor(Color.TRANSPARENT);
        setOnBackgroundClickListener((guide1, page) -> guide1.dismiss());

        BeginnerSettings.notShouldGuide(EVENT_ID);

        // The tip goes above the highlight with a negative bottom margin of 5dp, so it overlaps
        // the view's top edge slightly, and it is shifted 72dp in from the left.
        createTips(highlighter)
                .above()
                .marginLeft(DisplayUtils.dp2px(72))
                .marginBottom(-DisplayUtils.dp2px(5))
                .setOnClickListener(v -> guide.dismiss())
                .render(R.drawable.yd2_1_1_4);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isLogin() &&
                BeginnerSettings.isFreshUser() &&
                BeginnerSettings.isShouldGuide(EVENT_ID);
    }
}
