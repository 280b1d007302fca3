/*
 * Puts inline icons in front of the text currently shown. Each drawable is drawn by a
 * CenterImageSpan over a placeholder character followed by a space, and the existing text is
 * appended after them. The resource-id and varargs overloads convert their input to a
 * List<Drawable> and funnel into setHeaderDrawable(List). Because the old text is appended
 * together with its spans, each call adds a new prefix in front of any earlier one.
 */
package com.evneren.gugu.common.widget.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;

import com.evneren.gugu.common.widget.text.span.CenterImageSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PostTitleTextView extends AppCompatTextView {
    public PostTitleTextView(Context context) {
        super(context);
    }

    public PostTitleTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PostTitleTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Boxes the ids into a list so that both id overloads share one path.
     */
    public void setHeaderDrawableRes(@DrawableRes int... resList) {
        List<Integer> list = new ArrayList<>();
        for (int i : resList) {
            list.add(i);
        }
        setHeaderDrawableRes(list);
    }

    /**
     * A null list leaves the text untouched. Each id is resolved with ContextCompat.getDrawable
     * against this view's context.
     */
    public void setHeaderDrawableRes(List<Integer> resList) {
        if (resList != null) {
            List<Drawable> list = new ArrayList<>();
            for (Integer res : resList) {
                list.add(ContextCompat.getDrawable(getContext(), res));
            }
            setHeaderDrawable(list);
        }
    }

    public void setHeaderDrawable(List<Drawable> drawables) {
        if (getText() == null) {
            throw new IllegalStateException("先调用setText方法，才可以调用本方法。");
        }
        // A null list changes nothing. An empty list re-sets the same text with no prefix added.
        if (drawables != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (drawables.size() > 0) {
                // 每个图标占用一个占位字符加一个空格
                for (int i = 0; i < drawables.size(); i++) {
                    // With two drawables the prefix is "? ? ", and the icons occupy indices 0 and
                    // 2.
                    builder.append("? ");
                }
                for (int i = 0; i < drawables.size(); i++) {
                    Drawable drawable = drawables.get(i);
                    // Bounds must be set before spanning because the span draws the drawable at
                    // its bounds. Here they use its intrinsic size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    CenterImageSpan centerImageSpan = new CenterImageSpan(drawable);
                    // The span covers only the placeholder at i*2, so the space at i*2+1 stays as
                    // a visible gap before the next icon or the text.
                    builder.setSpan(centerImageSpan, i * 2, i * 2 + 1, Spanned.SPAN_COMPOSING);
                }
            }
            builder.append(getText());
            setText(builder);
        }
    }

    public void setHeaderDrawable(Drawable... drawables) {
        setHeaderDrawable(Arrays.asList(drawables));
    }
}
