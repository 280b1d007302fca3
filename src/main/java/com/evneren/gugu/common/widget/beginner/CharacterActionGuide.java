/*
 * Shows a tip image above a highlighted character view once, for a logged-in fresh user. Tapping
 * the highlight, the image or the background dismisses it. Building the tips clears
 * HL_CHARACTER_ACTION for this user, so later show calls find the guide done.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.lib.core.app.DisplayUtils;

public class CharacterActionGuide extends SimpleGuidePage {
    private static final String EVENT_ID = "HL_CHARACTER_ACTION";

    private Highlighter highlighter;

    public static boolean show(View view) {
        if (view == null) return false;
        return new CharacterActionGuide(view).showInner();
    }

    private CharacterActionGuide(View view) {
        super(view);
        // The highlight comes from a supplier passed to createHighlight and wraps the view given
        // to show; tapping it only dismisses and does not forward the click.
        highlighter = createHighlight(() -> HighlightItem.with(view)
                .setOnClickListener((guide, targetView1) -> guide.dismiss()));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout tipsContainer, @NonNull Guide guide) {
        setBackgroundColor(Color.TRANSPARENT);
        setOnBackgroundClickListener((backgroundOwner, page) -> {
            backgroundOwner.dismiss();
        });

        BeginnerSettings.notShouldGuide(EVENT_ID);
        // The negative bottom margin pulls the image 10 dp down, so it overlaps the top of the
        // highlight instead of leaving a gap.
        createTips(highlighter).above()
                .centerHorizontal()
                .marginBottom(-DisplayUtils.dp2px(10F))
                .setOnClickListener(v -> {
                    guide.dismiss();
                })
                .render(R.drawable.yd2_3_1_5);
    }

    @Override
    public boolean isShouldShowGuide() {
        // All three conditions must hold; the per-user key is checked last, after the login and
        // fresh-user checks.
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
