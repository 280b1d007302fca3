/*
 * Defines a guide page that spotlights the anchor with a rounded rectangle narrowed by 5dp on each
 * side. It places a skip button above the highlight and a next button below it. Tapping the
 * highlight dismisses the guide and forwards a click to the anchor. Both button positions are
 * computed from the highlight's measured location when the view is created.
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

public class EditorFlashOthersSerializeAddFlashGuide extends GuidePage {
    private HighlightItem highlightItem;
    public EditorFlashOthersSerializeAddFlashGuide(View anchor) {
        highlightItem = new HighlightItem(anchor, new LightShape());
        highlightItem.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View anchor) {
                guide.dismiss();
                anchor.performClick();
            }
        });
        appendHighlight(highlightItem);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View guideView = inflater.inflate(R.layout.guide_editor_flash_others_serialize_add_flash, null);
        View btnSkip = guideView.findViewById(R.id.btn_skip);
        View btnNext = guideView.findViewById(R.id.btn_next);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) btnSkip.getLayoutParams();
        // The skip button's top is 201dp above the highlight's top. If the highlight sits less
        // than 201dp from the top, this margin goes negative.
        params.topMargin = highlightItem.getLocation().top - ScreenUtil.dpToPx(201);
        params.rightMargin = ScreenUtil.dpToPx(15);
        // The left margin is zeroed and the right margin is fixed at 15dp, so the skip button's
        // horizontal placement does not depend on the anchor.
        params.leftMargin = 0;

        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) btnNext.getLayoutParams();
        // The next button's top is 60dp below the highlight's bottom.
        params1.topMargin = highlightItem.getLocation().bottom + ScreenUtil.dpToPx(60);
        return guideView;
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_FLASH_4";
    }

    private static class LightShape extends RoundRectangleShape{
        public LightShape() {
            super(ScreenUtil.dpToPx(20));
        }

        @Override
        public Path createHighlight(Path path) {
            Rect rect = getRect();
            // This shrinks the rect horizontally by 5dp per side. For example, a 200px-wide rect
            // at 3x density (15px) becomes 170px.
            rect.left += ScreenUtil.dpToPx(5);
            rect.right -= ScreenUtil.dpToPx(5);
            setRect(rect);
            return super.createHighlight(path);
        }
    }
}
