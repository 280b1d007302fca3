/*
 * Data source for the one-text dialog that also keeps its bound presenter.
 */
package com.evneren.gugu.modules.user.interfaces;

public interface ITextSpannableDialogModel extends ITextSpannableDialogData {
    /**
     * 设置绑定的presenter
     * @param presenter
     */
    void setPresenter(ITextSpannableDialogPresenter presenter);
}
