/*
 * Places a guide over a given view, using the default highlight shape, with a tip image centred
 * above it on a transparent background. Tapping the highlight dismisses the guide and forwards the
 * click to the view; the background and the tip only dismiss. show refuses a null view and returns
 * what showInner reports, leaving the role-creation setting to isShouldShow.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.lib.core.app.DisplayUtils;

public class CreateRoleCreationGuidePage extends SimpleGuidePage {

    public static boolean show(View authorView) {
        if (authorView == null) return false;
        return new CreateRoleCreationGuidePage(authorView).showInner();
    }

    public static boolean isShouldShow() {
        CreateRoleCreationGuidePage page = new CreateRoleCreationGuidePage(null);
        return page.isShouldShowGuide();
    }

    private Highlighter highlighter;

    private CreateRoleCreationGuidePage(View authorView) {
        super(authorView);
    }

    @Override
    protected void onCreate(@NonNull View toView) {
        super.setOnBackgroundClickListener((g, v) -> g.dismiss());
        highlighter = createHighlight(() -> HighlightItem.with(toView)
                .setOnClickListener((guide, view) -> {
                    guide.dismiss();
                    // Dismissing first and then forwarding the tap lets the highlighted control
                    // act as if it had been tapped directly.
                    view.performClick();
                }));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout rootParentView, @NonNull Guide guide) {
        setBackgroundColor(Color.TRANSPARENT);
        // The page is marked done before its tips are built, whereas the sibling pages mark it
        // afterwards.
        notShouldGuide();
        createTips(highlighter)
                .widthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .above()
                .centerHorizontal()
                .marginBottom(-DisplayUtils.dp2px(5))
                .setOnClickListener(v -> guide.dismiss())
                .render(R.drawable.yd2_3_0_2);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShowCreateRoleCreation();
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_3";
    }
}
