package com.evneren.gugu.modules.comment.interfaces;

/**
 * Resources and click handling of a dialog that only has a top and a bottom button. A resource
 * of 0 keeps the dialog's default.
 */
public interface IOnlyBtnDialogData {

    int getDialogBgRes();

    int getBtnTopTextRes();

    int getBtnTopBgRes();

    int getBtnTopTextColorRes();

    int getBtnBottomTextRes();

    int getBtnBottomBgRes();

    int getBtnBottomTextColorRes();

    void onClickBtnTop();

    void onClickBtnBottom();

    void showDialog();
}
