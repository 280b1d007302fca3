/*
 * Plain holder for one button of the part category bar. name and resId are Android resource ids,
 * not text or image data. select and newTag are view state that the bar sets and reads.
 */
package com.evneren.gugu.modules.spdiy.models;

/**
 * One part category button of the sp-DIY category bar.
 */
public class SpDIYPartItem {

    // 部件分类
    private int type;
    // 名称的字符串资源
    private int name;
    // 图标资源
    private int resId;
    // 当前选中
    private boolean select;
    // 显示新标记
    private boolean newTag;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns a string resource id, so it must be resolved through resources before it is shown.
     */
    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isNewTag() {
        return newTag;
    }

    public void setNewTag(boolean newTag) {
        this.newTag = newTag;
    }
}
