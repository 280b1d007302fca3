/*
 * Lays out topic chips in a flow layout. Each stored item gets a padded TextView with grey text,
 * whose text is filled by an optional callback given the item's index, and whose click reports
 * that index to a registered listener. addTopic appends one item and one view, while addAllTopic
 * clears the items and views before rebuilding them, so view order follows list index. The click
 * listener is read at click time, so it can be set before or after topics are added.
 */
package com.evneren.gugu.modules.conference.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.tag.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 博客热门话题View
 */

public class BlogHotTopicView<T> extends FlowLayout {

    /**
     * Kept in the same order as the topic views these methods add, so an index into it matches the
     * position passed to both callbacks.
     */
    private List<T> topicItemList;
    private OnTopicClickListener onTopicClickListener;

    public BlogHotTopicView(Context context) {
        this(context, null);
    }

    public BlogHotTopicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlogHotTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        topicItemList = new ArrayList<>();
        setBackgroundColor(Color.parseColor("#ffffff"));
    }

    public void setOnTopicClickListener(OnTopicClickListener onTopicClickListener) {
        this.onTopicClickListener = onTopicClickListener;
    }

    public void addTopic(T data, @Nullable ITopicSetTextCallback topicSetTextCallback) {
        topicItemList.add(data);
        // The new item's index is the size minus one: with 3 items already stored, the fourth view
        // gets position 3.
        inflateTagView(topicItemList.size() - 1, topicSetTextCallback);
    }

    /**
     * Replaces the stored items and their views, then builds one view per item in order, so each
     * view's position matches its index in topicList.
     */
    public void addAllTopic(List<T> topicList, @Nullable ITopicSetTextCallback topicSetTextCallback) {
        topicItemList.clear();
        topicItemList.addAll(topicList);
        removeAllViews();

        for (int position = 0; position < topicList.size(); position++) {
            inflateTagView(position, topicSetTextCallback);
        }
    }

    /**
     * Builds one styled TextView for the item at position. The view holds no item itself, so
     * callbacks must map the position back to topicItemList.
     */
    private void inflateTagView(final int position, @Nullable ITopicSetTextCallback topicSetTextCallback) {
        TextView topicView = new TextView(getContext());
        topicView.setBackgroundResource(R.drawable.bg_blog_topic_item);
        topicView.setPadding(ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(7),
                ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(7));
        topicView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        topicView.setTextColor(Color.parseColor("#666666"));

        // Without a callback the chip is added with no text.
        if (topicSetTextCallback != null) {
            topicSetTextCallback.setText(topicView, position);
        }

        topicView.setEnabled(true);
        topicView.setFocusable(true);
        topicView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up when the chip is clicked, so one set later still
                // receives clicks. With no listener set, clicks are ignored.
                if (onTopicClickListener != null) {
                    onTopicClickListener.onTopicClick(position);
                }
            }
        });

        addView(topicView);
    }

    public interface OnTopicClickListener {
        void onTopicClick(int position);
    }

    public interface ITopicSetTextCallback {
        /**
         * Called once for each new view before it is added, with the item's index in the stored
         * list.
         */
        void setText(TextView textView, int index);
    }

}
