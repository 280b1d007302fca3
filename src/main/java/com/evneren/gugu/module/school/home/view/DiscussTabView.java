/*
 * A horizontally scrolling row of pill-shaped category tabs built from Tag objects. setData
 * rebuilds every tab, and each tab's selection state lives in its own view tag as a pair of
 * category id and selected flag rather than in a field. Tapping an unselected tab runs
 * setSelectedViewById, which walks all tabs, clears the old highlight, highlights the ones
 * matching the id and scrolls the chosen tab toward the centre, then notifies the listener. Taps
 * on the selected tab are ignored. An inner LinearLayout supplies the gaps between tabs and the
 * padding at both ends.
 */
package com.evneren.gugu.module.school.home.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.tag.Tag;

import java.util.ArrayList;
import java.util.List;

public class DiscussTabView extends HorizontalScrollView {
    /**
     * Sole child of the scroll view; holds one TextView per tag.
     */
    private TabContainer tabContainer;
    private OnItemClickListener mOnItemClickListener;

    public DiscussTabView(Context context) {
        this(context, null);
    }

    public DiscussTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscussTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tabContainer = new TabContainer(context);
        addView(tabContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        // Fills the layout editor preview with five sample tags; skipped when running on a device.
        if(isInEditMode()) {
            List<Tag> previewList = new ArrayList<>();
            for(int i = 0; i < 5; i++) {
                Tag tag = new Tag();
                tag.id = i + "";
                tag.name = "分类-" + i;
                previewList.add(tag);
            }
            setData(previewList);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setData(List<Tag> list) {
        setData(list, 0);
    }

    /**
     * Old tabs are removed first, so calling again replaces rather than appends. A currentIndex
     * outside 0..size-1 leaves every tab unselected.
     */
    public void setData(List<Tag> list, int currentIndex) {
        tabContainer.removeAllViews();
        for(int i = 0; i < list.size(); i++) {
            View child = createChildView(list.get(i), i == currentIndex);
            tabContainer.addView(child);
        }
    }

    private View createChildView(final Tag category, boolean selected) {
        final TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.shape_round_rect_f2f2f2);
        if(selected) {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
        }else {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
        }
        // The pair (id, selected) is the only record of selection, read back by the click handler
        // and by setSelectedViewById.
        textView.setTag(Pair.create(category.id, selected));
        textView.setText(category.name);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                dp2px(25));
        textView.setMinWidth(dp2px(60));
        textView.setPadding(dp2px(5), 0, dp2px(5), 0);
        textView.setLayoutParams(layoutParams);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Pair<String, Boolean> tag = (Pair<String, Boolean>) textView.getTag();
                // A tap on an already-selected tab does nothing: no recolour, no scroll, no
                // callback.
                if(!tag.second) {
                    // Selection is updated before the listener runs, so the listener sees the new
                    // highlight already applied.
                    setSelectedViewById(tag.first);
                    if(mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, category);
                    }
                }
            }
        });
        return textView;
    }

    private void setSelectedViewById(String id) {
        int childCount = tabContainer.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View child = tabContainer.getChildAt(i);
            Pair<String, Boolean> tag = (Pair<String, Boolean>) child.getTag();
            // Clears whichever tab was previously selected, in the same pass as the id check
            // below.
            if(tag.second) {
                ((TextView)child).setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
                child.setTag(Pair.create(tag.first, false));
            }
            // Matching is by id, not position; with duplicate ids every match is highlighted and
            // the last one decides the scroll.
            if(TextUtils.equals(id, tag.first)) {
                ((TextView)child).setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
                child.setTag(Pair.create(tag.first, true));
                smoothScrollToPosition(child);
            }
        }
    }

    private void smoothScrollToPosition(View selectedView) {
        // Aims to put the tab's centre in the middle of the visible width, never scrolling left of
        // 0. Example: visible width 360, tab left 500 and width 80 give centre 540 and offset 540
        // - 180 = 360; with a container 800 wide the cap is 800 - 360 = 440, so it scrolls to 360.
        // A tab centred at 100 gives max(0, -80) = 0.
        int baseLine = getWidth() / 2;
        int center = selectedView.getLeft() + selectedView.getWidth() / 2;
        int translationDistance = Math.max(0, center - baseLine);
        // The cap is how far the content extends past the visible area; getLeft is in container
        // coordinates, which include its 12dp start padding.
        int maxTranslationDistance = tabContainer.getWidth() - getWidth();
        translationDistance = Math.min(translationDistance, maxTranslationDistance);
        smoothScrollTo(translationDistance, 0);
    }

    private class TabContainer extends LinearLayout {
        TabContainer(Context context) {
            super(context);
            GradientDrawable dividerDrawable = new GradientDrawable();
            dividerDrawable.setColor(Color.TRANSPARENT);
            // The transparent divider is only a spacer: 10dp wide, drawn between tabs but not at
            // the ends.
            dividerDrawable.setSize(dp2px(10), 1);
            setDividerDrawable(dividerDrawable);
            setShowDividers(SHOW_DIVIDER_MIDDLE);
            setPadding(dp2px(12), 0, dp2px(12), 0);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Tag category);
    }

    private int dp2px(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
