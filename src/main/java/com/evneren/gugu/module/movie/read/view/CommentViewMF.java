/*
 * Builds one marquee row per MarqueeItem by inflating a layout that holds two
 * MarqueeItemCommentView children. The row's first child is filled from item1 and its second from
 * item2.
 */
package com.evneren.gugu.module.movie.read.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.gongwen.marqueen.MarqueeFactory;
import com.evneren.gugu.R;

public class CommentViewMF extends MarqueeFactory<LinearLayout, MarqueeItem> {
    /**
     * Created once from the constructor's context and reused for every row.
     */
    private final LayoutInflater inflater;

    public CommentViewMF(Context mContext) {
        super(mContext);
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    protected LinearLayout generateMarqueeItemView(MarqueeItem marqueeItem) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_item_marquee_comment, null);
        MarqueeItemCommentView itemCommentView1 = layout.findViewById(R.id.comment_1);
        MarqueeItemCommentView itemCommentView2 = layout.findViewById(R.id.comment_2);
        // A null comment is passed through; setUiData renders it as a blank slot.
        itemCommentView1.setUiData(marqueeItem.item1);
        itemCommentView2.setUiData(marqueeItem.item2);
        return layout;
    }
}
