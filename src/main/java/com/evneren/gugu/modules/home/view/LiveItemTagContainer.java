/*
 * A horizontal row of small text tags, each given a random pair from a four-entry palette of text
 * colors and background drawables. setTags rebuilds the row, drawing pairs without repeats until
 * the palette runs out and then refilling it. onMeasure measures the tags in order and hides every
 * tag from the first one that would overflow the row's measured width.
 */
package com.evneren.gugu.modules.home.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveItemTagContainer extends LinearLayout {

    /**
     * Matched by index with tagBgRes, so entry i here and entry i there form one color pair; both
     * arrays must stay the same length.
     */
    private static final Integer[] tagTextColor = new Integer[]{
            Color.parseColor("#FC6970"),
            Color.parseColor("#3FCB9D"),
            Color.parseColor("#FF9600"),
            Color.parseColor("#4EA5FF")
    };

    private static final Integer[] tagBgRes = new Integer[]{
            R.drawable.bg_live_tag_fdeff2,
            R.drawable.bg_live_tag_e0f0e9,
            R.drawable.bg_live_tag_fcefe8,
            R.drawable.bg_live_tag_eaf4fc
    };

    public LiveItemTagContainer(Context context) {
        this(context, null);
    }

    public LiveItemTagContainer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveItemTagContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /**
     * Example: width 100 and tags 40 wide with 5-pixel margins give running widths 40, 85, 130.
     * The third overflows, so contentSize is 2 and tag index 2 and later are set GONE.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0) {
            int wrapWith = getMeasuredWidth();
            int contentWidth = 0;
            int contentSize = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // A padding of 0 is passed, so each child is measured against the full parent spec
                // without this view's own padding.
                int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width);
                int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height);
                child.measure(childWidthSpec, childHeightSpec);
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                contentWidth += child.getMeasuredWidth() + layoutParams.leftMargin;
                // The loop stops at the first overflow, so a narrower tag after a wide one is
                // hidden too.
                if (contentWidth > wrapWith) {
                    break;
                }
                contentSize++;
            }
            // Hide the tags that no longer fit in the available width
            for (int i = getChildCount() -1; i >= contentSize; i--) {
                getChildAt(i).setVisibility(GONE);
            }
        }
    }

    /**
     * Removing all views first means each call starts with a fresh row, and a null or empty list
     * leaves the row empty.
     */
    public void setTags(List<String> tags) {
        removeAllViews();
        if (tags != null && tags.size() > 0) {
            List<Integer> mTagTextColor = new ArrayList<>();
            List<Integer> mTagBgRes = new ArrayList<>();
            boolean first = true;
            for (String tag : tags) {
                // The pool is refilled when empty, so with four pairs, tags 1–4 get distinct pairs
                // and tag 5 starts a new round.
                if (mTagTextColor.isEmpty()) {
                    for (int i = 0; i < tagTextColor.length; i++) {
                        mTagTextColor.add(tagTextColor[i]);
                        mTagBgRes.add(tagBgRes[i]);
                    }
                }
                // Math.random() stays below 1, so index is always within 0 to size-1.
                int index = (int) (Math.random() * mTagTextColor.size());
                int textColor = mTagTextColor.get(index);
                int bgRes = mTagBgRes.get(index);
                // The (Integer) casts pick remove(Object) and not remove(int index), so each value
                // is removed by equality. Since every palette entry is distinct, both lists lose
                // the same position and stay aligned.
                mTagTextColor.remove((Integer) textColor);
                mTagBgRes.remove((Integer) bgRes);
                View tagView = createTagItem(tag, textColor, bgRes);
                LayoutParams layoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                );
                // Only tags after the first get a 5 dp left gap, which onMeasure adds into the
                // running width.
                if (!first) {
                    layoutParams.leftMargin = DisplayUtils.dp2px(5);
                }
                addView(tagView, layoutParams);
                first = false;
            }
        }
    }

    /**
     * Builds one tag at 10sp without font padding, using the chosen background drawable.
     */
    private View createTagItem(String tag, @ColorInt int textColor, @DrawableRes int bgRes) {
        TextView textView = new TextView(getContext());
        textView.setIncludeFontPadding(false);
        textView.setText(tag);
        textView.setTextSize(10);
        textView.setTextColor(textColor);
        textView.setBackgroundResource(bgRes);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

}
