/*
 * Resource list inside one foreground package. A click saves the chosen entry to the cloud cache,
 * converts it to foreground ResData and posts it in an EditorEvent. It handles an empty list
 * itself and offers no shop entry.
 */
package com.evneren.gugu.modules.create.views.android.model.clound;

import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.data.ResData;
import com.evneren.gugu.modules.create.manager.CacheManager;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.create.views.android.model.AbsCloudPackageInfoResListMenuModel;

import org.greenrobot.eventbus.EventBus;

public class ForegroundPackageInfoResListMenuModel extends AbsCloudPackageInfoResListMenuModel {

    @Override
    public void onClickPackageRes(int position) {
        // Here position 0 is a real entry, with no back item offset.
        onClickPackageRes(resList.get(position));
    }

    public void onClickPackageRes(ResList resList) {
        // Saves the entry before posting, under the key "15_" followed by the current block size,
        // so the entry is cached separately for each block size.
        CacheManager.saveCloudCacheRes(resList, "15_" + getBlockSize());
        ResData resData = ConversionModelManager.createDummyFgData(resList);
        // Unlike the history click, this event carries no source model.
        EventBus.getDefault().post(new EditorEvent(5, resData));
    }

    @Override
    public boolean needHandleEmpty() {
        return true;
    }

    @Override
    public boolean hasShop() {
        return false;
    }
}
