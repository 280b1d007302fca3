/*
 * Pairs a Comics record with three display flags for a list item: checkbox visibility, selection
 * and drag-view visibility. It holds only getters and setters. Nothing here links the flags, for
 * example by clearing selection when the checkbox is hidden, so callers keep them consistent.
 */
package com.evneren.gugu.common.model;

import com.evneren.gugu.data.model.comic.Comics;

public class ComicUIWrap {

    private Comics comics;
    private boolean isCheckBoxShow;
    private boolean isSelectItem;
    private boolean isShowDragView;

    public Comics getComics() {
        return comics;
    }

    public void setComics(Comics comics) {
        this.comics = comics;
    }

    public boolean isCheckBoxShow() {
        return isCheckBoxShow;
    }

    public void setIsCheckBoxShow(boolean isCheckBoxShow) {
        this.isCheckBoxShow = isCheckBoxShow;
    }

    public boolean isSelectItem() {
        return isSelectItem;
    }

    public void setIsSelectItem(boolean isSelectItem) {
        this.isSelectItem = isSelectItem;
    }

    public boolean isShowDragView() {
        return isShowDragView;
    }

    public void setIsShowDragView(boolean isShowDragView) {
        this.isShowDragView = isShowDragView;
    }

    @Override
    public String toString() {
        // The label reads Comic and the field name Comics, not the class name.
        return "Comic{" +
                "Comics=" + comics +
                ", isCheckBoxShow=" + isCheckBoxShow +
                ", isSelectItem=" + isSelectItem +
                ", isShowDragView=" + isShowDragView +
                '}';
    }
}
