/*
 * Guide page that highlights one tab of an MPagerSlidingTabStrip with a rounded rectangle with
 * 20dp corners. A tap on the highlight dismisses the guide and clicks the tab itself. The arrow is
 * placed below the tab.
 */
package com.evneren.gugu.common.widget.beginner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.RoundRectangleShape;

public class HomeMenuFollowGuidePage extends GuidePage {
    private HighlightItem highlightTab;

    public HomeMenuFollowGuidePage(MPagerSlidingTabStrip tabStrip, int followPosition) {
        // Requires the strip's first child to be the ViewGroup holding the tabs; a view of any
        // other type throws ClassCastException on the cast.
        ViewGroup tabsContainer = (ViewGroup) tabStrip.getChildAt(0);
        // getChildAt returns null for an index outside 0 to count - 1, so followPosition must
        // point at an existing tab.
        highlightTab = new HighlightItem(tabsContainer.getChildAt(followPosition), new RoundRectangleShape(ScreenUtil.dpToPx(20)));
        highlightTab.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View highlight) {
                // 关闭提示后，把点击传给高亮的组件
                guide.dismiss();
                // Clicking the real tab after dismissing runs the strip's own tab selection.
                highlight.performClick();
            }
        }); // 设置可点击高亮组件
        appendHighlight(highlightTab);
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {

        View tipsView = inflater.inflate(R.layout.v_beginner_home_menu_follow, null);


        View ivTips = tipsView.findViewById(R.id.iv_tips);
        // 设置箭头图片的上边距
        ViewGroup.MarginLayoutParams paramsTips = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // Example: a margin of 8px and a tab bottom at 180 give 188px, just under the tab.
        paramsTips.topMargin += highlightTab.getLocation().bottom;

        return tipsView;
    }

    @Override
    @Nullable
    protected String getEventId() {
        return "HL_32";
    }
}
