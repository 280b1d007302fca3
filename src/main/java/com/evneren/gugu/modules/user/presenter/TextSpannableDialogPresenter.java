/*
 * Connects a dialog that shows styled text to its model. The constructor stores the model, then
 * builds the dialog and shows it at once. The dialog reads its background colour and text content
 * through this presenter from the model.
 */
package com.evneren.gugu.modules.user.presenter;

import android.content.Context;

import com.evneren.gugu.modules.user.dialog.TextSpannableDialog;
import com.evneren.gugu.modules.user.interfaces.ITextSpannableDialog;
import com.evneren.gugu.modules.user.interfaces.ITextSpannableDialogModel;
import com.evneren.gugu.modules.user.interfaces.ITextSpannableDialogPresenter;

public class TextSpannableDialogPresenter implements ITextSpannableDialogPresenter {

    private ITextSpannableDialog dialog;
    private ITextSpannableDialogModel model;

    public TextSpannableDialogPresenter(Context context, ITextSpannableDialogModel model) {
        // The model is stored before the dialog is built and shown, so any getter the dialog calls
        // while showing already finds it.
        setModel(model);
        dialog = new TextSpannableDialog(context, this);
        dialog.showDialog();
    }

    @Override
    public int getDialogBgColor() {
        return model.getDialogBgColor();
    }

    @Override
    public CharSequence getTextContent() {
        return model.getTextContent();
    }

    @Override
    public void setModel(ITextSpannableDialogModel model) {
        this.model = model;
    }

    @Override
    public void onRefresh() {
        // setModel does not touch the dialog, so a caller that swaps the model uses this to have
        // the dialog redraw.
        dialog.onRefresh();
    }
}
