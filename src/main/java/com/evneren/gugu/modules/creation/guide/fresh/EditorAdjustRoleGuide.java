/*
 * Puts an invisible 200dp square anchor near the screen centre inside the activity's content view
 * and highlights it with a circle for event HL_105. create builds and attaches the anchor and
 * returns the page. onCreate draws the circle, onCreateView places the tip and skip button from
 * that circle, and onDismiss takes the anchor out again. Acknowledging chains to
 * EditorRoleTurnGuide (HL_106); skipping clears HL_106 and HL_107 instead.
 */
package com.evneren.gugu.modules.creation.guide.fresh;

import android.app.Activity;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.gugu.modules.creation.menu.classify.CharacterMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
import com.evneren.lib.core.app.DisplayUtils;

/**
 * 四个方向图标点击拖动进行调整，完成后点击返回键
 * 场景： 点击不同方向图标，出现的魔法棒
 */
public class EditorAdjustRoleGuide extends GuidePage {

    /**
     * menuView and characterDirectionTitleBar are held only to build EditorRoleTurnGuide from
     * onClickKnow.
     */
    private CharacterMenuView menuView;
    private Highlighter highlightItem;
    private View characterDirectionTitleBar;
    /**
     * Identity marker for anchor layouts this class adds to the content view. It is compared with
     * ==, so only layouts tagged here are removed.
     */
    private static final Object ANCHOR_TAG = new Object();

    /**
     * Private: instances come from create, which first builds and attaches the anchor passed here
     * as hintLayoutView.
     */
    private EditorAdjustRoleGuide(View hintLayoutView, View characterDirectionTitleBar, CharacterMenuView menuView) {
        super(hintLayoutView);
        this.characterDirectionTitleBar = characterDirectionTitleBar;
        this.menuView = menuView;
    }

    @Override
    protected void onCreate(@NonNull View targetView) {
        // The circle is centred on the anchor with a radius of half its shorter side, so a 600 by
        // 600 anchor gets radius 300. Integer division drops an odd pixel.
        highlightItem = HighlightItem.with(targetView).shape((path, location) ->
                path.addCircle(location.centerX(),
                        location.centerY(),
                        Math.min(location.width(), location.height()) / 2,
                Path.Direction.CW)).show(this);
    }

    public static GuidePage create(final IClassifyMenuView menuView, View characterDirectionTitleBar) {
        try {
            final CharacterMenuView characterMenuView = (CharacterMenuView)menuView;
            final Activity activity = (Activity)characterMenuView.getContext();
            // Suppose dp2px(200f) is 600 and dp2px(79f) is 237 on a 1080 by 1920 screen. Then left
            // = 540 - 300 = 240 and top = 960 - 300 - 237 = 423, so the square spans 240..840 by
            // 423..1023.
            int size = DisplayUtils.dp2px(200f);
            final Rect location = new Rect();
            location.left = DisplayUtils.getWidthPixels() / 2 - size / 2;
            location.right = location.left + size;
            location.top = DisplayUtils.getHeightPixels() / 2 - size / 2 - DisplayUtils.dp2px(79f);
            location.bottom = location.top + size;
            // The FrameLayout's left and top padding offsets its single child to the square's
            // corner. The child's layout size is the square's width and height, so it covers
            // exactly the computed area.
            FrameLayout layout = new FrameLayout(activity);
            layout.setTag(ANCHOR_TAG);
            View hintLayoutView = new View(activity);
            layout.addView(hintLayoutView, new ViewGroup.MarginLayoutParams(location.width(), location.height()));
            layout.setPadding(location.left, location.top, 0, 0);
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            // Removes anchors left by earlier create calls before adding the new one. The loop
            // walks backwards so removeViewAt does not shift indices it has yet to check.
            for (int i = content.getChildCount() - 1; i >= 0; i--) {
                if (content.getChildAt(i).getTag() == ANCHOR_TAG) {
                    content.removeViewAt(i);
                }
            }
            content.addView(layout);
            return new EditorAdjustRoleGuide(hintLayoutView, characterDirectionTitleBar, characterMenuView);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        //noinspection ConstantConditions
        final View view = inflater.inflate(R.layout.guide_editor_adjust_role, null);
        // The tip image goes 7dp below the circle's bounds and the skip button 50dp above them.
        // This relies on onCreate having already set highlightItem.
        View ivTip = view.findViewById(R.id.iv_tips);
        View btnSkip = view.findViewById(R.id.btn_skip);
        ((ViewGroup.MarginLayoutParams)ivTip.getLayoutParams()).topMargin =
                highlightItem.getLocation().bottom + DisplayUtils.dp2px(7f);
        ((ViewGroup.MarginLayoutParams)btnSkip.getLayoutParams()).topMargin =
                highlightItem.getLocation().top - DisplayUtils.dp2px(50f);
        return view;
    }

    @Override
    protected void onClickKnow(View guideView, Guide guide) {
        // After the base handling, HL_106 is cleared only when it is still pending and showInner
        // returns true.
        super.onClickKnow(guideView, guide);
        // 下一条 106
        if (BeginnerSettings.isShouldGuide("HL_106") && new EditorRoleTurnGuide(this.characterDirectionTitleBar, menuView).showInner()) {
            BeginnerSettings.notShouldGuide("HL_106");
        }
    }

    @Override
    protected void onClickSkip(View guideView, Guide guide) {
        super.onClickSkip(guideView, guide);
        // Skipping also clears HL_106 and HL_107, so neither is offered afterwards.
        BeginnerSettings.notShouldGuide("HL_106");
        BeginnerSettings.notShouldGuide("HL_107");
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Removes the anchor layout that create added to the activity content.
        View view = getAuthorView();
        // The author view's parent is the anchor FrameLayout from create. If the view was never
        // attached, the null checks leave nothing to remove.
        View layout = view != null ? (View) view.getParent() : null;
        if (layout != null && layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_105";
    }
}
