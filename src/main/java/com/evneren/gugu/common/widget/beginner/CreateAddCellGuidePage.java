/*
 * One beginner-guide page that points at the button for adding a cell. It spotlights the given
 * button with a rounded rectangle a little larger than the button. It then inflates a tips layout
 * whose skip button and tips image are pushed down by the highlight's top and bottom edges.
 * Tapping the spotlight closes the guide and passes the tap on to the real button.
 */
package com.evneren.gugu.common.widget.beginner;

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

public class CreateAddCellGuidePage extends GuidePage {

    private HighlightItem highlight;

    public CreateAddCellGuidePage(View button) {
        highlight = new HighlightItem(button, new LightShape());
        // The guide is dismissed before performClick, so whatever the button opens is not covered
        // by the guide overlay.
        highlight.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View highlight) {
                guide.dismiss();
                highlight.performClick();
            }
        });
        appendHighlight(highlight);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        // The layout is inflated with no parent, and its margin fields are changed in place rather
        // than through setLayoutParams. The changes take effect when the tips view is first laid
        // out.
        View tipsView = inflater.inflate(R.layout.v_beginner_create_add_cell, null);
        View btnSkip = tipsView.findViewById(R.id.btn_skip);
        ViewGroup.MarginLayoutParams paramsSkip = (ViewGroup.MarginLayoutParams) btnSkip.getLayoutParams();
        // Both margins are offsets added to the values from the XML. With an XML margin of 20 and
        // a highlight spanning 300 to 380, the skip button gets a margin of 320 and the tips image
        // gets 20 + 380 = 400.
        paramsSkip.topMargin += highlight.getLocation().top;

        View ivTips = tipsView.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams paramsTips = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        paramsTips.topMargin += highlight.getLocation().bottom;
        return tipsView;
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_27";
    }

    /**
     * Rounded-rectangle spotlight built with a value of 34 dp.
     */
    private static class LightShape extends RoundRectangleShape {

        LightShape() {
            super(ScreenUtil.dpToPx(34));
        }

        /**
         * The rect is grown by 7 dp on every side before the path is built, so with dpToPx(7)
         * equal to 7, a rect of 100 to 200 becomes 93 to 207 in each direction.
         */
        @Override
        public Path createHighlight(Path path) {
            Rect rect = getRect();
            rect.left -= ScreenUtil.dpToPx(7);
            rect.right += ScreenUtil.dpToPx(7);
            rect.top -= ScreenUtil.dpToPx(7);
            rect.bottom += ScreenUtil.dpToPx(7);
            setRect(rect);
            return super.createHighlight(path);
        }
    }

}
