/*
 * Shows a hint above a highlighted view for a logged-in fresh user whose flag for this key is set.
 * The highlight is registered in the constructor and forwards taps to the real view after
 * dismissing. onCreateTips centres the tip image 10dp above that highlight, then clears the key.
 * Taps on the background or the image only dismiss the guide.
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

public class OpenDreamIslandGuide extends SimpleGuidePage {
    private static final String EVENT_ID = "HL_OPEN_DREAM_ISLAND";
    private Highlighter highlighter;

    public static boolean show(View view) {
        if (view == null) {
            // A null view returns false without constructing a page.
            return false;
        }
        return new OpenDreamIslandGuide(view).showInner();
    }

    private OpenDreamIslandGuide(@NonNull View view) {
        super(view);
        // The highlight is registered here so it exists before onCreateTips places the tip against
        // it.
        highlighter = createHighlight(() -> HighlightItem.with(view)
                .setOnClickListener((guide, view1) -> {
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
                .above()
                .centerHorizontal()
                .marginBottom(DisplayUtils.dp2px(10))
                .setOnClickListener(v -> guide.dismiss())
                .render(R.drawable.yd2_2_3);
        // The key is cleared after the tip has been rendered.
        BeginnerSettings.notShouldGuide(EVENT_ID);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isLogin() && BeginnerSettings.isFreshUser() && BeginnerSettings.isShouldGuide(EVENT_ID);
    }

    @Nullable
    @Override
    protected String getEventId() {
        return EVENT_ID;
    }
}
