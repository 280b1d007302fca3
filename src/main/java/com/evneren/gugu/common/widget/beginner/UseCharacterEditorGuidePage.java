/*
 * Highlights one view and shows a tip image below it on a transparent background. Unlike the
 * sibling guides, the highlight is created in the onCreate hook rather than the constructor. The
 * highlight field therefore stays null until onCreate runs, and onCreateTips depends on that
 * order. EVENT_ID is public, and it is both the key checked in isShouldShowGuide and the one
 * passed to notShouldGuide.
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

public class UseCharacterEditorGuidePage extends SimpleGuidePage {

    public static final String EVENT_ID = "HL_USE_CHARACTER_EDITOR";

    /**
     * Returns nothing and does no null or visibility check; showInner's result is dropped.
     */
    public static void show(@NonNull View v) {
        new UseCharacterEditorGuidePage(v).showInner();
    }

    private Highlighter highlight;

    private UseCharacterEditorGuidePage(View v) {
        super(v);
    }

    @Override
    protected void onCreate(@NonNull View v) {
        // Tapping the highlight only dismisses the guide; the click is not forwarded to the view.
        highlight = createHighlight(() -> HighlightItem.with(v)
                .setOnClickListener((guide, view) -> guide.dismiss()));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout wrapView, @NonNull Guide guide) {
        setBackgroundColor(Color.TRANSPARENT);
        setOnBackgroundClickListener((guide1, page) -> guide1.dismiss());

        notShouldGuide(EVENT_ID);

        // The tip sits below the view, lifted 10dp by the negative top margin so it overlaps, and
        // shifted 12dp right.
        createTips(highlight)
                .below()
                .marginLeft(DisplayUtils.dp2px(12))
                .marginTop(-DisplayUtils.dp2px(10))
                .setOnClickListener(v -> guide.dismiss())
                .render(R.drawable.yd2_3_1_7);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(EVENT_ID);
    }

    @Nullable
    @Override
    protected String getEventId() {
        return EVENT_ID;
    }
}
