/*
 * Guide page for HL_106 that highlights its target with an adjusted rounded rectangle and places a
 * tip image just below it. It holds a CharacterMenuView so that, when the user acknowledges the
 * tip, it can chain into EditorRoleClothingGuide anchored on the parent of the menu's action view.
 * Skipping instead calls notShouldGuide for HL_107, which is the id onClickKnow checks before
 * chaining. Unlike the circular pages, no click listener is set on the highlight.
 */
package com.evneren.gugu.modules.creation.guide.fresh;

import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.modules.creation.menu.classify.CharacterMenuView;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;

/**
 * HL_106
 *
 */
class EditorRoleTurnGuide extends GuidePage {

    /**
     * Assigned in onCreate and read in onCreateView to position the tip image.
     */
    private Highlighter highlightItem;
    /**
     * Used only in onClickKnow to find the anchor view for the follow-up guide.
     */
    private CharacterMenuView menuView;

    EditorRoleTurnGuide(View decorView, CharacterMenuView menuView) {
        super(decorView);
        this.menuView = menuView;
    }

    @Override
    protected void onCreate(@NonNull View targetView) {
        highlightItem = HighlightItem.with(targetView)
                .shape((path, rect) -> {
                    // The bounds shrink by 10dp on each side horizontally and grow 3dp upward and
                    // 4dp downward before a rounded rectangle with 40dp corner radii is added.
                    rect.left += DisplayUtils.dp2px(10f);
                    rect.right -= DisplayUtils.dp2px(10f);
                    rect.top -= DisplayUtils.dp2px(3f);
                    rect.bottom += DisplayUtils.dp2px(4f);
                    path.addRoundRect(new RectF(rect),
                            DisplayUtils.dp2px(40f), DisplayUtils.dp2px(40f), Path.Direction.CW);
                })
                .show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.guide_editor_turn_role, null);
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) view.findViewById(R.id.iv_tips).getLayoutParams();
        // The tip image starts 14dp below the highlight's bottom edge. For example, a bottom of
        // 600 with dp2px(14F) giving 42 results in a topMargin of 642.
        mp.topMargin = highlightItem.getLocation().bottom + DisplayUtils.dp2px(14F);
        return view;
    }

    @Override
    protected void onClickKnow(View view, Guide guide) {
        super.onClickKnow(view, guide);
        // The follow-up runs only while HL_107 is still pending. The view lookup or the cast of
        // the parent can fail; in that case the exception is logged and no chained guide is shown.
        if (BeginnerSettings.isShouldGuide("HL_107")) {
            try {
                View btn = menuView.findViewById(R.id.tv_menu_action);
                View child = (View) btn.getParent();
                // The clothing guide is anchored on the parent of the action view, not on the
                // action view itself.
                EditorRoleClothingGuide guidePage = new EditorRoleClothingGuide(child);
                // HL_107 is marked done only when showInner returns true; otherwise it stays
                // pending.
                if (guidePage.showInner()) {
                    BeginnerSettings.notShouldGuide("HL_107");
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    @Override
    protected void onClickSkip(View view, Guide guide) {
        super.onClickSkip(view, guide);
        // In addition to the base skip handling, HL_107 is suppressed, so the check in onClickKnow
        // would not chain the clothing guide.
        BeginnerSettings.notShouldGuide("HL_107");
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_106";
    }
}
