package com.evneren.gugu.modules.comment.interfaces;

/**
 * Lets a dialog made only of buttons show itself and set its top button, bottom button and
 * background.
 */
public interface IOnlyBtnDialog {

    void showDialog();

    void setBtnTop();

    void setBtnBottom();

    void setDialogBg();
}
