/*
 * Dialog data source that also receives the presenter it works with.
 */
package com.evneren.gugu.modules.user.interfaces;

public interface IGoldDiamondExchangeDiamondDialogModel extends IGoldDiamondExchangeDiamondDialogData{
    void setPresenter(IGoldDiamondExchangeDiamondDialogPresenter presenter);
}
