/*
 * After the base click handling, stores each clicked non-null dialogue resource in the cloud cache
 * under key "18", the key DialogueFreedomHistoryPackageInfoResListMenuModel reads back.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.modules.create.manager.CacheManager;

public class DialogueFreedomCloudPackageInfoResListMenuModel extends DialogueBaseCloudPackageInfoResListMenuModel {

    @Override
    public void onClickPackageRes(int position) {
        super.onClickPackageRes(position);
        ResList r = resList.get(position);
        if (r != null) {
            CacheManager.saveCloudCacheRes(r, "18");
        }
    }
}
