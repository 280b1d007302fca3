/*
 * Spotlights a given view for users who are not fresh users and places a tip image near the right
 * edge of the screen. The static show builds a page and returns whether it was displayed.
 * shouldShowGuide repeats the instance check, so callers can test the condition without having a
 * view.
 */
package com.evneren.gugu.module.global.createguide.guide.fresh;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.lib.core.app.DisplayUtils;

public class PencilDramaGuidePage extends SimpleGuidePage {
    private static final String EVENT_ID = "HL_PENCIL_DRAMA";
    private Highlighter highlighter;

    protected PencilDramaGuidePage(View rv) {
        super(rv);
        // Tapping the highlighted area dismisses the guide first, then forwards the tap to the
        // real view with performClick so that the view's own handler still runs.
        highlighter = createHighlight(() ->
                HighlightItem.with(rv)
                        .setOnClickListener((guide, v) -> {
                            guide.dismiss();
                            v.performClick();
                        })
        );
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout refView, @NonNull Guide guide) {
        setBackgroundColor(Color.TRANSPARENT);
        setOnBackgroundClickListener((g, v) -> g.dismiss());
        // The event is recorded when the tips are built, that is, when the guide is actually
        // shown, not when it is dismissed.
        notShouldGuide(EVENT_ID);
        // The tip's top margin is the highlight's top plus 108dp, so the tip follows wherever the
        // view sits on screen.
        createTips()
                .widthAndHeight(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                .alignParentRight()
                .marginRight(DisplayUtils.dp2px(12))
                .marginTop(highlighter.getLocation().top + DisplayUtils.dp2px(108))
                .setOnClickListener(v -> guide.dismiss())
                .render(R.drawable.beginner_pencil_drama);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(EVENT_ID) && !BeginnerSettings.isFreshUser();
    }

    public static boolean show(@NonNull View rv) {
        return new PencilDramaGuidePage(rv).showInner();
    }

    public static boolean shouldShowGuide() {
        return BeginnerSettings.isShouldGuide(EVENT_ID) && !BeginnerSettings.isFreshUser();
    }
}
