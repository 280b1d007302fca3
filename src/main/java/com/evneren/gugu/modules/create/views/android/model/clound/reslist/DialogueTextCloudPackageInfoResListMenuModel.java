/*
 * Works like the base dialogue cloud menu, but every clicked non-null resource is also saved in
 * the cloud cache under key "17", which DialogueTextHistoryPackageInfoResListMenuModel lists.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.modules.create.manager.CacheManager;

public class DialogueTextCloudPackageInfoResListMenuModel extends DialogueBaseCloudPackageInfoResListMenuModel {

    @Override
    public void onClickPackageRes(int position) {
        onClickPackageRes(resList.get(position));
    }

    @Override
    public void onClickPackageRes(ResList resList) {
        super.onClickPackageRes(resList);
        if (resList != null) {
            CacheManager.saveCloudCacheRes(resList, "17");
        }
    }
}
