/*
 * Shows a one-time guide for a coupon exchange control. onCreate prepares a pill-shaped highlight
 * around the target, and onCreateTips draws a tip image above it and clears the guide. show and
 * isShouldShow share isShouldShowGuide, which admits only logged-in fresh users whose per-user
 * COUTURE_COUPON_EXCHANGE key is still true.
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
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.lib.core.app.DisplayUtils;

public class CoutureCouponExchangePage extends SimpleGuidePage {

    private Highlighter highlightExchange;

    public static boolean show(View view) {
        // Checks the gate before constructing the real page, and returns false without showing
        // anything when the gate fails.
        if (!isShouldShow()) return false;
        return new CoutureCouponExchangePage(view).showInner();
    }

    public static boolean isShouldShow() {
        // A page with a null view is enough here because the gate reads only settings.
        return new CoutureCouponExchangePage(null).isShouldShowGuide();
    }

    public CoutureCouponExchangePage(View view) {
        super(view);
    }

    @Override
    protected void onCreate(@NonNull View targetView) {
        highlightExchange = createHighlight(() -> HighlightItem.with(targetView)
                .location(rect -> {
                    // Grows the target 12 dp left and right and 10 dp up and down; for example, a
                    // 60x30 dp button gives an 84x50 dp highlight.
                    rect.left -= DisplayUtils.dp2px(12F);
                    rect.top -= DisplayUtils.dp2px(10F);
                    rect.right += DisplayUtils.dp2px(12F);
                    rect.bottom += DisplayUtils.dp2px(10F);
                    return rect;
                })
                .shape((path, rect) -> {
                    // Uses the full rect height as both corner radii to give the highlight rounded
                    // ends.
                    path.addRoundRect(new RectF(rect), rect.height(), rect.height(), Path.Direction.CW);
                })
                .setOnClickListener((guide, view) -> {
                    guide.dismiss();
                    // Dismisses and then forwards the click to the exchange control.
                    view.performClick();
                }));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout tipsContainer, @NonNull Guide guide) {
        setOnBackgroundClickListener((backgroundOwner, page) -> {
            backgroundOwner.dismiss();
        });

        createTips(highlightExchange)
                .above()
                .centerHorizontal()
                .marginBottom(DisplayUtils.dp2px(20F))
                .setOnClickListener(view -> {
                    guide.dismiss();
                })
                .render(R.drawable.yd2_3_2_3);
        // Cleared only after the image is rendered, from inside onCreateTips, so merely checking
        // isShouldShow never consumes the guide.
        notShouldGuide();
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShowCoutureCouponExchange() && BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return BeginnerSettings.COUTURE_COUPON_EXCHANGE;
    }
}
