/*
 * Presenter for the one-text dialog: it serves the same data, takes its model, and triggers
 * refreshes.
 */
package com.evneren.gugu.modules.user.interfaces;

public interface ITextSpannableDialogPresenter extends ITextSpannableDialogData {
    /**
     * 设置绑定的Model
     * @param model
     */
    void setModel(ITextSpannableDialogModel model);

    /**
     * 通知视图刷新
     */
    void onRefresh();
}
