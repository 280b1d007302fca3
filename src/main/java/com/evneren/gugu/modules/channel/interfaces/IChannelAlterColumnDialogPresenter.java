/*
 * Presenter that combines the model's data calls with the view calls the model makes back into the
 * dialog.
 */
package com.evneren.gugu.modules.channel.interfaces;

public interface IChannelAlterColumnDialogPresenter extends IChannelAlterColumnDialogData{
    String getEditTextStr();

    void notifyIsPublicImg(int checkImgRes);

    void onDismiss();
}
