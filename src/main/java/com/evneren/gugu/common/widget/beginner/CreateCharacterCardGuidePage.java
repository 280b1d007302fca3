/*
 * Highlights a character card with a rounded band; its "know" button records an analytics event
 * and asks the listener to create a card. Whether the page should appear is held in two places: a
 * static flag for the running process and a persisted global setting. setShowGuide sets both, and
 * inflating the page view clears both, so one request yields at most one showing. Either flag
 * suffices, but the user must also be logged in and fresh, and the config must enable card
 * creation after register.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.config.Config;

public class CreateCharacterCardGuidePage extends GuidePage {

    public interface OnCreateCharacterCardListener {
        void onCreateCard();
    }

    private static final String KEY_NEED_SHOW = "CreateCharacterCardGuidePage_needShow";
    /**
     * Mirrors the persisted KEY_NEED_SHOW value for the running process; isShouldGuide accepts
     * either one being true.
     */
    private static boolean isNeedShow;

    public static void show(View highlightView, OnCreateCharacterCardListener listener) {
        // No null or gating check happens here, so the choice of view and the decision to show
        // both come from the caller.
        new CreateCharacterCardGuidePage(highlightView, listener).showInner();
    }

    public static void setShowGuide() {
        isNeedShow = true;
        SettingsManagement.global().put(KEY_NEED_SHOW, true);
    }

    public static boolean isShouldGuide() {
        return (isNeedShow || SettingsManagement.global().getBoolean(KEY_NEED_SHOW, false))
                && BeginnerSettings.isLogin()
                && BeginnerSettings.isFreshUser()
                && Config.isCreateCharacterCardAfterRegister();
    }

    private OnCreateCharacterCardListener onCreateCharacterCardListener;

    public CreateCharacterCardGuidePage(View toView, OnCreateCharacterCardListener onCreateCharacterCardListener) {
        super(toView);
        this.onCreateCharacterCardListener = onCreateCharacterCardListener;
    }

    @Override
    protected void onCreate(@NonNull View toView) {
        super.onCreate(toView);
        createHighlight(() -> HighlightItem.with(toView)
                .shape((path, rectF) -> {
                    // Rounded band centred in the lower part of the card, slightly wider than the view
                    int[] location = new int[2];
                    toView.getLocationInWindow(location);
                    int offset1 = ScreenUtil.dpToPx(1);
                    int height2 = ScreenUtil.dpToPx(70);
                    // The band's region starts at 66/176 of the view height. For a 176 px tall
                    // view that is 66 px, so centerY falls halfway between top+66 and top+176, at
                    // top+121.
                    int offset2 = (int) (toView.getHeight() * 66.f / 176);
                    int centerY = (location[1] + offset2 + location[1] + toView.getHeight()) / 2;
                    rectF.set(location[0] - offset1, centerY - height2 / 2, location[0] + toView.getWidth() + offset1, centerY + height2 / 2);
                    int radius = ScreenUtil.dpToPx(10);
                    path.addRoundRect(new RectF(rectF), (float) radius, (float) radius, Path.Direction.CCW);
                })
        );
    }

    @Override
    protected
    @NonNull
    View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        // Both flags are cleared as soon as the view is built, so the guide is not offered again
        // even if the user leaves without tapping.
        isNeedShow = false;
        SettingsManagement.global().put(KEY_NEED_SHOW, false);
        setOnBackgroundClickListener((v, g) -> v.dismiss());
        return inflater.inflate(R.layout.v_beginner_create_character_card, null);
    }

    @Override
    protected void onClickKnow(View v, Guide guide) {
        super.onClickKnow(v, guide);
        AnalyticsUtil.trackEvent("zy11");
        if (onCreateCharacterCardListener != null) {
            onCreateCharacterCardListener.onCreateCard();
        }
    }

    @Override
    public boolean isShouldShowGuide() {
        return isShouldGuide();
    }
}
