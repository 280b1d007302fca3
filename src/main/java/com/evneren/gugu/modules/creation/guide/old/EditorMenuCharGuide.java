/*
 * Highlights part of a TabLayout with a rounded rectangle and positions an image above it and a
 * next button below it, under event "HL_OLD_010". The highlight made in onCreate is read in
 * onCreateView, so that order must hold. This page opens no follow-up page itself.
 */
package com.evneren.gugu.modules.creation.guide.old;

import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.lib.core.app.DisplayUtils;

public class EditorMenuCharGuide extends GuidePage {
    private Highlighter highlightItem;

    public EditorMenuCharGuide(TabLayout menuView) {
        super(menuView);
    }

    @Override
    protected void onCreate(@NonNull View targetView) {
        // The shape trims 80dp from the left and 50dp from the right of the tab bar bounds. For a
        // 360 px bar at density 1 that leaves a 230 px pill starting at x=80, with 40dp corner
        // radii.
        highlightItem = HighlightItem
                .with(targetView)
                .shape((path, rect) -> {
                    rect.left += DisplayUtils.dp2px(80);
                    rect.right -= DisplayUtils.dp2px(50);
                    path.addRoundRect(new RectF(rect), DisplayUtils.dp2px(40), DisplayUtils.dp2px(40), Path.Direction.CW);
                })
                .show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.v_beginner_old_char_moved, null);
        View imageView = view.findViewById(R.id.imageView);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
        // The image bottom is placed 4dp above the highlight, using 280dp divided by 1.7588
        // truncated to int. At density 1 that is 159, so topMargin is top minus 163 px.
        layoutParams.topMargin = highlightItem.getLocation().top - DisplayUtils.dp2px(4) - (int) (DisplayUtils.dp2px(280) / 1.7588);
        imageView.setLayoutParams(layoutParams);

        View nextButton = view.findViewById(R.id.btn_next);
        ConstraintLayout.LayoutParams nextLayoutParams = (ConstraintLayout.LayoutParams) nextButton.getLayoutParams();
        // Puts the next button 50dp below the bottom of the highlight.
        nextLayoutParams.topMargin = highlightItem.getLocation().bottom + DisplayUtils.dp2px(50);
        nextButton.setLayoutParams(nextLayoutParams);
        return view;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_OLD_010";
    }
}
