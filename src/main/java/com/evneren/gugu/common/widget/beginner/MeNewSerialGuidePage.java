/*
 * Guide page that circles the second item of a RecyclerView. The static with() looks up that item
 * through the layout manager and returns null if it cannot find it. Otherwise it builds the page
 * through the private constructor. A tap on the circle dismisses the guide and performs the item
 * view's click. The arrow is placed above the item.
 */
package com.evneren.gugu.common.widget.beginner;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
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
import com.evneren.lib.core.common.LogUtils;

public class MeNewSerialGuidePage extends GuidePage {
    private HighlightItem highlightButton;

    @Nullable
    public static GuidePage with(RecyclerView recyclerView) {
        View view = null;
        try {
            view = recyclerView.getLayoutManager().findViewByPosition(1);
        } catch (Exception e) {
            LogUtils.w(e);
        }
        // Callers must handle null and skip this guide.
        if (view == null) {
            LogUtils.w("find view is NULL.");
            return null;
        }
        return new MeNewSerialGuidePage(view);
    }

    /**
     * Private, so pages are only built from a view that with() has already found.
     */
    private MeNewSerialGuidePage(View button) {
        this.highlightButton = new HighlightItem(button, new CircleShape());
        this.highlightButton.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View highlight) {
                // 关闭提示后，把点击传给高亮的组件
                guide.dismiss();
                highlight.performClick();
            }
        }); // 设置可点击高亮组件
        appendHighlight(this.highlightButton);
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View tipsView = inflater.inflate(R.layout.v_beginner_me_new_serial, null);
        View ivTips = tipsView.findViewById(R.id.iv_tips);
        ViewGroup.MarginLayoutParams paramsTips = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // Example: a height of 2000 and an item top at 800 add 1200px, so the arrow ends at the
        // item's top edge.
        paramsTips.bottomMargin += ScreenUtil.getHeightPixels() - highlightButton.getLocation().top;
        return tipsView;
    }

    @Override
    @Nullable
    protected String getEventId() {
        // Unlike CreateRoleEditGuidePage, this page does not mark its id as done when its view is
        // built.
        return "HL_51";
    }
}
