/*
 * Shows a hint under a highlighted view, pinned 15dp from the parent's right edge. It is eligible
 * only when the school guide check passes and a fixed set of earlier beginner keys have all been
 * cleared. The highlight is set up in the constructor and forwards taps to the real view.
 * onCreateTips renders the tip and then clears this page's key.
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

public class PencilSchoolGuide extends SimpleGuidePage {
    private Highlighter highlighter;

    public static boolean show(@NonNull View view) {
        return new PencilSchoolGuide(view).showInner();
    }

    public static boolean isShouldShow() {
        // The null view is used only to reach the settings check.
        return new PencilSchoolGuide(null).isShouldShowGuide();
    }


    private PencilSchoolGuide(View view) {
        super(view);
        highlighter = createHighlight(() -> HighlightItem.with(view).setOnClickListener((guide, view1) -> {
            guide.dismiss();
            view1.performClick();
        }));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout root, @NonNull Guide guide) {
        setBackgroundColor(Color.TRANSPARENT);
        setOnBackgroundClickListener((guide1, page) -> guide1.dismiss());
        createTips(highlighter)
                .widthAndHeight(-2, -2)
                .below()
                .alignParentRight()
                .marginRight(DisplayUtils.dp2px(15))
                .render(R.drawable.yd2_3_0_1);
        // This uses the same literal key that getEventId returns.
        BeginnerSettings.notShouldGuide("HL_SCHOOL_1");
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_SCHOOL_1";
    }

    @Override
    public boolean isShouldShowGuide() {
        // All six listed keys must already be cleared, so this hint waits until those guides are
        // done. HL_PENCIL_1 and HL_PENCIL_3 are the keys of CreateWorksGuide and
        // CreateSerialsGuide.
        return SchoolGuide.isShouldShow()
                && !BeginnerSettings.isShouldGuide("HL_3")
                && !BeginnerSettings.isShouldGuide("HL_PENCIL_FRESH_0")
                && !BeginnerSettings.isShouldGuide("HL_PENCIL_FRESH_2")
                && !BeginnerSettings.isShouldGuide("HL_PENCIL_2")
                && !BeginnerSettings.isShouldGuide("HL_PENCIL_3")
                && !BeginnerSettings.isShouldGuide("HL_PENCIL_1");
    }
}
