/*
 * Sits between a balance-shortage dialog and its model: the dialog asks this presenter for every
 * colour, size, text and button resource, and the presenter forwards each request, and each button
 * click, to the current model. Each instance builds its own dialog in its constructor, so the
 * dialog and the presenter hold references to each other. Setting a model also shows the dialog.
 * The one-argument factory leaves the model null, so setModel must run before the dialog reads any
 * getter.
 */
package com.evneren.gugu.modules.user.presenter;

import android.content.Context;

import com.evneren.gugu.modules.user.dialog.RemainingBalanceLackDialog;
import com.evneren.gugu.modules.user.interfaces.IRemainingBalanceLackDialog;
import com.evneren.gugu.modules.user.interfaces.IRemainingBalanceLackDialogModel;
import com.evneren.gugu.modules.user.interfaces.IRemainingBalanceLackDialogPresenter;

public class RemainingBalanceLackDialogPresenter implements IRemainingBalanceLackDialogPresenter {

    private Context context;
    private IRemainingBalanceLackDialog dialog;
    /**
     * Null until setModel runs. Every getter and click handler below reads it without a check.
     */
    private IRemainingBalanceLackDialogModel model;

    public static RemainingBalanceLackDialogPresenter newInstance(Context context) {
        return new RemainingBalanceLackDialogPresenter(context);
    }

    public static RemainingBalanceLackDialogPresenter newInstance(Context context, IRemainingBalanceLackDialogModel model) {
        return new RemainingBalanceLackDialogPresenter(context, model);
    }

    private RemainingBalanceLackDialogPresenter(Context context) {
        this.context = context;
        // The dialog is given this presenter so it can pull its display values back through the
        // getters below.
        dialog = new RemainingBalanceLackDialog(context, this);
    }

    private RemainingBalanceLackDialogPresenter(Context context, IRemainingBalanceLackDialogModel model) {
        this.context = context;
        dialog = new RemainingBalanceLackDialog(context, this);
        // setModel shows the dialog before the model is given this presenter through setPresenter.
        setModel(model);
        model.setPresenter(this);
    }

    @Override
    public int getBgColorRes() {
        return model.getBgColorRes();
    }


    @Override
    public int getDialogHeight() {
        return model.getDialogHeight();
    }

    @Override
    public int getTitleTextSize() {
        return model.getTitleTextSize();
    }

    @Override
    public CharSequence getTitleText() {
        return model.getTitleText();
    }

    @Override
    public int getTitleColorRes() {
        return model.getTitleColorRes();
    }

    @Override
    public int getDescTextSize() {
        return model.getDescTextSize();
    }

    @Override
    public CharSequence getDescText() {
        return model.getDescText();
    }

    @Override
    public int getDescTextColorRes() {
        return model.getDescTextColorRes();
    }

    @Override
    public int getLeftBtnBgColorRes() {
        return model.getLeftBtnBgColorRes();
    }

    @Override
    public int getLeftBtnTextColorRes() {
        return model.getLeftBtnTextColorRes();
    }

    @Override
    public int getLeftBtnTextRes() {
        return model.getLeftBtnTextRes();
    }

    @Override
    public void onClickLeftBtn() {
        model.onClickLeftBtn();
    }

    @Override
    public int getRightBtnBgColorRes() {
        return model.getRightBtnBgColorRes();
    }

    @Override
    public int getRightBtnTextColorRes() {
        return model.getRightBtnTextColorRes();
    }

    @Override
    public int getRightBtnTextRes() {
        return model.getRightBtnTextRes();
    }

    @Override
    public void onClickRightBtn() {
        model.onClickRightBtn();
    }

    @Override
    public void setModel(IRemainingBalanceLackDialogModel model) {
        this.model = model;
        dialog.showDialog();
    }

    @Override
    public void onRefresh() {
        // Forwards a refresh request to the dialog. This lets the model or another caller update
        // the dialog after creation.
        dialog.onRefresh();
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public int getTitleLayoutMarginTopDpSize() {
        return model.getTitleLayoutMarginTopDpSize();
    }
}
