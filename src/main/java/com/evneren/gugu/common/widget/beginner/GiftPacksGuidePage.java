/*
 * Guide page that circles a gift-pack view. A tap on the circle dismisses the guide, then forwards
 * the click. If the highlighted view is a RecyclerView, its first laid-out item's ViewHolder gets
 * the click when that holder implements View.OnClickListener. Any other view gets performClick.
 * The know button goes through the highlight item as well. This page returns no event id.
 */
package com.evneren.gugu.common.widget.beginner;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.listener.OnHighlightClickListener;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.shape.CircleShape;
import com.evneren.lib.core.common.LogUtils;

public class GiftPacksGuidePage extends GuidePage {
    private HighlightItem highlightGiftPacks;

    public GiftPacksGuidePage(View giftPacksView) {
        highlightGiftPacks = new HighlightItem(giftPacksView, new CircleShape());
        highlightGiftPacks.setOnClickListener(new OnHighlightClickListener() {
            @Override
            public void onClick(Guide guide, View highlight) {
                // 关闭提示后，把点击传给高亮的组件
                guide.dismiss();
                if (highlight instanceof RecyclerView) {
                    try {
                        // Returns null when position 0 is not laid out; null fails the instanceof
                        // check below, so nothing is clicked.
                        RecyclerView.ViewHolder firstItem = ((RecyclerView) highlight).findViewHolderForLayoutPosition(0);
                        if (firstItem instanceof View.OnClickListener) {
                            ((View.OnClickListener) firstItem).onClick(highlight);
                        }
                    } catch (Exception e) {
                        // Any exception is logged and the click is dropped; the guide is already
                        // dismissed.
                        LogUtils.w(e);
                    }
                } else {
                    highlight.performClick();
                }

            }
        }); // 设置可点击高亮组件
        appendHighlight(highlightGiftPacks);
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {

        View tipsView = inflater.inflate(R.layout.v_beginner_gifts_packs, null);
        View ivTips = tipsView.findViewById(R.id.iv_tips);
        // 设置箭头图片的上边距
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ivTips.getLayoutParams();
        // The arrow starts below the highlight's bottom edge.
        params.topMargin += highlightGiftPacks.getLocation().bottom;
        return tipsView;
    }

    @Override
    protected void onClickKnow(View view, Guide guide) {
        // Passes the guide to the highlight item's performClick instead of handling the button
        // here.
        highlightGiftPacks.performClick(guide);
    }

    @Override
    protected String getEventId() {
        // Null, unlike the other pages, which each return an HL_ id.
        return null;
    }
}
