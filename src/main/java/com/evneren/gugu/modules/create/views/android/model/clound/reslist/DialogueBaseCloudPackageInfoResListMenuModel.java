/*
 * Base for the dialogue cloud menus. After the package list loads, it puts null at index 0, which
 * shows the fzd drawable and acts as the shop entry. Clicks go through onClickPackageRes(ResList),
 * so subclasses can add work after the base handling.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.json2model.cloud.PackageList;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.data.ResData;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.create.utils.CreateUmengUtil;
import com.evneren.gugu.modules.create.views.android.model.AbsCloudPackageInfoResListMenuModel;

import org.greenrobot.eventbus.EventBus;

public abstract class DialogueBaseCloudPackageInfoResListMenuModel
        extends AbsCloudPackageInfoResListMenuModel {

    @Override
    public Uri getPackageResImage(int position) {
        return position == 0 ? UriUtil.getUriForResourceId(R.drawable.fzd) : super.getPackageResImage(position);
    }

    @Override
    public void onClickPackageRes(int position) {
        onClickPackageRes(resList.get(position));
    }

    /**
     * A null item, the index 0 placeholder, records a shop click and posts EditorEvent(2, 5). Any
     * other item becomes dummy dialog data posted as EditorEvent(7, data).
     */
    public void onClickPackageRes(ResList resList) {
        if (resList == null) {
            CreateUmengUtil.clickCloudShop();
            EventBus.getDefault().post(new EditorEvent(2, Integer.valueOf(5)));
        } else {
            ResData data = ConversionModelManager.createDummyDialogData(resList);
            EventBus.getDefault().post(new EditorEvent(7, data));
        }
    }

    @Override
    protected void setPackageListData(PackageList data) {
        super.setPackageListData(data);
        // Inserted after super fills the list, so index 0 is the placeholder after each call.
        resList.add(0, null);
    }

    @Override
    public boolean needHandleEmpty() {
        return true;
    }

    @Override
    public boolean hasShop() {
        return true;
    }


}
