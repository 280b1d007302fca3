/*
 * A RecyclerView whose full constructor turns off nested scrolling. The other two constructors
 * delegate to it, so every construction path ends with nested scrolling off and the list never
 * takes part in nested scrolling with its parent.
 */
package com.evneren.gugu.modules.channel.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class NoScollRecyclerView extends RecyclerView {

    public NoScollRecyclerView(Context context) {
        this(context, null);
    }

    public NoScollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoScollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(false);
    }
}
