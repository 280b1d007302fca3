/*
 * Mutable holder for a colour resource and a size, defaulting to R.color.color_f6f8fc and 10; the
 * code gives the size no unit.
 */
package com.evneren.gugu.module.search.data;

import android.support.annotation.ColorRes;

import com.evneren.gugu.R;

public class SearchGap {
    @ColorRes
    private int colorRes = R.color.color_f6f8fc;
    private int size = 10;

    public int getColorRes() {
        return colorRes;
    }

    public void setColorRes(@ColorRes int colorRes) {
        this.colorRes = colorRes;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
