/*
 * Shows a one-time hint over a RecyclerView for a logged-in fresh user whose flag for this page's
 * key is still set. The static entry point checks that first, then builds the page and calls
 * showInner. The base class then drives onCreate, which builds the highlight and its click
 * forwarding, and onCreateTips, which places the hint image next to that highlight. onCreate has
 * to run first because the tip is anchored to the highlighter it stores.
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

public class CreateSerialsGuide extends SimpleGuidePage {
    static final String EVENT_ID = "HL_PENCIL_3";
    private Highlighter highlighter;

    public static void show(@NonNull RecyclerView rv) {
        // Returning early means no page object or view work is created for users who no longer
        // need the hint.
        if (!isShouldGuide()) {
            return;
        }
        new CreateSerialsGuide(rv).showInner();
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean isShouldGuide() {
        // A page with a null view is built only to reach the instance check, which reads settings
        // and never touches the view.
        return new CreateSerialsGuide(null).isShouldShowGuide();
    }

    private CreateSerialsGuide(RecyclerView rv) {
        super(rv);
    }

    @Override
    protected void onCreate(@NonNull View root) {
        // A tap on the highlighted area closes the guide and then replays the click on the real
        // view, so the user's action is not lost.
        highlighter = HighlightItem.with(root).setOnClickListener((guide, v) -> {
            guide.dismiss();
            v.performClick();
        }).show(this);
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout root, @NonNull Guide guide) {
        setBackgroundColor(Color.TRANSPARENT);
        setOnBackgroundClickListener((guide1, page) -> guide1.dismiss());
        // -2 is the value of the platform's WRAP_CONTENT constant. The negative 35dp top margin
        // pulls the image up over the highlight's lower edge.
        createTips(highlighter)
                .widthAndHeight(-2, -2)
                .below()
                .marginLeft(DisplayUtils.dp2px(32))
                .marginTop(-DisplayUtils.dp2px(35))
                .setOnClickListener(v -> guide.dismiss())
                .render(R.drawable.yd2_3_0_6);
        // This runs after the tip has been rendered, so the page records itself as done only once
        // its content has been built.
        notShouldGuide();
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
