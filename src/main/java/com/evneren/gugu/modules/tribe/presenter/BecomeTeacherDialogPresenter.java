/*
 * Forwards the dialog's data getters and clicks to its model. setModel links the two and then has
 * the dialog refresh its image, content and button labels. Confirm shows loading before calling
 * the model. Success and failure both only close loading; the model itself posts any follow-up
 * event.
 */
package com.evneren.gugu.modules.tribe.presenter;

import android.net.Uri;

import com.evneren.gugu.modules.tribe.dialog.IBecomeTeacherDialog;
import com.evneren.gugu.modules.tribe.model.IBecomeTeacherDialogModel;

public class BecomeTeacherDialogPresenter implements IBecomeTeacherDialogPresenter {
    private IBecomeTeacherDialog mDialog;
    private IBecomeTeacherDialogModel mModel;

    public BecomeTeacherDialogPresenter(IBecomeTeacherDialog dialog) {
        mDialog = dialog;
    }

    @Override
    public Uri getImg() {
        return mModel.getImg();
    }

    @Override
    public CharSequence getContentText() {
        return mModel.getContentText();
    }

    @Override
    public String getBtnCancelText() {
        return mModel.getBtnCancelText();
    }

    @Override
    public String getBtnEnterText() {
        return mModel.getBtnEnterText();
    }

    @Override
    public void onClickEnter() {
        mDialog.showLoading();
        mModel.onClickEnter();
    }

    @Override
    public void onClickCancel() {
        mModel.onClickCancel();
    }

    @Override
    public void setModel(IBecomeTeacherDialogModel model) {
        mModel = model;
        model.setPresenter(this);
        mDialog.setImg();
        mDialog.setContentText();
        mDialog.setBtnCancelText();
        mDialog.setBtnEnterText();
    }

    @Override
    public void onSuccess() {
        mDialog.closeLoading();
    }

    @Override
    public void onFail() {
        mDialog.closeLoading();
    }
}
