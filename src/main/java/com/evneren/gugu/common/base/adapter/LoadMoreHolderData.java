package com.evneren.gugu.common.base.adapter;

import android.support.annotation.ColorInt;

/**
 * The load-more footer row: its hint text and, when not 0, the hint colour.
 */
public class LoadMoreHolderData {
    private String msg;
    @ColorInt
    private int textColor;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
