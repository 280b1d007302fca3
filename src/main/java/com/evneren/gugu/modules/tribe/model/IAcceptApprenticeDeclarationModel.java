/*
 * Defines the declaration dialog's model: the presenter reads display strings and the length limit
 * from it, forwards clicks to it, and reports relation removal back to it.
 */
package com.evneren.gugu.modules.tribe.model;

import com.evneren.gugu.modules.tribe.presenter.IAcceptApprenticeDeclarationDialogPresenter;

public interface IAcceptApprenticeDeclarationModel {
    void setPresenter(IAcceptApprenticeDeclarationDialogPresenter presenter);
    int getIcon();
    String getTitle();
    String getEditHint();
    String getBtnEnter();
    String getBtnCancel();
    void onClickEnter();
    void onClickCancel();
    int getMaxLength();
    String getInputFilterToast();
    /**
     * 师徒关系解除回调
     */
    void onRemoveRelation(boolean isSucceed);
}
