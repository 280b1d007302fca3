/*
 * A fixed, white "more comments" entry row with 15 dp of padding above and below. Its content
 * comes entirely from an inflated layout.
 */
package com.evneren.gugu.module.comic.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;

public class MoreCommentEntryView extends FrameLayout {
    public MoreCommentEntryView(@NonNull Context context) {
        this(context, null);
    }

    public MoreCommentEntryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreCommentEntryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        // The padding is applied in code before inflating, so the layout itself does not need to
        // carry the spacing.
        setPadding(0, ScreenUtil.dpToPx(15), 0, ScreenUtil.dpToPx(15));
        LayoutInflater.from(context).inflate(R.layout.view_comic_read_comment_item_more, this);
    }
}
