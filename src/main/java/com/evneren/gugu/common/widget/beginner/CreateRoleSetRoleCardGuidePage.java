/*
 * Places a guide over a given view, with a tip image above it near the right edge. It is meant for
 * logged-in fresh users who have already created a role and still have the guide flag for this
 * page's event id. Tapping the highlight stores a user setting, dismisses the guide and forwards
 * the click to the view; the background and the tip just dismiss. show attaches the caller's
 * dismiss listener and performs no gate check itself, leaving that to isShouldGuide.
 */
package com.evneren.gugu.common.widget.beginner;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnGuidePageDismissListener;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.common.widget.guide.page.SimpleGuidePage;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.lib.core.app.DisplayUtils;

public class CreateRoleSetRoleCardGuidePage extends SimpleGuidePage {

    public static void show(@NonNull View authorView, OnGuidePageDismissListener listener) {
        new CreateRoleSetRoleCardGuidePage(authorView)
                .setOnGuidePageDismissListener(listener)
                .showInner();
    }

    public static boolean isShouldGuide() {
        CreateRoleSetRoleCardGuidePage page = new CreateRoleSetRoleCardGuidePage(null);
        return page.isShouldShowGuide();
    }

    private Highlighter highlight;

    private CreateRoleSetRoleCardGuidePage(View authorView) {
        super(authorView);
    }

    @Override
    protected void onCreate(@NonNull View toView) {
        setBackgroundColor(Color.TRANSPARENT);
        setOnBackgroundClickListener((guide, page) -> guide.dismiss());
        highlight = createHighlight(() -> HighlightItem.with(toView)
                .setOnClickListener((guide, view) -> {
                    // This user flag is stored only on the highlight-tap path, not when the guide
                    // is dismissed from the background or the tip.
                    SettingsManagement.user().put("SHOULE_SHOW_USE_CHARACTER_EDITOR_GUIDE", true)
                    ;guide.dismiss();
                    view.performClick();
                }));
    }

    @Override
    protected void onCreateTips(@NonNull RelativeLayout rootParentView, @NonNull Guide guide) {
        // This replaces the background listener set in onCreate with one that has the same effect.
        setOnBackgroundClickListener((g, p) -> g.dismiss());
        createTips(highlight)
                .above()
                .alignParentRight()
                .marginRight(DisplayUtils.dp2px(15))
                .marginBottom(DisplayUtils.dp2px(5))
                .setOnClickListener(v -> {
                    guide.dismiss();
                })
                .render(R.drawable.yd2_3_1_6);
        notShouldGuide();
    }

    @Override
    public boolean isShouldShowGuide() {
        // All three account checks must pass before the per-event guide flag is consulted; if any
        // of them fails, the method returns false.
        if (BeginnerSettings.isLogin() && BeginnerSettings.isFreshUser() && Settings.hasCreatedRole()) {
            return BeginnerSettings.isShouldGuide(getEventId());
        }
        return false;
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_9";
    }
}
