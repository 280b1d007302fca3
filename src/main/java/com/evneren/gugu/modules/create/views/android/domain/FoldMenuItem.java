package com.evneren.gugu.modules.create.views.android.domain;

import android.graphics.drawable.Drawable;

/**
 * One entry of a foldable package menu: a parent entry may unfold the child entries below it.
 * T is the kind of part the entry stands for.
 */
public class FoldMenuItem<T> {

    // 菜单id
    private int id;
    // 菜单名
    private String name;
    // 菜单图标
    private Drawable icon;
    // 是一级菜单
    private boolean parent;
    // 有可展开的子菜单
    private boolean hasChildren;
    // 当前选中
    private boolean selected;
    // 显示新标记
    private boolean hasNewTag;
    // 对应的部件
    private T data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isParent() {
        return parent;
    }

    public void setParent(boolean parent) {
        this.parent = parent;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHasNewTag() {
        return hasNewTag;
    }

    public void setHasNewTag(boolean hasNewTag) {
        this.hasNewTag = hasNewTag;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
