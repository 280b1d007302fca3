/*
 * Supplies every value the dialog shows, grouped the same way as the view's setters: texts, int
 * colour and text resources, an input filter array and a text watcher, plus onClickBtn to handle
 * the button tap.
 */
package com.evneren.gugu.modules.user.interfaces;

import android.text.InputFilter;
import android.text.TextWatcher;

public interface IGoldDiamondExchangeDiamondDialogData {
    //金钻
    CharSequence getMainName();
    CharSequence getMainTitle();
    String getMainHintEditText();
    int getMainInputTypeEditText();
    InputFilter[] getInputFilter();
    //钻石
    CharSequence getSubName();
    CharSequence getSubTitle();
    String getSubHintEditText();
    String getSubEditText();
    boolean getIsEditableSubEditText();
    //按钮
    int getBtnBgColorRes();
    int getBtnTextColorRes();
    int getBtnTextRes();
    void onClickBtn();
    //背景
    int getBgColorRes();
    //输入框
    TextWatcher getTextWatcher();
}
