/*
 * Guide page for event id HL_107 that highlights its target view with a rounded rectangle and
 * passes a tap on that cutout through to the target. onCreate builds the highlight and
 * onCreateView supplies the overlay layout. Whether the page appears depends on BeginnerSettings
 * for the id returned by getEventId.
 */
package com.evneren.gugu.modules.creation.guide.fresh;

import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.lib.core.app.DisplayUtils;

/**
 * HL_107
 *
 */
public class EditorRoleClothingGuide extends GuidePage {
    EditorRoleClothingGuide(View decorView) {
        super(decorView);
    }

    @Override
    protected void onCreate(@NonNull View targetView) {
        HighlightItem.with(targetView)
                .shape((path, rect) -> {
                    // The highlight is narrowed by 6dp on each side before the path is built; the
                    // rect is changed in place, so the rounded shape uses the narrowed bounds.
                    rect.left += DisplayUtils.dp2px(6f);
                    rect.right -= DisplayUtils.dp2px(6f);
                    path.addRoundRect(new RectF(rect),
                            DisplayUtils.dp2px(32f), DisplayUtils.dp2px(32f), Path.Direction.CW);
                })
                .setOnClickListener((guide, targetView1) -> {
                    // The overlay is dismissed first and the click is then forwarded, so the real
                    // target handles the tap after the guide is gone.
                    guide.dismiss();
                    targetView1.performClick();
                })
                .show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        return inflater.inflate(R.layout.guide_editor_role_clothing, null);
    }


    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_107";
    }
}
