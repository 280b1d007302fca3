/*
 * Second page of a chained walkthrough over the canvas menu, shown after the canvas-change page.
 * Tapping the acknowledge button tries to open the scroll page and clears "HL_OLD_003" only if
 * that page is shown. Skipping clears "HL_OLD_003" through "HL_OLD_006", so none of the later
 * pages open.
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
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;

public class EditorCanvasAddGuide extends GuidePage {
    @Nullable
    private final IClassifyMenuView menuView;

    /**
     * Package-private, so only code in this package builds this page. A non-null menuView must be
     * a View, or the cast throws ClassCastException.
     */
    EditorCanvasAddGuide(@Nullable IClassifyMenuView menuView) {
        super((View) menuView);
        this.menuView = menuView;
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        return inflater.inflate(R.layout.v_beginner_old_canvas_add, null);
    }

    @Override
    protected void onClickKnow(View view, Guide guide) {
        super.onClickKnow(view, guide);
        toNext();
    }

    /**
     * Because && short-circuits, the scroll page is never built once "HL_OLD_003" is cleared. The
     * flag is cleared only when showInner returns true, so a page that fails to show stays
     * pending.
     */
    private void toNext() {
        if (BeginnerSettings.isShouldGuide("HL_OLD_003") && new EditorCanvasScrollGuide(menuView).showInner()) {
            BeginnerSettings.notShouldGuide("HL_OLD_003");
        }
    }

    @Override
    protected void onClickSkip(View view, Guide guide) {
        super.onClickSkip(view, guide);
        BeginnerSettings.notShouldGuide("HL_OLD_003");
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
        return "HL_OLD_002";
    }
}
