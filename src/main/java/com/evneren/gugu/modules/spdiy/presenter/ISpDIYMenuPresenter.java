/*
 * Contract for a presenter that sits between a DIY menu view and its current data model: setters
 * for its collaborators, paging and reset commands, category, item and back click handlers, and a
 * refresh callback from models, with item accessors inherited from IViewData.
 */
package com.evneren.gugu.modules.spdiy.presenter;

import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.modules.spdiy.models.ISpResMenuModel;
import com.evneren.gugu.modules.spdiy.models.IViewData;
import com.evneren.gugu.modules.spdiy.views.ISpDIYMenuView;

public interface ISpDIYMenuPresenter extends IViewData {

    void setDialogManager(IDialogManager dialogManager);
    void setSpDIYMenuView(ISpDIYMenuView spDIYMenuView);

    void setModel(ISpResMenuModel spResMenuModel);

    void loadMore();
    void refresh();
    void reset();
    void onCategoryItemClick(int category, int sex);
    void onResItemClick(int position);
    void onBack();

    void onRefresh(ISpResMenuModel spResMenuModel);
}
