/*
 * Plain holder that the empty/loading row reads to decide what to draw. Every field has a getter
 * and setter with no checks, so any int is accepted for the state and the resource ids. Unset ints
 * stay 0.
 */
package com.evneren.gugu.common.base.adapter;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

/**
 * State of the empty/loading row: 0 loading, 1 error, 2 empty, with the picture, message and
 * button look to show.
 */
public class EmptyHolderData {
    private int state;
    /**
     * Drawable resource id of the picture; 0 when never set.
     */
    @DrawableRes
    private int drawableRes;
    private CharSequence message;
    @ColorRes
    private int msgColor;
    /**
     * Drawable resource drawn behind the message, such as a button background.
     */
    @DrawableRes
    private int msgBg;
    /**
     * viewBgRes and backgroundColor carry no resource annotation, so nothing here checks whether
     * each holds a resource id or a colour value.
     */
    private int viewBgRes;
    private int backgroundColor;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public CharSequence getMessage() {
        return message;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public int getMsgColor() {
        return msgColor;
    }

    public void setMsgColor(int msgColor) {
        this.msgColor = msgColor;
    }

    public int getMsgBg() {
        return msgBg;
    }

    public void setMsgBg(int msgBg) {
        this.msgBg = msgBg;
    }

    public int getViewBgRes() {
        return viewBgRes;
    }

    public void setViewBgRes(int viewBgRes) {
        this.viewBgRes = viewBgRes;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
