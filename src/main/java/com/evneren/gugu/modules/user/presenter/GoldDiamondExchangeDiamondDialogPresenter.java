/*
 * Mediates between a dialog view and an exchange model that can be swapped in. The constructor
 * builds the dialog and hands it this presenter. Display queries and button clicks go to the
 * model. Text and result callbacks go to the dialog. The model field stays null until setModel
 * runs, and setModel also shows the dialog, so it must come before any model-backed getter.
 */
package com.evneren.gugu.modules.user.presenter;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextWatcher;

import com.evneren.gugu.modules.user.dialog.GoldDiamondExchangeDiamondDialog;
import com.evneren.gugu.modules.user.interfaces.IGoldDiamondExchangeDiamondDialog;
import com.evneren.gugu.modules.user.interfaces.IGoldDiamondExchangeDiamondDialogModel;
import com.evneren.gugu.modules.user.interfaces.IGoldDiamondExchangeDiamondDialogPresenter;

public class GoldDiamondExchangeDiamondDialogPresenter implements IGoldDiamondExchangeDiamondDialogPresenter{

    private IGoldDiamondExchangeDiamondDialogModel model;

    private IGoldDiamondExchangeDiamondDialog dialog;

    private Context context;

    public static GoldDiamondExchangeDiamondDialogPresenter newInstance(Context context){
        return new GoldDiamondExchangeDiamondDialogPresenter(context);
    }

    /**
     * The dialog is created here, before any model exists. Any model-backed getter called before
     * setModel throws a NullPointerException.
     */
    public GoldDiamondExchangeDiamondDialogPresenter(Context context){
        this.context = context;
        this.dialog = new GoldDiamondExchangeDiamondDialog(context, this);
    }

    @Override
    public int getBgColorRes() {
        return model.getBgColorRes();
    }

    @Override
    public CharSequence getMainTitle() {
        return model.getMainTitle();
    }

    @Override
    public CharSequence getSubTitle() {
        return model.getSubTitle();
    }

    @Override
    public CharSequence getMainName() {
        return model.getMainName();
    }

    @Override
    public CharSequence getSubName() {
        return model.getSubName();
    }

    @Override
    public String getMainHintEditText() {
        return model.getMainHintEditText();
    }

    @Override
    public String getSubHintEditText() {
        return model.getSubHintEditText();
    }

    @Override
    public String getSubEditText() {
        return model.getSubEditText();
    }

    @Override
    public int getBtnBgColorRes() {
        return model.getBtnBgColorRes();
    }

    @Override
    public int getBtnTextColorRes() {
        return model.getBtnTextColorRes();
    }

    @Override
    public int getBtnTextRes() {
        return model.getBtnTextRes();
    }

    /**
     * Lets the model decide whether the user may type into the secondary field or whether that
     * field only displays a computed value.
     */
    @Override
    public boolean getIsEditableSubEditText() {
        return model.getIsEditableSubEditText();
    }

    @Override
    public void onClickBtn() {
        model.onClickBtn();
    }

    @Override
    public int getMainInputTypeEditText() {
        return model.getMainInputTypeEditText();
    }

    @Override
    public InputFilter[] getInputFilter() {
        return model.getInputFilter();
    }

    @Override
    public TextWatcher getTextWatcher() {
        return model.getTextWatcher();
    }

    /**
     * Stores the model and then shows the dialog straight away. Calling it again replaces the
     * model and calls showDialog again on the same dialog.
     */
    @Override
    public void setModel(IGoldDiamondExchangeDiamondDialogModel model) {
        this.model = model;

        showDialog();
    }

    /**
     * This is the one getter answered by the dialog rather than the model, because it returns what
     * the user has typed into the main field.
     */
    @Override
    public String getMainEditText() {
        return dialog.getMainEditText();
    }

    /**
     * The three callbacks below do not touch the model. They only forward results and hint updates
     * to the dialog for display.
     */
    @Override
    public void onSuccessCallBack() {
        dialog.onSuccessCallBack();
    }

    @Override
    public void onFailCallBack() {
        dialog.onFailCallBack();
    }

    @Override
    public void onUpdateSubHintCallBack(String hint) {
        dialog.onUpdateSubHintCallBack(hint);
    }

    @Override
    public void showDialog() {
        dialog.showDialog();
    }
}
