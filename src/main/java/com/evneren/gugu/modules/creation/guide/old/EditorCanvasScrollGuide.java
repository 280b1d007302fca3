/*
 * Third page in the canvas chain. It passes control to EditorMenuSucaiGuide, but only when the
 * stored menu is a MainMenuView. Acknowledging clears "HL_OLD_004" if that page shows. Skipping
 * clears "HL_OLD_004" through "HL_OLD_006".
 */
package com.evneren.gugu.modules.creation.guide.old;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.modules.creation.menu.classify.MainMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;

/**
 * Package-private class, so it is built only from this package, for example by the add page.
 */
class EditorCanvasScrollGuide extends GuidePage {
    @Nullable
    private final IClassifyMenuView menuView;

    EditorCanvasScrollGuide(@Nullable IClassifyMenuView menuView) {
        super((View) menuView);
        this.menuView = menuView;
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        return inflater.inflate(R.layout.v_beginner_old_canvas_scroll, null);
    }

    @Override
    protected void onClickKnow(View view, Guide guide) {
        super.onClickKnow(view, guide);
        toNext(guide);
    }

    private void toNext(Guide guide) {
        // With a null menu, or one of another IClassifyMenuView type, the instanceof test fails.
        // No page follows, and "HL_OLD_004" stays set.
        if (BeginnerSettings.isShouldGuide("HL_OLD_004") && menuView instanceof MainMenuView
                && new EditorMenuSucaiGuide((MainMenuView) menuView).showInner()) {
            BeginnerSettings.notShouldGuide("HL_OLD_004");
        }
    }

    @Override
    protected void onClickSkip(View view, Guide guide) {
        super.onClickSkip(view, guide);
        BeginnerSettings.notShouldGuide("HL_OLD_004");
        BeginnerSettings.notShouldGuide("HL_OLD_005");
        BeginnerSettings.notShouldGuide("HL_OLD_006");
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_OLD_003";
    }
}
