/*
 * Editor item state; it starts with is_bg false and canEdit true.
 */
package com.evneren.gugu.modules.new_user.val;

public class NewUserEditorVal {
    public String img, desc, bg;
    public boolean is_bg = false;
    public int id;
    public boolean canEdit = true;
    public int title;//编辑默认值
}
