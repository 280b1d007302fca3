/*
 * All-packages model for sticker characters. A click on the back item posts an EditorEvent, and a
 * click on a package opens its cached StickerCharacterCloudPackageInfoResListMenuModel through the
 * parent ICreateMenuPresenter.
 */
package com.evneren.gugu.modules.create.views.android.model.clound;

import com.evneren.gugu.common.json2model.cloud.MyPackageCategoryData;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.StickerCharacterCloudPackageInfoResListMenuModel;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;

import org.greenrobot.eventbus.EventBus;

public class StickerCharacterCategoryAllPackageModel extends AbsCategoryAllPackageModel {

    public StickerCharacterCategoryAllPackageModel(String categoryId, String spType) {
        super(categoryId, spType);
    }

    @Override
    public void onClickPackageRes(int position) {
        super.onClickPackageRes(position);
        if(position == 0) {
            // Position 0 is the back item added by the base class, which posts EditorEvent(2, 3).
            EventBus.getDefault().post(new EditorEvent(2, Integer.valueOf(3)));
        } else {
            onClickPackageRes(dataList.get(position));
        }
    }

    public void onClickPackageRes(MyPackageCategoryData data) {
        // There is no try block here, so a package id that is not an integer throws
        // NumberFormatException to the caller.
        model = cache.get(Integer.parseInt(data.getPackage_id()));
        if(model == null) {
            // Built once per package id and reused on later clicks.
            model = new StickerCharacterCloudPackageInfoResListMenuModel().setPackageId(data.getPackage_id());
            cache.put(Integer.parseInt(data.getPackage_id()), model);
        }

        // Binding happens only when the presenter has a parent that is an ICreateMenuPresenter;
        // otherwise the model is cached but not shown.
        if(getPresenter() != null) {
            if(getPresenter().getParentPresenter() != null) {
                if(getPresenter().getParentPresenter() instanceof ICreateMenuPresenter) {
                    ICreateMenuPresenter presenter = getPresenter().getParentPresenter();
                    presenter.bindPackageResMenuPresenter(model);
                }
            }
        }
    }

}
