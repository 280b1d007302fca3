/*
 * Builds a guide page that circles one view and moves a tips image right by the highlight's left
 * edge. Tapping the circle dismisses the guide and then forwards the click to the view. The custom
 * shape stretches the highlight upward, so the circle covers more than the view's own height.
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
import com.evneren.gugu.common.widget.guide.shape.CircleShape;

public class ReaderGuidePage extends GuidePage {
    private HighlightItem highlightHome;

    public ReaderGuidePage(@NonNull View carefullyChosenView) {
        highlightHome = new HighlightItem(carefullyChosenView, new LightShape());
        highlightHome.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(@NonNull Guide guide, @NonNull View highlight) {
                guide.dismiss();
                highlight.performClick();
            }
        });
        appendHighlight(highlightHome);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View tipsView = inflater.inflate(R.layout.v_beginner_reader, null);
        View ivTips = tipsView.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // Example: a highlight starting at x 300 adds 300 to the image's leftMargin.
        params.leftMargin += highlightHome.getLocation().left;
        return tipsView;
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_56";
    }

    /**
     * Keeps the width and changes only the vertical extent before the circle is drawn.
     */
    private static class LightShape extends CircleShape {
        @Override
        public Path createHighlight(Path path) {
            Rect rect = getRect();
            rect.bottom += ScreenUtil.dpToPx(2);
            // The height here already includes the 2dp, and the product is truncated to an int. At
            // 1dp = 1px, top 100 and bottom 160 become bottom 162 and height 62; 62 * 1.3 = 80.6,
            // which becomes 80, so top is 82.
            rect.top = rect.bottom - (int) (rect.height() * 1.3);
            setRect(rect);
            return super.createHighlight(path);
        }
    }
}
