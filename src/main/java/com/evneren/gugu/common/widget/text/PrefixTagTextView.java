/*
 * Shows text preceded by one inline tag per string. Each string becomes a ChannelTagDrawable,
 * drawn by a CenterImageSpan over a placeholder character followed by a space, and the text is
 * appended last. Unlike PostTitleTextView, this class replaces the whole content on each call
 * instead of prefixing the current text.
 */
package com.evneren.gugu.common.widget.text;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;

import com.evneren.gugu.common.widget.text.span.CenterImageSpan;
import com.evneren.gugu.modules.home.channels.ChannelTagDrawable;

import java.util.List;

public class PrefixTagTextView extends AppCompatTextView {
    public PrefixTagTextView(Context context) {
        super(context);
    }

    public PrefixTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrefixTagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextString(@Nullable List<String> list, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A null or empty list yields just the text with no tag prefix.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                builder.append("? ");
            }
            for (int i = 0; i < list.size(); i++) {
                String string = list.get(i);
                CenterImageSpan centerImageSpan = new CenterImageSpan(new ChannelTagDrawable(getContext(), string));
                // Tag i covers only index i*2, so two tags sit at 0 and 2 with spaces after them.
                builder.setSpan(centerImageSpan, i * 2, i * 2 + 1, Spanned.SPAN_COMPOSING);
            }
        }
        builder.append(text);
        setText(builder);
    }
}
