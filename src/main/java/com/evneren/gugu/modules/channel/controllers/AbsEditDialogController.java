/*
 * Supplies shared defaults for edit dialog controllers: a maximum count of 15 and an empty
 * prefilled text, which subclasses may override.
 */
package com.evneren.gugu.modules.channel.controllers;

import com.evneren.gugu.modules.channel.interfaces.IEditDialogController;

/**
 * 编辑框弹窗的抽象类，一些公有字段通统配置
 */
public abstract class AbsEditDialogController implements IEditDialogController {

    @Override
    public int getMaxCount() {
        return 15;
    }

    @Override
    public String getPreText() {
        return "";
    }
}
