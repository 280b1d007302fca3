/*
 * View contract for a one-text dialog: apply the background, set the spannable text, refresh, and
 * show it.
 */
package com.evneren.gugu.modules.user.interfaces;

public interface ITextSpannableDialog {
    /**
     * dialog视图背景颜色设置
     */
    void setDialogBgColor();

    /**
     * 设置文本内容
     */
    void setTextContent();

    /**
     * 刷新
     */
    void onRefresh();

    /**
     * 显示Dialog弹窗
     */
    void showDialog();
}
