/*
 * Wraps one comics value together with three display flags: whether a checkbox is shown, whether
 * the item is selected and whether a drag view is shown. Unlike most beans here, it does not
 * implement Serializable.
 */
package com.evneren.gugu.common.model;

public class Comic
{
    private comics comics;
    /**
     * These three flags are plain booleans, so they read false until set.
     */
    private boolean isCheckBoxShow;
    private boolean isSelectItem;
    private boolean isShowDragView;
    public com.evneren.gugu.common.model.comics getComics() {
        return comics;
    }
    public void setComics(com.evneren.gugu.common.model.comics comics) {
        this.comics = comics;
    }
    public boolean isCheckBoxShow() {
        return isCheckBoxShow;
    }
    public void setIsCheckBoxShow(boolean isShow) {
        this.isCheckBoxShow = isShow;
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
        // The wrapped comics value is printed through its own toString, and an unset one prints as
        // null.
        return "Comic{" +
                "comics=" + comics +
                ", isCheckBoxShow=" + isCheckBoxShow +
                ", isSelectItem=" + isSelectItem +
                ", isShowDragView=" + isShowDragView +
                '}';
    }
}
