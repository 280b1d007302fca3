/*
 * Presenter side of the balance-shortage dialog: it serves the same data getters, takes its model,
 * and handles refresh and dismissal requests.
 */
package com.evneren.gugu.modules.user.interfaces;

public interface IRemainingBalanceLackDialogPresenter extends IRemainingBalanceLackDialogData {
    /**
     * 设置绑定的Model
     * @param model
     */
    void setModel(IRemainingBalanceLackDialogModel model);

    /**
     * 刷新Dialog
     */
    void onRefresh();

    /**
     * 关闭Dialog
     */
    void dismiss();
}
