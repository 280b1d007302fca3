/*
 * Shows a hint just above a highlighted view for a logged-in fresh user whose flag for this key is
 * set. The structure matches the auto-play hint: show rejects null or hidden views, and
 * notShouldShow clears the key without showing. The tip is shifted 60dp right and overlaps the
 * highlight by 5dp.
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

public class ReadMovieCommentGuide extends SimpleGuidePage {
    private static final String EVENT_ID = "HL_READ_MOVIE_COMMENT";
    private Highlighter highlighter;

    public static boolean show(View view) {
        // Hidden or missing views return false before any page is constructed.
        if (view == null || !view.isShown()) {
            return false;
        }
        return new ReadMovieCommentGuide(view).showInner();
    }

    public static void notShouldShow() {
        // The null-view page is used only to reach notShouldGuide for this key.
        new ReadMovieCommentGuide(null).notShouldGuide(EVENT_ID);
    }

    private ReadMovieCommentGuide(View view) {
        super(view);
        highlighter = createHighlight(() -> HighlightItem.with(view)
                .setOnClickListener((guide, view1) -> {
                    guide.dismiss();
                    view1.performClick();
                }));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout root, @NonNull Guide guide) {
        setBackgroundColor(Color.TRANSPARENT);
        setOnBackgroundClickListener((guide1, page) -> guide1.dismiss());
        // The key is cleared before the tip is drawn, so the hint is recorded as shown even if
        // rendering stops partway.
        notShouldGuide(EVENT_ID);
        createTips(highlighter)
                .above()
                .marginLeft(DisplayUtils.dp2px(60))
                .marginBottom(-DisplayUtils.dp2px(5))
                .setOnClickListener(v -> guide.dismiss())
                .render(R.drawable.yd2_1_1_3);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isLogin() && BeginnerSettings.isFreshUser()
                && BeginnerSettings.isShouldGuide(EVENT_ID);
    }
}
