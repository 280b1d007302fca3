/*
 * Pairs a comics model with three view-state flags that are all false on creation, so a list item
 * can track whether its checkbox is shown, whether it is selected and whether the drag view is
 * shown. Unlike most models here, it does not implement Serializable.
 */
package com.evneren.gugu.model;

//封装漫画的实体，包括一些例如是否选中，是否显示checkbox等一些状态
public class Comic {
    private comics comics;
    private boolean isCheckBoxShow;
    private boolean isSelectItem;
    private boolean isShowDragView;
    
    public com.evneren.gugu.model.comics getComics() {
        return comics;
    }
    
    public void setComics(com.evneren.gugu.model.comics comics) {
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
    
    /**
     * Includes the wrapped comics object's own toString output.
     */
    @Override
    public String toString() {
        return "Comic{" +
                "comics=" + comics +
                ", isCheckBoxShow=" + isCheckBoxShow +
                ", isSelectItem=" + isSelectItem +
                ", isShowDragView=" + isShowDragView +
                '}';
    }
}
