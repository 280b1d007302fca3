/*
 * Highlights one visible view with a transparent background and a tip image above it, keyed per
 * series. show appends "_serial_subscribe" to the given base id, and both onCreateTips and
 * isShouldShowGuide use that derived id, so each base id has its own flag. No login or fresh-user
 * check applies.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.lib.core.app.DisplayUtils;

public class SerialSubscribeGuide extends SimpleGuidePage {
    /**
     * Null or not-shown views return false. baseId is only concatenated, so a null baseId yields
     * the id "null_serial_subscribe".
     */
    public static boolean show(View v, String baseId) {
        if (v != null && v.isShown()) {
            return new SerialSubscribeGuide(v, baseId + "_serial_subscribe").showInner();
        }
        return false;
    }

    private Highlighter highlighter;
    private String identification;

    private SerialSubscribeGuide(View v, String identification) {
        super(v);
        this.identification = identification;
        // Tapping the highlight dismisses the guide first, then forwards the click so the view's
        // own action still runs.
        highlighter = createHighlight(() -> HighlightItem.with(v)
                .setOnClickListener((guide, view) -> {
                    guide.dismiss();
                    view.performClick();
                }));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout wrapView, @NonNull Guide guide) {
        setBackgroundColor(Color.TRANSPARENT);
        setOnBackgroundClickListener((guide1, page) -> guide1.dismiss());

        BeginnerSettings.notShouldGuide(identification);

        // The tip sits above the view, pulled 8dp down to overlap it and shifted 15dp right.
        createTips(highlighter)
                .above()
                .marginBottom(-DisplayUtils.dp2px(8))
                .marginLeft(DisplayUtils.dp2px(15))
                .setOnClickListener(v -> guide.dismiss())
                .render(R.drawable.yd2_1_2_2);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(identification);
    }
}
