/*
 * Shows a one-time tip image for a view, where the drawable resource id both chooses the image and
 * forms the guide key, so each drawable is shown once per user. show builds the page around the
 * view, onCreateTips renders the image and clears the key, and isShouldShowGuide allows it only
 * for a logged-in user.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.lib.core.app.DisplayUtils;

public class CardPlayGuidePage extends SimpleGuidePage {

    /**
     * Joined with the int drawable id; for example, id 1234 gives the per-user key
     * "CARD_PLAY_1234".
     */
    public static final String KEY_PRE = "CARD_PLAY_";

    private int tipsDrawable;

    public static boolean show(View view, @DrawableRes int tipsDrawable) {
        if (view == null) return false;
        return new CardPlayGuidePage(view, tipsDrawable).showInner();
    }

    public static boolean isShouldShow(@DrawableRes int tipsDrawable) {
        // Builds a page with no view just to evaluate isShouldShowGuide for that drawable.
        return new CardPlayGuidePage(null, tipsDrawable).isShouldShowGuide();
    }

    private CardPlayGuidePage(View view, @DrawableRes int tipsDrawable) {
        super(view);
        this.tipsDrawable = tipsDrawable;
    }

    @Override
    protected void onCreate(@NonNull View targetView) {
        super.onCreate(targetView);
        super.setOnBackgroundClickListener((guide, page) -> {
            guide.dismiss();
        });
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout tipsContainer, @NonNull Guide guide) {
        setBackgroundColor(Color.TRANSPARENT);
        createTips().alignParentBottom()
                .alignParentLeft()
                .marginLeft(DisplayUtils.dp2px(102F))
                .marginBottom(DisplayUtils.dp2px(159F))
                .widthAndHeight(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                .setOnClickListener(v -> {
                    guide.dismiss();
                })
                .render(tipsDrawable);
        // Clears the key as soon as the tips are built, so the image is not shown again even if
        // the user never taps it.
        BeginnerSettings.notShouldGuide(KEY_PRE + tipsDrawable);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isLogin() && BeginnerSettings.isShouldGuide(KEY_PRE + tipsDrawable);
    }
}
