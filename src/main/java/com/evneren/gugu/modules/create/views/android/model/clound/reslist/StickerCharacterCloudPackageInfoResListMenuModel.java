/*
 * Handles taps in a cloud package's sticker-character list. The tapped ResList entry is first
 * recorded in the cloud resource cache under "13". It is then converted to a placeholder ResData
 * flagged as cloud and posted as editor event 6, with this model as the sender.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.data.ResData;
import com.evneren.gugu.modules.create.manager.CacheManager;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.create.views.android.model.AbsCloudPackageInfoResListMenuModel;

import org.greenrobot.eventbus.EventBus;

public class StickerCharacterCloudPackageInfoResListMenuModel extends AbsCloudPackageInfoResListMenuModel {

    public StickerCharacterCloudPackageInfoResListMenuModel() {
        super();
    }

    @Override
    public void onClickPackageRes(int position) {
        ResList data = resList.get(position);
        onClickPackageRes(data);
    }

    public void onClickPackageRes(ResList data) {
        // The cache write finishes before the post call, so any subscriber of event 6 runs after
        // the entry is stored.
        CacheManager.saveCloudCacheRes(data, "13");
        ResData resData = ConversionModelManager.createDummyResData(data);
        // The cloud flag is what separates this path from the category-history models, which post
        // event 6 without setting it.
        resData.setIsCloud(true);
        EventBus.getDefault().post(new EditorEvent(6, resData, this));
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
