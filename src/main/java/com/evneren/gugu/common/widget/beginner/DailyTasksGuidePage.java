/*
 * Builds a guide page that circles one view and places a tips image from the highlight's top-right
 * corner. Instances come only from the static with factory, which returns null instead of a page
 * for a null view, so callers can skip this step. Tapping the circle dismisses the guide and then
 * forwards the click to the view. The event id goes to BeginnerSettings.notShouldGuide while the
 * view is built.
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

public class DailyTasksGuidePage extends GuidePage {

    private HighlightItem highlight;

    private DailyTasksGuidePage(@NonNull View view) {
        highlight = new HighlightItem(view, new LightShape());
        highlight.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(@NonNull Guide guide, @NonNull View highlight) {
                guide.dismiss();
                highlight.performClick();
            }
        });
        appendHighlight(highlight);
    }

    public static DailyTasksGuidePage with(@Nullable View view) {
        // Returns null rather than throwing, so callers must check the result before showing it.
        return view == null ? null : new DailyTasksGuidePage(view);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull final Guide guide) {
        View tipsView = inflater.inflate(R.layout.v_beginner_daily_tasks, null);
        // iv_tips
        final View ivTips = tipsView.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams paramsTips = ((ViewGroup.MarginLayoutParams) ivTips.getLayoutParams());
        // Starts the tips 8dp above the highlight's top, added to the layout's own margin.
        paramsTips.topMargin += highlight.getLocation().top - ScreenUtil.dpToPx(8);
        // Ends the tips 8dp in from the highlight's right edge. Example: width 1080 and right 1040
        // give a right margin of 40 plus 8dp.
        paramsTips.rightMargin += ScreenUtil.getWidthPixels() - highlight.getLocation().right + ScreenUtil.dpToPx(8);
        BeginnerSettings.notShouldGuide(getEventId());
        return tipsView;
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_38";
    }

    /**
     * Makes the bounds square before the circle is drawn: the height grows 8dp each way, then the
     * width is set equal to that height around the same centre. At 1dp = 1px, a 100x60 rect
     * centred on x 500 becomes 76 tall with radius 38, spanning x 462 to 538.
     */
    private static class LightShape extends CircleShape {
        @Override
        public Path createHighlight(Path path) {
            Rect rect = getRect();
            rect.top -= ScreenUtil.dpToPx(8);
            rect.bottom += ScreenUtil.dpToPx(8);
            int centerX = rect.centerX();
            int radius = rect.height() / 2;
            rect.left = centerX - radius;
            rect.right = centerX + radius;
            setRect(rect);
            return super.createHighlight(path);
        }
    }
}
