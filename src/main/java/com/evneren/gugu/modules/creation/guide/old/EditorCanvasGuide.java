/*
 * Entry page of the chained walkthrough over the canvas menu, marked by "HL_OLD_001". Callers
 * reach it only through the two static methods. Acknowledging it opens the add page and clears
 * "HL_OLD_002" once that page shows. Skipping clears "HL_OLD_002" through "HL_OLD_006", which
 * closes the whole chain.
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

public class EditorCanvasGuide extends GuidePage {
    @Nullable
    private final IClassifyMenuView menuView;

    public static boolean show(IClassifyMenuView menuView) {
        return new EditorCanvasGuide(menuView).showInner();
    }

    /**
     * Builds a throwaway page with a null target just to run the show check. Casting null to View
     * is legal, so no menu is needed.
     */
    public static boolean isShouldShow() {
        return new EditorCanvasGuide(null).isShouldShowGuide();
    }

    private EditorCanvasGuide(@Nullable IClassifyMenuView menuView) {
        super((View) menuView);
        this.menuView = menuView;
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        // The base-class notShouldGuide runs when the view is built, before the layout is
        // inflated, not when the page is dismissed.
        notShouldGuide();
        return inflater.inflate(R.layout.v_beginner_old_canvas_change, null);
    }

    @Override
    protected void onClickKnow(View view, Guide guide) {
        super.onClickKnow(view, guide);
        toNext(guide);
    }

    /**
     * Follows the same pattern as every step in the chain: check the next flag, show the next
     * page, and clear the flag only if showing succeeded.
     */
    private void toNext(Guide guide) {
        if (BeginnerSettings.isShouldGuide("HL_OLD_002") && new EditorCanvasAddGuide(menuView).showInner()) {
            BeginnerSettings.notShouldGuide("HL_OLD_002");
        }
    }

    @Override
    protected void onClickSkip(View view, Guide guide) {
        super.onClickSkip(view, guide);
        BeginnerSettings.notShouldGuide("HL_OLD_002");
        BeginnerSettings.notShouldGuide("HL_OLD_003");
        BeginnerSettings.notShouldGuide("HL_OLD_004");
        BeginnerSettings.notShouldGuide("HL_OLD_005");
        BeginnerSettings.notShouldGuide("HL_OLD_006");
    }

    @Override
    public boolean isShouldShowGuide() {
        // Unlike the later pages, this one also needs isFreshUser to be false, so a fresh user
        // never starts this chain.
        return !BeginnerSettings.isFreshUser() && BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_OLD_001";
    }
}
