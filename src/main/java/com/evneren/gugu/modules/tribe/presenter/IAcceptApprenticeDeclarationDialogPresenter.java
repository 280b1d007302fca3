/*
 * Presenter for the declaration dialog: adds lifecycle hooks through IPresenterLife, mirrors the
 * model's display getters, and receives results, where onSuccess's flag decides whether closing
 * loading also dismisses the dialog.
 */
package com.evneren.gugu.modules.tribe.presenter;

import com.evneren.gugu.modules.create.views.android.presenter.IPresenterLife;
import com.evneren.gugu.modules.tribe.model.IAcceptApprenticeDeclarationModel;

public interface IAcceptApprenticeDeclarationDialogPresenter extends IPresenterLife {
    IAcceptApprenticeDeclarationModel getModel();
    void setModel(IAcceptApprenticeDeclarationModel model);
    int getIcon();
    String getTitle();
    String getEditHint();
    String getBtnEnter();
    String getBtnCancel();
    void onClickEnter();
    void onClickCancel();
    void onSuccess(boolean isDismiss);
    void onFail();
    String getEditText();
    int getMaxLength();
    String getInputFilterToast();
}
