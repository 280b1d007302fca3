/*
 * Outlines a given view with a plain rectangle and places a tip image to its left; tapping the
 * background, the highlight or the tip dismisses the guide. show builds the page only when a view
 * is given and the basic-clothing setting allows it, and it attaches the caller's dismiss
 * listener. The highlighter stored in onCreate is what onCreateTips positions the tip against, so
 * it has to exist by then.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Path;
import android.graphics.RectF;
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

public class CreateBasicClothingGuidePage extends SimpleGuidePage {

    public static void show(View highlightView, OnGuidePageDismissListener listener) {
        if (highlightView == null || !isShouldShow()) return;
        new CreateBasicClothingGuidePage(highlightView).setOnGuidePageDismissListener(listener).showInner();
    }

    public static boolean isShouldShow() {
        CreateBasicClothingGuidePage page = new CreateBasicClothingGuidePage(null);
        return page.isShouldShowGuide();
    }

    private Highlighter highlighter;

    private CreateBasicClothingGuidePage(View toView) {
        super(toView);
    }

    @Override
    protected void onCreate(@NonNull View toView) {
        setOnBackgroundClickListener((guide, page) -> guide.dismiss());
        highlighter = createHighlight(() -> HighlightItem
                .with(toView)
                .shape((path, location) -> path.addRect(new RectF(location), Path.Direction.CW))
                .setOnClickListener((guide, view) -> {
                    guide.dismiss();
                }));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout rootParentView, @NonNull Guide guide) {
        createTips(highlighter)
                .centerVertical()
                .toLeftOf()
                .marginRight(-DisplayUtils.dp2px(25))
                .setOnClickListener(v -> guide.dismiss())
                .render(R.drawable.yd2_3_1_1);
        // Marking the guide done here ties the once-only flag to the tips actually being built,
        // not merely to show being called.
        notShouldGuide();
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShowCreateBasicClothing();
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_6";
    }
}
