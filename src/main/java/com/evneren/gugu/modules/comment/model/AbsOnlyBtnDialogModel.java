/*
 * Supplies shared defaults for a dialog with two buttons: rounded white selector backgrounds for
 * the top and bottom buttons, and one text color selector used by both. Subclasses supply the
 * button texts and the click handlers.
 */
package com.evneren.gugu.modules.comment.model;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.comment.interfaces.IOnlyBtnDialogData;

/**
 * desc ： 只有按钮的弹窗 基类
 */

public abstract class AbsOnlyBtnDialogModel implements IOnlyBtnDialogData {

    public void AbsOnlyBtnDialogModel(){
    }

    @Override
    public int getDialogBgRes() {
        // Zero is returned instead of a resource id, so any dialog background has to come from a
        // subclass override.
        return 0;
    }

    @Override
    public int getBtnTopBgRes() {
        return R.drawable.selector_round_rect_radius_topleft_topright_3dp_nor_ffffff_other_fafafa;
    }

    @Override
    public int getBtnTopTextColorRes() {
        return R.color.btn_color_nor_666666_pre_222222;
    }

    @Override
    public int getBtnBottomBgRes() {
        return R.drawable.selector_round_rect_radius_bottomleft_bottomright_3dp_nor_ffffff_other_fafafa;
    }

    @Override
    public int getBtnBottomTextColorRes() {
        return R.color.btn_color_nor_666666_pre_222222;
    }

    @Override
    public void showDialog() {
    }
}
