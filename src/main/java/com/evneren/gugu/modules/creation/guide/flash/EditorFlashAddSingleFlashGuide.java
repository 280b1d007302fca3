/*
 * Defines a guide page that spotlights one anchor view with a rounded rectangle grown 4dp on every
 * side, and places a tip image just below it. Tapping the highlight closes the guide and forwards
 * a click to the anchor, so the user carries on into the anchored action. onCreateView positions
 * the tip from the highlight's measured location.
 */
package com.evneren.gugu.modules.creation.guide.flash;

import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.RoundRectangleShape;

public class EditorFlashAddSingleFlashGuide extends GuidePage {
    private HighlightItem highlightItem;
    public EditorFlashAddSingleFlashGuide(View anchor) {
        highlightItem = new HighlightItem(anchor, new LightShape());
        highlightItem.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View anchor) {
                // Dismissing before performClick removes the overlay first, and then the anchor's
                // own click listener runs.
                guide.dismiss();
                anchor.performClick();
            }
        });
        appendHighlight(highlightItem);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View guideView = inflater.inflate(R.layout.guide_editor_flash_add_single_flash, null);
        View ivTips = guideView.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // The tip's top sits 10dp below the highlight's bottom edge.
        params.topMargin = highlightItem.getLocation().bottom + ScreenUtil.dpToPx(10);
        // The right margin is the screen width minus the highlight's center x, so the tip's right
        // edge lines up with the anchor's center. For example, a width of 1080 and a center of 900
        // give 180.
        params.rightMargin = ScreenUtil.getWidthPixels() - highlightItem.getLocation().centerX();
        return guideView;
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_FLASH_5";
    }

    private static class LightShape extends RoundRectangleShape {
        public LightShape() {
            super(ScreenUtil.dpToPx(20));
        }

        @Override
        public Path createHighlight(Path path) {
            Rect rect = getRect();
            // This grows the rect 4dp on each side, so a 100px box at 3x density (12px) becomes
            // 124px before the rounded path is built.
            rect.top -= ScreenUtil.dpToPx(4);
            rect.bottom += ScreenUtil.dpToPx(4);
            rect.left -= ScreenUtil.dpToPx(4);
            rect.right += ScreenUtil.dpToPx(4);
            setRect(rect);
            return super.createHighlight(path);
        }
    }
}
