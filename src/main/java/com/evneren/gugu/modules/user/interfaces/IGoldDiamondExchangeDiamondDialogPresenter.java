/*
 * Exposes the same data as the model, takes its model through setModel, and relays showing, main
 * input, sub-hint updates and results.
 */
package com.evneren.gugu.modules.user.interfaces;

public interface IGoldDiamondExchangeDiamondDialogPresenter extends IGoldDiamondExchangeDiamondDialogData{
    void showDialog();
    String getMainEditText();
    void setModel(IGoldDiamondExchangeDiamondDialogModel goldDiamondExchangeDiamondDialog);
    void onUpdateSubHintCallBack(String content);
    void onSuccessCallBack();
    void onFailCallBack();
}
