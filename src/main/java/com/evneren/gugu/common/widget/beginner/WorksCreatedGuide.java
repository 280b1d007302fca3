/*
 * A one-time beginner guide page that highlights a comic RecyclerView and shows a tip image below
 * it, aligned to the parent's right edge. show() builds an instance around the list and calls
 * showInner(). isShouldGuide() builds a throwaway instance only to evaluate isShouldShowGuide().
 * Rendering the tips calls notShouldGuide(), and dismissing the page chains straight into
 * CreateSerialsGuide on the same list.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.lib.core.app.DisplayUtils;

public class WorksCreatedGuide extends SimpleGuidePage {
    static final String EVENT_ID = "HL_PENCIL_2";
    private RecyclerView rvComic;
    private Highlighter  highlighter;

    public static boolean show(@NonNull RecyclerView rvComic) {
        return new WorksCreatedGuide(rvComic).showInner();
    }

    public static boolean isShouldGuide() {
        // The instance is built with a null RecyclerView and is never shown; it exists only to run
        // the eligibility check.
        return new WorksCreatedGuide(null).isShouldShowGuide();
    }

    private WorksCreatedGuide(RecyclerView rvComic) {
        super(rvComic);
        this.rvComic = rvComic;
        this.highlighter = createHighlight(() ->
                HighlightItem.with(rvComic).setOnClickListener((guide, view) -> guide.dismiss()));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout parent, @NonNull Guide guide) {
        setBackgroundColor(Color.TRANSPARENT);
        // Any tap on the transparent background dismisses the guide, as do taps on the highlight
        // and on the tip image.
        setOnBackgroundClickListener((guide12, page) -> guide12.dismiss());

        createTips(highlighter)
                .widthAndHeight(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                .below()
                .alignParentRight()
                .marginRight(DisplayUtils.dp2px(25))
                .marginTop(-DisplayUtils.dp2px(30))
                .setOnClickListener(view1 -> guide.dismiss())
                .render(R.drawable.yd2_3_0_5);
        // Runs while the tips are being built, so the guide is recorded as done once it has been
        // displayed rather than when the user closes it.
        notShouldGuide();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // The next guide must be started before the reference is cleared on the following line,
        // because it needs the same list.
        CreateSerialsGuide.show(rvComic);
        rvComic = null;
    }

    @Override
    public boolean isShouldShowGuide() {
        // All three conditions must hold: a logged-in, fresh user whose event has not yet been
        // marked as guided.
        return BeginnerSettings.isLogin() &&
                BeginnerSettings.isFreshUser() &&
                BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return EVENT_ID;
    }
}
