/*
 * Shows a one-time tip image above a highlighted character view for a logged-in fresh user, with a
 * listener from the caller attached for when the page is dismissed. Taps on the highlight, the
 * image or the background all dismiss it. Building the tips clears HL_CHARACTER_TRUN for the
 * current user.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnGuidePageDismissListener;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.lib.core.app.DisplayUtils;

public class CharacterTurnGuide extends SimpleGuidePage {
    private static final String EVENT_ID = "HL_CHARACTER_TRUN";

    private Highlighter highlighter;

    public static boolean show(View view, OnGuidePageDismissListener listener) {
        if (view == null) return false;
        // The listener is set before showInner, so it is already attached when the page is shown;
        // a null view returns false before any page is built.
        return new CharacterTurnGuide(view)
                .setOnGuidePageDismissListener(listener)
                .showInner();
    }

    private CharacterTurnGuide(View view) {
        super(view);
        highlighter = createHighlight(() -> HighlightItem.with(view)
                .setOnClickListener((guide, targetView) -> guide.dismiss()));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout tipsContainer, @NonNull Guide guide) {
        setBackgroundColor(Color.TRANSPARENT);
        setOnBackgroundClickListener((backgroundOwner, page) -> {
            backgroundOwner.dismiss();
        });

        // Cleared before the image is rendered, so the guide counts as seen once its tips are
        // built, whether or not the user taps anything.
        BeginnerSettings.notShouldGuide(EVENT_ID);
        // Right-aligned above the highlight, 10 dp above it and 20 dp from the right edge, rather
        // than centred and overlapping.
        createTips(highlighter).above()
                .alignParentRight()
                .marginBottom(DisplayUtils.dp2px(10F))
                .marginRight(DisplayUtils.dp2px(20F))
                .setOnClickListener(v -> {
                    guide.dismiss();
                })
                .render(R.drawable.yd2_3_1_4);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isLogin()
                && BeginnerSettings.isFreshUser()
                && BeginnerSettings.isShouldGuide(EVENT_ID);
    }

    @Nullable
    @Override
    public String getEventId() {
        return EVENT_ID;
    }
}
