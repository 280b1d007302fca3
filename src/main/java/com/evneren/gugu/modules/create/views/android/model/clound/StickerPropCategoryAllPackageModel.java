/*
 * Handles taps in the all-packages list of the sticker/prop category. Position 0 posts an
 * EditorEvent on the default EventBus. Any other position looks up the package's resource-list
 * model in a cache keyed by the numeric package id, creates one on first use, and hands it to the
 * parent presenter when that parent is an ICreateMenuPresenter. The inherited onClickPackageRes
 * runs first for every position.
 */
package com.evneren.gugu.modules.create.views.android.model.clound;

import com.evneren.gugu.common.json2model.cloud.MyPackageCategoryData;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.StickerPropPackageInfoResListMenuModel;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;

import org.greenrobot.eventbus.EventBus;

public class StickerPropCategoryAllPackageModel extends AbsCategoryAllPackageModel{

    public StickerPropCategoryAllPackageModel(String columnId, String contentId) {
        super(columnId, contentId);
    }

    @Override
    public void onClickPackageRes(int position) {
        // The base handling runs before the branch, so it applies to position 0 as well.
        super.onClickPackageRes(position);
        if (position == 0) {
            EventBus.getDefault().post(new EditorEvent(2, 4));
        }else {
            onClickPackageRes(dataList.get(position));
        }
    }

    public void onClickPackageRes(MyPackageCategoryData packageCategoryData) {
        // Integer.parseInt throws on a non-numeric package id; an id such as "12" maps to key 12,
        // so later taps reuse one model per package.
        model = cache.get(Integer.parseInt(packageCategoryData.getPackage_id()));
        if (model == null) {
            model = new StickerPropPackageInfoResListMenuModel().setPackageId(packageCategoryData.getPackage_id());
            cache.put(Integer.parseInt(packageCategoryData.getPackage_id()), model);
        }
        // If the presenter or its parent is missing, binding is skipped, but the model is still
        // cached and left in the model field.
        if (getPresenter() != null && getPresenter().getParentPresenter() != null
                && getPresenter().getParentPresenter() instanceof ICreateMenuPresenter) {
            ICreateMenuPresenter createMenuPresenter = getPresenter().getParentPresenter();
            createMenuPresenter.bindPackageResMenuPresenter(model);
        }
    }
}
