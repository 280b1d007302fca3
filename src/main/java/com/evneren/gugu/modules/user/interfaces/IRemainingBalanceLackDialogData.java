package com.evneren.gugu.modules.user.interfaces;

/**
 * Values and callbacks that fill one balance-lack dialog. Resource getters return Android resource
 * ids, and the shown models return 0 or null for parts they do not set. Sizes are plain numbers;
 * the title top margin is in dp.
 */
public interface IRemainingBalanceLackDialogData {
    /**
     * 背景色获取
     * @return
     */
    int getBgColorRes();

    /**
     * 标题文字颜色获取
     * @return
     */
    int getTitleColorRes();

    /**
     * 标题文字SIZE获取
     * @return
     */
    int getTitleTextSize();

    /**
     * 标题文字偏移距离父容器顶部数值获取(DP值)
     * @return
     */
    int getTitleLayoutMarginTopDpSize();

    /**
     * 标题文字获取
     * @return
     */
    CharSequence getTitleText();

    /**
     * 描述文字颜色获取
     * @return
     */
    int getDescTextColorRes();

    /**
     * 描述文字SIZE获取
     * @return
     */
    int getDescTextSize();

    /**
     * 描述文字获取
     * @return
     */
    CharSequence getDescText();

    /**
     * 左侧按钮颜色资源获取
     * @return
     */
    int getLeftBtnBgColorRes();

    /**
     * 左侧按钮文字颜色获取
     * @return
     */
    int getLeftBtnTextColorRes();

    /**
     * 左侧按钮文字获取
     * @return
     */
    int getLeftBtnTextRes();

    /**
     * 左侧按钮点击回调
     */
    void onClickLeftBtn();

    /**
     * 右侧按钮颜色资源获取
     * @return
     */
    int getRightBtnBgColorRes();

    /**
     * 右侧按钮文字颜色获取
     * @return
     */
    int getRightBtnTextColorRes();

    /**
     * 右侧按钮文字获取
     * @return
     */
    int getRightBtnTextRes();

    /**
     * 右侧按钮点击回调
     */
    void onClickRightBtn();

    /**
     * 取消Dialog弹窗
     */
    void dismiss();

    /**
     * 获取Dialog窗口高度
     */
    int getDialogHeight();
}
