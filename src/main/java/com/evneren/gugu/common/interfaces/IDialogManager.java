/*
 * Shows and dismisses a loading dialog; the overloads set the message, whether it can be
 * cancelled, and cancelling on an outside touch.
 */
package com.evneren.gugu.common.interfaces;

public interface IDialogManager {

    void showLoadingDialog();

    void showLoadingDialog(String msg, boolean isCancelable);

    void showLoadingDialog(String msg, boolean isCancelable, boolean isCanceledOnTouchOutside);

    void dismissLoadingDialog();

}
