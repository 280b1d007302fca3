package com.evneren.gugu.widget;

import java.io.Serializable;
import java.util.List;

public class FoundWebView implements Serializable {
    //@@FoundWebView
    private ToTopView onCustomScroolChangeListener;
    private float contentHeight;
    private float scale;
    private int height;
    private String scrollY;
    private float scaleY;

    public void setOnCustomScroolChangeListener(ToTopView onCustomScroolChangeListener) {
        this.onCustomScroolChangeListener = onCustomScroolChangeListener;
    }

    public float getContentHeight() {
        return contentHeight;
    }

    public float getScale() {
        return scale;
    }

    public int getHeight() {
        return height;
    }

    public String getScrollY() {
        return scrollY;
    }

    public float getScaleY() {
        return scaleY;
    }
    //@@end FoundWebView
}
