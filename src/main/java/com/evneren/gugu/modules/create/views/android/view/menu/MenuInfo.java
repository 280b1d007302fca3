/*
 * Plain holder for one menu item: normal and selected icons, title, new-badge flag and category
 * id; a drawableId of -1 hides the item, and a drawableIdSelect of -1 keeps the icon on selection.
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

/**
 * 普通菜单Info
 */
public class MenuInfo {
    public int drawableId;
    public int drawableIdSelect;
    public String titleString;    // 菜单名称
    public boolean isNew;
    public int mCategoryId;

    @Override
    public String toString() {
        return "MenuInfo{" +
                "drawableId=" + drawableId +
                ", drawableIdSelect=" + drawableIdSelect +
                ", titleString='" + titleString + '\'' +
                ", isNew=" + isNew +
                ", mCategoryId=" + mCategoryId +
                '}';
    }
}
