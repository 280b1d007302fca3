/*
 * View side of the declaration dialog: setters that pull values from the presenter, plus loading
 * control, text access and the length limit.
 */
package com.evneren.gugu.modules.tribe.dialog;

public interface IAcceptApprenticeDeclarationDialog {

    void setIcon();

    void setTitle();

    void setEditHint();

    void setEditText(String text);

    void setBtnEnter();

    void setBtnCancel();

    void showLoading();

    void closeLoading(boolean isDismiss);

    String getEditText();

    int getMaxLength();

    String getInputFilterToast();

    void setEditTextLimit(int length);
}
