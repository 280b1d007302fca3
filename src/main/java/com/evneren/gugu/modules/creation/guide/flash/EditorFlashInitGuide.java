/*
 * Defines the opening guide page for the flash editor: it spotlights the anchor with a circle and
 * shows a layout with a next button below it. Taps on the spotlight itself do nothing, so this
 * page never forwards a click to the anchor.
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
import com.evneren.gugu.common.widget.guide.shape.CircleShape;

public class EditorFlashInitGuide extends GuidePage {
    private HighlightItem highlightItem;
    public EditorFlashInitGuide(@NonNull View anchor) {
        highlightItem = new HighlightItem(anchor, new LightShape());
        highlightItem.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View anchor) {
                // clicks on the highlight are ignored on this page
            }
        });
        appendHighlight(highlightItem);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View guideView = inflater.inflate(R.layout.guide_editor_flash_init, null);
        View btnNext = guideView.findViewById(R.id.btn_next);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) btnNext.getLayoutParams();
        // The next button sits 9dp below the highlight's bottom edge.
        params.topMargin = highlightItem.getLocation().bottom + ScreenUtil.dpToPx(9);
        // The right margin is the screen width minus the highlight's right edge, which aligns the
        // button's right edge with the anchor's. For example, 1080 minus 1040 gives 40.
        params.rightMargin = ScreenUtil.getWidthPixels() - highlightItem.getLocation().right;
        return guideView;
    }

    @Nullable
    @Override
    protected String getEventId() {
        // This is the event id reported for this page; each flash guide page here returns a
        // different one.
        return "HL_FLASH_6";
    }

    private static class LightShape extends CircleShape{
        @Override
        public Path createHighlight(Path path) {
            Rect rect = getRect();
            rect.bottom -= ScreenUtil.dpToPx(0);
            setRect(rect);
            return super.createHighlight(path);
        }
    }
}
