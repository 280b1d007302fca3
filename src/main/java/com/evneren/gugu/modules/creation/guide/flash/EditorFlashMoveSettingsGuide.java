/*
 * Highlights the whole host, raising the top by 6dp and rounding the corners at 28dp. It places a
 * tip image and a next button at fixed offsets above that highlight. onCreateView reads the
 * location that onCreate stores, so onCreate must run first. The "know" action hands off to
 * EditorFlashTrackGuide, which chains the next flash step.
 */
package com.evneren.gugu.modules.creation.guide.flash;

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

public class EditorFlashMoveSettingsGuide extends GuidePage {
    /**
     * Set in onCreate and read in onCreateView; it is null before onCreate.
     */
    private Highlighter highlightItem;

    public EditorFlashMoveSettingsGuide(View host) {
        super(host);
    }

    @Override
    protected void onCreate(@NonNull View rootView) {
        highlightItem =  HighlightItem.with(rootView)
                .shape((path, rect) -> {
                    rect.top -= DisplayUtils.dp2px(6);
                    path.addRoundRect(new RectF(rect), DisplayUtils.dp2px(28), DisplayUtils.dp2px(28), Path.Direction.CW);
                })
                .setOnClickListener((guide, anchor) ->{
                    // Closes the overlay first and then forwards the tap to the highlighted host.
                    guide.dismiss();
                    anchor.performClick();
                })
                .show(this);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View view = inflater.inflate(R.layout.guide_editor_flash_move_settings, null);
        View ivTips = view.findViewById(R.id.iv_tips);
        // Both margins are measured upward from the highlight top, so the tip sits 90dp above the
        // button. With dp2px(158) = 474, dp2px(68) = 204 and a top of 1200, the tip margin is 726
        // and the button margin is 996.
        View btnNext = view.findViewById(R.id.btn_next);
        ((ViewGroup.MarginLayoutParams) ivTips.getLayoutParams()).topMargin = highlightItem.getLocation().top - DisplayUtils.dp2px(158);
        ((ViewGroup.MarginLayoutParams) btnNext.getLayoutParams()).topMargin = highlightItem.getLocation().top - DisplayUtils.dp2px(68);
        return view;
    }

    @Override
    protected void onClickKnow(View view, Guide guide) {
        super.onClickKnow(view, guide);
        // The tapped view becomes the anchor and host for the follow-up guide, which is scheduled
        // on that view.
        EditorFlashTrackGuide.show(view);
    }

    @Override
    public boolean isShouldShowGuide() {
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_FLASH_1";
    }
}
