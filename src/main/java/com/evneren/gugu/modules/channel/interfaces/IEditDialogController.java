/*
 * Supplies the title, prefilled text, hint and character limit for a one-field text edit dialog.
 * It handles OK with both the field and the dialog fragment in hand.
 */
package com.evneren.gugu.modules.channel.interfaces;

import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

public interface IEditDialogController {

    /**
     * 获取弹框标题
     */
    @StringRes int getDialogTitleRes();

    /**
     * 获取预置文字
     */
    String getPreText();

    /**
     * 获取提示文字
     */
    String getHintText();

    /**
     * 获取可输入的最大字符数量
     */
    int getMaxCount();

    /**
     * 点击确定按钮的事件
     */
    boolean onClickOkBtn(EditText editText, DialogFragment dialogFragment);
}
