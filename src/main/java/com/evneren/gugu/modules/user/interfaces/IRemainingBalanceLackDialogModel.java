/*
 * Balance-shortage dialog data source that also keeps a reference to the presenter it reports to.
 */
package com.evneren.gugu.modules.user.interfaces;

public interface IRemainingBalanceLackDialogModel extends IRemainingBalanceLackDialogData {
    /**
     * 设置绑定的Presenter
     * @param presenter
     */
    void setPresenter(IRemainingBalanceLackDialogPresenter presenter);
}
