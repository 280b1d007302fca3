package com.evneren.gugu.module.global.createguide;

/**
 * One tab of the pencil page; the flags say whether the left and right side blocks show.
 */
public class TabContentData {
    private boolean showLeft;
    private boolean showRight;

    public boolean isShowLeft() {
        return showLeft;
    }

    public boolean isShowRight() {
        return showRight;
    }
}
