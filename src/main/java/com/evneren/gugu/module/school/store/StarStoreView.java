/*
 * Callbacks for a full store load and for the new balance after a purchase; IDialogManager
 * supplies the loading dialog calls.
 */
package com.evneren.gugu.module.school.store;

import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.data.model.starstore.StarStoreDataEntity;
import com.evneren.lib.app.mvp.MvpView;

public interface StarStoreView extends MvpView, IDialogManager {
    void setStoreData(StarStoreDataEntity storeDataEntity);
    void afterBuyStarGoods(String starNum);
}
