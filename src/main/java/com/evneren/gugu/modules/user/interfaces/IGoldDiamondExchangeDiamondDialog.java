/*
 * View side of the exchange dialog, grouped into main field, sub field, button and background. The
 * set methods take no arguments, so each implementation gets its values elsewhere; getMainEditText
 * returns the typed text, and the last three methods receive results.
 */
package com.evneren.gugu.modules.user.interfaces;

public interface IGoldDiamondExchangeDiamondDialog {
    //金钻
    void setMainName();
    void setMainTitle();
    void setMainHintEditText();
    void setMainInputTypeEditText();
    void setMaxLength();
    String getMainEditText();
    //钻石
    void setSubName();
    void setSubTitle();
    void setSubHintEditText();
    void setSubEditText();
    void setIsEditableSubEditText();
    //按钮
    void setBtnStyle();
    //背景
    void setBgColor();
    void showDialog();
    //输入框
    void addTextChangedListener();
    void onUpdateSubHintCallBack(String content);
    //结果
    void onSuccessCallBack();
    void onFailCallBack();
}
