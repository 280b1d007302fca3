package com.evneren.gugu.modules.create.models;

import android.graphics.drawable.Drawable;

/**
 * One resource type button of the create menu's bottom bar: its type id, label, image and
 * whether it is the selected one.
 */
public class CreateComicResMenuBaseTypeModel {

    // 资源类型
    private int id;
    // 按钮文字
    private String btnText;
    // 按钮图片
    private Drawable btnImage;
    // 当前选中
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public Drawable getBtnImage() {
        return btnImage;
    }

    public void setBtnImage(Drawable btnImage) {
        this.btnImage = btnImage;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
