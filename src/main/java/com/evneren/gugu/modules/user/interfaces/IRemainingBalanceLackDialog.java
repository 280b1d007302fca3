package com.evneren.gugu.modules.user.interfaces;

/**
 * 黄钻、金钻余额不足Dialog相关Lib抽象接口设计
 */

public interface IRemainingBalanceLackDialog {
    /**
     * 关闭弹窗
     */
    void dismiss();

    /**
     * 设置Dialog背景颜色
     */
    void setBgColor();

    /**
     * 设置Dialog标题
     */
    void setTitle();

    /**
     * 设置Dialog描述
     */
    void setDesc();

    /**
     * 设置Dialog按钮样式：分别有左侧的取消按钮、最右侧的确定按钮
     */
    void setBtnStyle();

    /**
     * 刷新Dialog
     */
    void onRefresh();

    /**
     * 显示Dialog弹窗
     */
    void showDialog();
}
