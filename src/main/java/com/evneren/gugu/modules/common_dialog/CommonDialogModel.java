/*
 * Observable data-binding model for a dialog's cancel and confirm button labels; the constructor
 * sets both, and each setter stores its text and then notifies bound views for that property.
 */
package com.evneren.gugu.modules.common_dialog;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

public class CommonDialogModel extends BaseObservable {

    private String mBtnTextCancel;
    private String mBtnTextConfirm;

    public CommonDialogModel(String btn_text_cancel, String btn_text_confirm) {
        mBtnTextCancel = btn_text_cancel;
        mBtnTextConfirm = btn_text_confirm;
    }

    @Bindable
    public String getBtnTextCancel() {
        return mBtnTextCancel;
    }

    /**
     * Assigning the field alone would not refresh bound views; the notify call that follows does
     * that.
     */
    public void setBtnTextCancel(String btn_text_cancel) {
        mBtnTextCancel = btn_text_cancel;
        // data binding field id of btnTextCancel
        notifyPropertyChanged(4);
    }

    @Bindable
    public String getBtnTextConfirm() {
        return mBtnTextConfirm;
    }

    public void setBtnTextConfirm(String btn_text_confirm) {
        mBtnTextConfirm = btn_text_confirm;
        // data binding field id of btnTextConfirm
        notifyPropertyChanged(5);
    }
}
