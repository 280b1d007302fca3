/*
 * FlowLayout that shows a list of strings as small text chips with 5dp spacing in both directions.
 * setTags removes all children and rebuilds them on every call. Each chip is a new TextView with
 * fixed text size, colour and the newest_tag_bg background.
 */
package com.evneren.gugu.modules.home.newest.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.tag.FlowLayout;

import java.util.Arrays;
import java.util.List;

public class NewestTagView extends FlowLayout {
    public NewestTagView(Context context) {
        super(context);
        init(context);
    }

    public NewestTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewestTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors call this, so the spacing is set whichever way the view is inflated.
     */
    private void init(Context context) {
        setHorizontalSpacing(dp2px(5));
        setVerticalSpacing(dp2px(5));
        // isInEditMode is true only in the layout preview, so the two sample tags never appear in
        // the running app.
        if (isInEditMode()) {
            setTags(Arrays.asList("古风", "日常"));
        }
    }

    public void setTags(@Nullable List<String> tags) {
        // Children are cleared first so a rebound row does not pile up tags; a null or empty list
        // leaves the strip blank.
        removeAllViews();
        if (tags != null && tags.size() > 0) {
            for (String tag : tags) {
                addView(createTagView(tag), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private View createTagView(String tag) {
        TextView textView = new TextView(getContext());
        textView.setText(tag);
        // The single-argument setTextSize takes sp units.
        textView.setTextSize(11);
        textView.setTextColor(Color.parseColor("#222222"));
        ViewCompat.setBackground(textView, ContextCompat.getDrawable(getContext(), R.drawable.newest_tag_bg));
        return textView;
    }

    /**
     * applyDimension multiplies by screen density, so 5dp at density 2.0 gives 10.0. The int cast
     * truncates: 5dp at density 1.5 gives 7.5 and becomes 7.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp
                , getResources().getDisplayMetrics());
    }
}
