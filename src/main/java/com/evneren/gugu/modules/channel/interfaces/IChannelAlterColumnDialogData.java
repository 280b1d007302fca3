/*
 * Model side of the column dialog. Its getters supply the string and drawable resources, length
 * limit, column name and public flag that the view shows. The click handlers and getAdapter let
 * the model act on the dialog through its presenter.
 */
package com.evneren.gugu.modules.channel.interfaces;

import android.support.v7.widget.RecyclerView;

public interface IChannelAlterColumnDialogData {

    //标题文字
    int getTitleStrRes();

    //标题文字描述
    int getTitleDescStrRes();

    //设置ContentRecyclerView的头
    int getContentRecyclerViewHeadStrRes();

    //底部按钮文字
    int getBtnStrRes();

    //编辑框文字提示
    int getEditTextHintStrRes();

    //编辑框文字数量限制
    int getEditTextMaxLength();

    String getColumnName();

    //编辑框文字数量超过后，toast 文字提示
    int getInputFilterToastRes();

    //是否公开文字
    int getSettingStrRes();

    //是否公开图片
    int getSettingIsPublicSelectDrawableRes();

    //是否公开标识, 1=> 公开， 0=> 不公开
    int getIsPublish();

    /**
     * Must be called before either click handler, because both handlers call the presenter.
     */
    void setPresenter(IChannelAlterColumnDialogPresenter p);

    void onBtnClick();

    void onCheckBoxClick();

    RecyclerView.Adapter getAdapter();
}
