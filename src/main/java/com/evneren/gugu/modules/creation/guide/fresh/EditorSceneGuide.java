/*
 * Guide page for HL_110 that circles the item view at adapter position 1 of a RecyclerView and
 * forwards taps on it. The static show method is the entry point: it checks isShouldShow, looks up
 * the view holder, and calls showInner on a new instance, because the constructor is private.
 * Unlike the other pages here, the gate also requires BeginnerSettings.isFreshUser. onCreateView
 * records completion itself by calling notShouldGuide.
 */
package com.evneren.gugu.modules.creation.guide.fresh;

import android.graphics.Path;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;

/**
 * HL_110
 */

public class EditorSceneGuide extends GuidePage {

    /**
     * Returns without showing anything when the list is null, the check fails, the list has no
     * children, position 1 has no view holder, or the lookup throws. For example, a list bound to
     * only one item has no holder at position 1, so nothing is shown.
     */
    public static void show(RecyclerView recyclerView) {
        if (recyclerView == null || !isShouldShow()) {
            return;
        }
        View view = null;
        try {
            if (recyclerView.getChildCount() > 0) {
                // Position 1 is the second adapter item, not the first.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(1);
                if (holder != null) {
                    view = holder.itemView;
                }
            }
        } catch (Exception ignore) {

        }
        if (view != null) {
            EditorSceneGuide guide = new EditorSceneGuide(view);
            guide.showInner();
        }
    }

    /**
     * Set in onCreate; onCreateView depends on it to place the tip image and the next button.
     */
    private Highlighter highlightItem;

    private EditorSceneGuide(View decorView) {
        super(decorView);
    }

    @Override
    protected void onCreate(@NonNull View targetView) {
        highlightItem = HighlightItem.with(targetView)
                .shape((path, location) -> path.addCircle(location.centerX(), location.centerY(), Math.min(location.width(), location.height()) / 2, Path.Direction.CW))
                .setOnClickListener((guide, targetView1) -> {
                    guide.dismiss();
                    targetView1.performClick();
                })
                .show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.guide_editor_scene, null);
        View ivTips = view.findViewById(R.id.iv_tips);
        View btnNext = view.findViewById(R.id.btn_next);
        ViewGroup.MarginLayoutParams mp1 = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // Both views are placed above the highlight: the tip image 155dp and the next button 57dp
        // above its top edge. For example, a top of 1000 with conversions of 465 and 171 gives
        // margins of 535 and 829.
        mp1.topMargin = highlightItem.getLocation().top - ScreenUtil.dpToPx(155f);
        ViewGroup.MarginLayoutParams mp2 = (ViewGroup.MarginLayoutParams) btnNext.getLayoutParams();
        mp2.topMargin = highlightItem.getLocation().top - ScreenUtil.dpToPx(57f);
        // Completion is recorded as soon as the view is built, not when a click happens.
        notShouldGuide();
        return view;
    }

    @Override
    public boolean isShouldShowGuide() {
        return isShouldShow();
    }

    /**
     * Used by both the static entry point and isShouldShowGuide, so both apply the same fresh-user
     * and HL_110 check.
     */
    public static boolean isShouldShow() {
        return BeginnerSettings.isFreshUser() && BeginnerSettings.isShouldGuide("HL_110");
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_110";
    }

}
