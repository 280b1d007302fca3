/*
 * A horizontally scrollable row of at most three text tags. Each tag gets a border and text color
 * picked at random from four colors, with no color repeated within one call. setTagData clears and
 * rebuilds the row, and the layout editor shows three sample tags.
 */
package com.evneren.gugu.module.live.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HorizontalScrollTagView extends HorizontalScrollView {
    private LinearLayout mContainer;

    public HorizontalScrollTagView(Context context) {
        this(context, null);
    }

    public HorizontalScrollTagView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalScrollTagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(Color.TRANSPARENT);
        divider.setSize(dp2px(5), 1);
        mContainer.setDividerDrawable(divider);
        // The transparent divider, drawn only between children, puts 5 dp gaps between tags and
        // none at the ends.
        mContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        if (isInEditMode()) {
            List<String> tags = new ArrayList<>();
            tags.add("第五人格");
            tags.add("情感");
            tags.add("睡前故事");
            setTagData(tags);
        }
    }

    public void setTagData(List<String> tags) {
        // null or an empty list just clears the row.
        if (tags == null || tags.isEmpty()) {
            mContainer.removeAllViews();
            return;
        }
        // The cap of 3 must not exceed the four-color pool. Each tag removes one color, and
        // nextInt(0) throws once the pool is empty.
        if (tags.size() > 3) {
            tags = tags.subList(0, 3);
        }
        mContainer.removeAllViews();
        createTagViewInternal(tags);
    }

    private void createTagViewInternal(List<String> tags) {
        // The pool is rebuilt on each call, so every setTagData starts with all four colors.
        List<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#fc6970"));
        colors.add(Color.parseColor("#3fc89d"));
        colors.add(Color.parseColor("#ff9600"));
        colors.add(Color.parseColor("#4ea5ff"));
        Random random = new Random();
        for (String tag : tags) {
            // 每个颜色只用一次
            int index = random.nextInt(colors.size());
            View child = createTagView(tag, colors.get(index));
            // Each tag wraps its width and has a fixed height of 21 dp.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp2px(21));
            mContainer.addView(child, lp);
            // index is a primitive int, so this calls remove-by-position, not remove(Object),
            // which is what takes out the color just used.
            colors.remove(index);
        }
    }

    private View createTagView(String tag, int color) {
        TextView tv = new TextView(getContext());
        // With no unit given, setTextSize is in sp.
        tv.setTextSize(12);
        tv.setTextColor(color);
        tv.setText(tag);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(dp2px(10), 0, dp2px(10), 0);
        GradientDrawable bg = new GradientDrawable();
        // The stroke width of 1 is in pixels, not dp. The fill is black at alpha 127, about half
        // transparent.
        bg.setStroke(1, color);
        bg.setColor(Color.argb(127, 0, 0, 0));
        bg.setCornerRadius(dp2px(5));
        ViewCompat.setBackground(tv, bg);
        return tv;
    }

    private int dp2px(int dp) {
        // The cast truncates, for example 7.5 px becomes 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
