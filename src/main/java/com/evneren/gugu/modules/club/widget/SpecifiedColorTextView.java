package com.evneren.gugu.modules.club.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

/**
 * A TextView that can colour every occurrence of a given piece of its text.
 */
public class SpecifiedColorTextView extends AppCompatTextView {

    public SpecifiedColorTextView(Context context) {
        super(context);
    }

    public SpecifiedColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows text with each occurrence of specified in the given colour.
     */
    public void setSpecifiedTextsColor(String text, String specified, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (!TextUtils.isEmpty(specified)) {
            int start = text.indexOf(specified);
            while (start >= 0) {
                int end = start + specified.length();
                builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(specified, end);
            }
        }
        setText(builder);
    }
}
