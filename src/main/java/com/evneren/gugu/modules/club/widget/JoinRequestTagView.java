/*
 * Draws a horizontal row of read-only tag labels, one TextView per Tag in the list given to
 * setTagData. Every label is built the same way in addTagItemView. Sizes are written in dp and
 * turned into pixels by dp2px. In the layout editor, two sample tags are shown so the row can be
 * previewed.
 */
package com.evneren.gugu.modules.club.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.tag.Tag;

import java.util.ArrayList;
import java.util.List;

public class JoinRequestTagView extends LinearLayout {

    public JoinRequestTagView(Context context) {
        this(context, null);
    }

    public JoinRequestTagView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JoinRequestTagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // isInEditMode is true only in the layout preview, so the sample tags never appear at
        // runtime.
        if (isInEditMode()) {
            setTagData(mockData());
        }

    }

    public void setTagData(List<Tag> data){
        // Old labels are cleared first, so each call replaces the row instead of adding to it. A
        // null or empty list leaves the row empty.
        removeAllViews();
        if(data == null || data.size() == 0) {
            return;
        }
        for (int i = 0; i < data.size();i ++) {
            Tag tag = data.get(i);
            // Passing whether this is the first item lets the first label sit flush left while the
            // others are spaced out.
            addTagItemView(tag, i == 0);
        }

    }

    private void addTagItemView(Tag tag, boolean isFirst) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(tag.name);
        textView.setTextSize(12f);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
        textView.setBackgroundResource(R.drawable.join_request_tag_bg);
        textView.setMinWidth(dp2px(39));
        textView.setMinHeight(dp2px(18));

        // Padding is 7dp left and right and 3dp top and bottom, on top of a minimum size of
        // 39x18dp. Short tag names still get a pill of at least that size.
        textView.setPadding(dp2px(7), dp2px(3) , dp2px(7), dp2px(3));

        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // The 8dp left margin goes only between labels, so there is no gap before the first one.
        if(!isFirst) {
            params.leftMargin = dp2px(8);
        }
        addView(textView, params);

    }

    private int dp2px(int dp){
        // applyDimension returns a float and the cast truncates it. For example, 7dp at density
        // 1.5 gives 10.5, which becomes 10px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private List<Tag> mockData() {
        List<Tag> tagList = new ArrayList<>();
        Tag tag = new Tag();
        tag.name = "大触";
        tagList.add(tag);
        tag = new Tag();
        tag.name = "手绘";
        tagList.add(tag);
        return tagList;
    }
}
