/*
 * A TextView that adds two spaces and a suffix after whatever text it is given, with the suffix
 * read from its styleable attributes or set later. setText appends the suffix on every call, and
 * setSuffixText strips the old suffix before applying the new one.
 */
package com.evneren.gugu.modules.match.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;

public class RankTextView extends TextView {

    private String suffixText;

    public RankTextView(Context context) {
        this(context, null);
    }

    public RankTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RankTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RankTextView);
        // Read from the first attribute of the RankTextView styleable; when the attribute is
        // absent nothing is appended.
        suffixText = a.getString(0);
        a.recycle();
    }

    public void setSuffixText(String suffixText) {
        String text = getText().toString();
        if (!TPUtil.isStrEmpty(this.suffixText) && text.endsWith("  " + this.suffixText)) {
            // Strips the two spaces plus the old suffix: with suffix "pts", "12  pts" loses 5
            // characters and becomes "12", and a new suffix "votes" then shows "12  votes".
            text = text.substring(0, text.length() - this.suffixText.length() - 2);
        }
        this.suffixText = suffixText;
        // Applies the current text, without the old suffix, again so the new suffix is shown.
        setText(text);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(text.toString());
        if (!TPUtil.isStrEmpty(suffixText)) {
            stringBuilder.append("  ").append(suffixText);
        }
        super.setText(stringBuilder.toString(), type);
    }
}
