/*
 * Highlights the given view with a rounded rectangle for event HL_104 and places a tip image above
 * it. A tap inside the highlight closes the hint and forwards the click to the highlighted view.
 * There is no follow-up hint and no skip handling beyond the base class.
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
import com.evneren.lib.core.app.DisplayUtils;

/**
 * 创建角色
 * 场景：创建角色
 */
public class EditorCreateRoleGuide extends GuidePage {

    private Highlighter highlightItem;

    public EditorCreateRoleGuide(View authorView) {
        super(authorView);
    }

    @Override
    protected void onCreate(@NonNull View targetView) {
        highlightItem = HighlightItem.with(targetView).shape((path, location) -> {
            // Pads the bounds by 10dp on every side, then rounds the corners by 25dp. With
            // dp2px(10f) of 30, a 100 by 40 pixel view becomes 160 by 100.
            location.top -= DisplayUtils.dp2px(10f);
            location.bottom += DisplayUtils.dp2px(10f);
            location.left -= DisplayUtils.dp2px(10f);
            location.right += DisplayUtils.dp2px(10f);
            path.addRoundRect(new RectF(location),
                    DisplayUtils.dp2px(25f),
                    DisplayUtils.dp2px(25f),
                    Path.Direction.CW);
        }).setOnClickListener((guide, guideView) -> {
            // Dismissing first and then calling performClick lets the highlighted view react to
            // the user's tap.
            guide.dismiss();
            guideView.performClick();
        }).show(this);
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        // iv_tips goes 148dp above the highlight's top. Its bottomMargin from the inflated layout
        // is cleared so only topMargin sets its position.
        View view = inflater.inflate(R.layout.guide_editor_create_role, null);
        ((ViewGroup.MarginLayoutParams)view.findViewById(R.id.iv_tips)
                .getLayoutParams()).topMargin =
                highlightItem.getLocation().top - DisplayUtils.dp2px(148f);
        ((ViewGroup.MarginLayoutParams)view.findViewById(R.id.iv_tips)
                .getLayoutParams()).bottomMargin = 0;
        return view;
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_104";
    }
}
