/*
 * Builds the first of two chained guide pages: it puts a wide rounded rectangle over a join-club
 * view and places a next button and a tips image around it. Tapping the highlight dismisses the
 * guide and then, through onClickKnow, shows a DailyTasksGuidePage for taskView on the same Guide.
 * That step is skipped when the factory returns null. The event id goes to
 * BeginnerSettings.notShouldGuide as soon as the view is created, not when the user taps.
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

public class DailyJoinComicClubGuidePage extends GuidePage {
    /**
     * Kept only to build the follow-up page; it is not highlighted on this page.
     */
    private View taskView;
    private HighlightItem highlight;

    public DailyJoinComicClubGuidePage(@NonNull View joinClubView, @NonNull View taskView) {
        this.taskView = taskView;
        highlight = new HighlightItem(joinClubView, new LightShape());
        highlight.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(@NonNull Guide guide, @NonNull View highlight) {
                guide.dismiss();
                // The click is not forwarded to joinClubView; the tap only moves on to the next
                // guide page.
                onClickKnow(highlight, guide);
            }
        });
        appendHighlight(highlight);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull final Guide guide) {
        View tipsView = inflater.inflate(R.layout.v_beginner_daily_join_comic_club, null);
         //btn_next
        View btnNext = tipsView.findViewById(R.id.btn_next);
        ViewGroup.MarginLayoutParams paramsNext = ((ViewGroup.MarginLayoutParams) btnNext.getLayoutParams());
        // Moves the next button down to 6dp below the highlight's bottom edge, added to the
        // layout's own margin.
        paramsNext.topMargin += (highlight.getLocation().bottom + ScreenUtil.dpToPx(6));
        // Adds the gap between the highlight's right edge and the screen width. Example: width
        // 1080 and right 1000 add 80, so the button's right edge is pulled in line with the
        // highlight's.
        paramsNext.rightMargin += (ScreenUtil.getWidthPixels() - highlight.getLocation().right);
        // iv_tips
        View ivTips = tipsView.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams paramsTips = ((ViewGroup.MarginLayoutParams) ivTips.getLayoutParams());
        // Adds the distance from the highlight's top to the screen bottom plus 6dp, so the tips
        // sit just above it. Example: height 1920 and top 1600 add 320 plus 6dp.
        paramsTips.bottomMargin += (ScreenUtil.getHeightPixels() - highlight.getLocation().top + ScreenUtil.dpToPx(6));
        BeginnerSettings.notShouldGuide(getEventId());
        return tipsView;
    }

    @Override
    protected void onClickKnow(@NonNull View view, @NonNull Guide guide) {
        // with returns null when taskView is null; the check then ends the chain instead of
        // passing null to guide.page.
        GuidePage storePage = DailyTasksGuidePage.with(taskView);
        if (storePage != null) {
            guide.page(storePage).show();
        }
    }

    @Nullable
    @Override
    protected String getEventId() {
        return "HL_36";
    }

    /**
     * Corner radius is 30dp, and the bounds grow 18dp left and right and 6dp up and down. At 1dp =
     * 1px, a 200x60 view becomes a 236x72 rounded rectangle.
     */
    private static class LightShape extends RoundRectangleShape {

        LightShape() {
            super(ScreenUtil.dpToPx(30));
        }

        @Override
        public Path createHighlight(Path path) {
            Rect rect = getRect();
            rect.left -= ScreenUtil.dpToPx(18);
            rect.right += ScreenUtil.dpToPx(18);
            rect.top -= ScreenUtil.dpToPx(6);
            rect.bottom += ScreenUtil.dpToPx(6);
            setRect(rect);
            return super.createHighlight(path);
        }
    }
}
