/*
 * Guide page that highlights the host view with a slightly rounded rectangle and places a tip
 * image partway down that highlight. Tapping the highlight forwards the click to the real anchor
 * and closes the guide. Either tapping it or using the "know" action clears the "HL_OLD_007" flag,
 * the same id that isShouldShowGuide checks. onCreate must run before onCreateView, because the
 * layout code reads the highlighter's location.
 */
package com.evneren.gugu.modules.creation.guide;

import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.lib.core.app.DisplayUtils;

public class EditorManageBlockGuide extends GuidePage{
    /**
     * Set in onCreate and read in onCreateView; it is null until onCreate has run.
     */
    private Highlighter highlightItem;

    public EditorManageBlockGuide(View host) {
        super(host);
    }

    @Override
    protected void onCreate(@NonNull View rootView) {
        highlightItem = HighlightItem.with(rootView)
                .shape((path, rect) -> {
                    // A 2dp corner radius keeps the cutout close to the anchor's own rectangle.
                    path.addRoundRect(new RectF(rect), DisplayUtils.dp2px(2), DisplayUtils.dp2px(2), Path.Direction.CW);
                })
                .setOnClickListener((guide, anchor) -> {
                    // The anchor gets the click before the guide closes, and the flag is cleared
                    // afterwards so this page does not return.
                    anchor.performClick();
                    guide.dismiss();
                    BeginnerSettings.notShouldGuide("HL_OLD_007");
                })
                .show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.v_beginner_block_manage, null);
        View imageView = view.findViewById(R.id.imageView);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        // The tip starts one third of the way down the highlight. For example, a location with top
        // 300 and height 90 gives a topMargin of 300 + 30 = 330.
        layoutParams.topMargin = highlightItem.getLocation().top + highlightItem.getLocation().height() / 3;
        layoutParams.rightMargin = ScreenUtil.dpToPx(10);
        imageView.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    protected void onClickKnow(View view, Guide guide) {
        super.onClickKnow(view, guide);
        // Clears the same flag as the highlight's click handler, so both ways of leaving the page
        // have the same effect.
        BeginnerSettings.notShouldGuide("HL_OLD_007");
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_OLD_007";
    }

}
