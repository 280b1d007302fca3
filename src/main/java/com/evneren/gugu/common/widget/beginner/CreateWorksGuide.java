/*
 * Shows a one-time hint anchored below an item of a RecyclerView, for a logged-in fresh user whose
 * flag for this key is still set. show rejects a null list, checks eligibility and starts the
 * page. onCreate then registers a highlight built on demand through createHighlight. onCreateTips
 * clears the key and places the tip image under that highlight, offset 36dp to the right and
 * pulled 32dp up.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.lib.core.app.DisplayUtils;

public class CreateWorksGuide extends SimpleGuidePage {
    static final String EVENT_ID = "HL_PENCIL_1";

    private Highlighter highlighter;

    public static void show(RecyclerView rv) {
        // The null check comes before the eligibility check, so a missing list never reaches the
        // settings lookup.
        if (rv == null) {
            return;
        }
        if (!isShouldShow()) {
            return;
        }
        new CreateWorksGuide(rv).showInner();
    }

    public static boolean isShouldShow() {
        // Null is passed because the constructed page is used only for its settings-based check.
        return new CreateWorksGuide(null).isShouldShowGuide();
    }

    private CreateWorksGuide(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    protected void onCreate(@NonNull View v) {
        // createHighlight receives a supplier, so the base class decides when the HighlightItem is
        // built. A tap on the highlight dismisses the guide and forwards the click.
        highlighter = createHighlight(() -> HighlightItem.with(v).setOnClickListener((guide, v2) -> {
            guide.dismiss();
            v2.performClick();
        }));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout root, @NonNull Guide guide) {
        setBackgroundColor(Color.TRANSPARENT);
        setOnBackgroundClickListener((guide1, page) -> guide1.dismiss());
        // The key is cleared before the tip is drawn, so a failure while rendering still leaves
        // the hint marked as shown.
        BeginnerSettings.notShouldGuide(EVENT_ID);
        createTips(highlighter)
                .widthAndHeight(-2, -2)
                .below()
                .marginLeft(DisplayUtils.dp2px(36))
                .marginTop(-DisplayUtils.dp2px(32))
                .setOnClickListener(v -> guide.dismiss())
                .render(R.drawable.yd2_3_0_4);
    }

    @Nullable
    @Override
    protected String getEventId() {
        return EVENT_ID;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isLogin() && BeginnerSettings.isFreshUser() && BeginnerSettings.isShouldGuide(EVENT_ID);
    }
}
