/*
 * Guide page that highlights a view with a rounded rectangle with 6dp corners. onCreateView places
 * the next button below the highlight and the arrow above it. It also marks HL_28 as done as soon
 * as the view is built. Tapping the highlight does nothing, and the page adds no next or skip
 * handling of its own.
 */
package com.evneren.gugu.common.widget.beginner;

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

public class HomeChumanCollegeGuidePage extends GuidePage {
    private final HighlightItem highlightDrama;

    public HomeChumanCollegeGuidePage(View dramalView) {
        this.highlightDrama = new HighlightItem(dramalView, new LightShape());
        // Empty handler, so a tap on the highlight neither closes the guide nor reaches the
        // underlying view.
        this.highlightDrama.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View highlight) {
                // nothing to do
            }
        }); // 设置可点击高亮组件
        appendHighlight(highlightDrama);
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {

        View tipsView = inflater.inflate(R.layout.v_beginner_home_chuman_college, null);
        // 设置下一个按钮的上边距
        View btnNext = tipsView.findViewById(R.id.btn_next);
        ViewGroup.MarginLayoutParams paramsNext = (ViewGroup.MarginLayoutParams) btnNext.getLayoutParams();
        // Example: a margin of 16px and a highlight bottom at 400 give 416px.
        paramsNext.topMargin += highlightDrama.getLocation().bottom;

        // 设置箭头图片的下边距
        View ivTips = tipsView.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams paramsTips = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // Example: a height of 1920 and a highlight top at 300 add 1620px, so the arrow ends at
        // the highlight's top.
        paramsTips.bottomMargin += ScreenUtil.getHeightPixels() - highlightDrama.getLocation().top;
        // Marked done on view creation, so the page appears once whether or not the user taps
        // anything.
        BeginnerSettings.notShouldGuide(getEventId());

        return tipsView;
    }

    @Override
    @Nullable
    protected String getEventId() {
        return "HL_28";
    }

    /**
     * Only fixes the corner radius; unlike ChannelGuidePage's shape, it does not narrow the rect.
     */
    private static class LightShape extends RoundRectangleShape {
        LightShape() {
            super(ScreenUtil.dpToPx(6));
        }
    }
}
