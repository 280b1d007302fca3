/*
 * Connects the suit dialog to an INewbieTaskDialogModel. Each suit click shows the loading state
 * and passes the choice to the model. refresh closes loading and switches to the son view, while
 * setModel, back and dismiss put the dialog back on its main view. Every getter forwards to the
 * model, so setModel must run before any click or getter; otherwise mModel is null and the call
 * throws NullPointerException.
 */
package com.evneren.gugu.modules.home.presenter;

import com.evneren.gugu.modules.home.dialog.INewbieSuitDialog;
import com.evneren.gugu.modules.home.model.INewbieTaskDialogModel;

public class NewbieTaskDialogPresenter implements INewbieTaskDialogPresenter {

    private INewbieSuitDialog mINewbieSuitDialog;
    /**
     * Assigned only through setModel; null until then.
     */
    private INewbieTaskDialogModel mModel;

    public NewbieTaskDialogPresenter(INewbieSuitDialog iNewbieSuitDialog) {
        mINewbieSuitDialog = iNewbieSuitDialog;
    }

    @Override
    public void onClickSuitXiaohei() {
        // Loading is shown before the model is told; refresh is the only method here that closes
        // it.
        mINewbieSuitDialog.showLoading();
        mModel.onClickSuitXiaohei();
    }

    @Override
    public void onClickSuitManNiang() {
        mINewbieSuitDialog.showLoading();
        mModel.onClickSuitManNiang();
    }

    @Override
    public void onClickSuitQiang() {
        mINewbieSuitDialog.showLoading();
        mModel.onClickSuitQiang();
    }

    @Override
    public void onClickSuitDaim() {
        mINewbieSuitDialog.showLoading();
        mModel.onClickSuitDaim();
    }

    @Override
    public void onClickSuitChu() {
        mINewbieSuitDialog.showLoading();
        mModel.onClickSuitChu();
    }

    /**
     * Dismiss and back both return the dialog to its main view.
     */
    @Override
    public void onDismissDialog() {
        mINewbieSuitDialog.setMainView();
    }

    @Override
    public void onBack() {
        mINewbieSuitDialog.setMainView();
    }

    @Override
    public String getSuitMainTitle() {
        return mModel.getSuitMainTitle();
    }

    @Override
    public int getSuitXiaoheiImg() {
        return mModel.getSuitXiaoheiImg();
    }

    @Override
    public int getSuitManNiangImg() {
        return mModel.getSuitManNiangImg();
    }

    @Override
    public int getSuitQiangImg() {
        return mModel.getSuitQiangImg();
    }

    @Override
    public int getSuitDaimImg() {
        return mModel.getSuitDaimImg();
    }

    @Override
    public int getSuitChuImg() {
        return mModel.getSuitChuImg();
    }

    @Override
    public int getSuitDetailsImg(){
        return mModel.getSuitDetailsImg();
    }

    @Override
    public String getSuitDetailsTitle() {
        return mModel.getSuitDetailsTitle();
    }

    @Override
    public String getSuitExplain() {
        return mModel.getSuitExplain();
    }

    @Override
    public String getSuitDetailsRefund() {
        return mModel.getSuitDetailsRefund();
    }

    @Override
    public int getSuitDetailsRefundDiamondNum() {
        return mModel.getSuitDetailsRefundDiamondNum();
    }

    @Override
    public int getSuitDetailsRefundGoldNum() {
        return mModel.getSuitDetailsRefundGoldNum();
    }

    @Override
    public void setModel(INewbieTaskDialogModel model) {
        mModel = model;
        // The main view is shown only once a model is in place for its getters to read.
        mINewbieSuitDialog.setMainView();
    }

    @Override
    public void successGet() {

    }

    @Override
    public void refresh(){
        // Closes the loading state opened by a suit click, then shows the son view.
        mINewbieSuitDialog.closeLoading();
        mINewbieSuitDialog.setSonView();
    }
}
