/*
 * Shows a centred hint image with no highlighted view, for a logged-in fresh user whose flag for
 * this key is set. The key is cleared as the tip is built, and back presses are allowed to leave
 * the page.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;

public class MovieReadStartGuide extends SimpleGuidePage {
    private static final String EVENT_ID = "HL_MOVIE_READ_START";

    public static boolean show(View authorView) {
        return new MovieReadStartGuide(authorView).showInner();
    }

    private MovieReadStartGuide(View authorView) {
        super(authorView);
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout root, @NonNull Guide guide) {
        // Of these pages, only this one calls setAllowBackPressed(true).
        setAllowBackPressed(true);
        setBackgroundColor(Color.TRANSPARENT);
        setOnBackgroundClickListener((guide1, page) -> guide.dismiss());
        BeginnerSettings.notShouldGuide(EVENT_ID);
        // createTips gets no highlighter, so the image is centred in the parent layout rather than
        // next to a target.
        createTips().centerInParent()
                .setOnClickListener(v -> guide.dismiss())
                .render(R.drawable.yd2_1_1_1);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isLogin() && BeginnerSettings.isFreshUser() && BeginnerSettings.isShouldGuide(EVENT_ID);
    }
}
