/*
 * All-packages model for backgrounds. A click on the back item posts an EditorEvent, and a click
 * on a package opens its cached BgCloudPackageInfoResListMenuModel through the parent
 * ICreateMenuPresenter.
 */
package com.evneren.gugu.modules.create.views.android.model.clound;

import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.BgCloudPackageInfoResListMenuModel;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;

import org.greenrobot.eventbus.EventBus;

public class BgCategoryAllPackageModel extends AbsCategoryAllPackageModel {


    public BgCategoryAllPackageModel(String categoryId, String spType) {
        super(categoryId, spType);
    }

    @Override
    public void onClickPackageRes(int position) {
        super.onClickPackageRes(position);
        // Position 0 is the back item added by the base class, which posts EditorEvent(2, 2).
        if(position == 0) {
            EventBus.getDefault().post(new EditorEvent(2, Integer.valueOf(2)));
        } else {
            onClickPackageRes(dataList.get(position).getPackage_id());
        }
    }

    public void onClickPackageRes(String package_id) {
        try {
            // The package id is parsed as the cache key. A non-numeric id is caught below, so no
            // model is bound.
            int key = Integer.parseInt(package_id);
            model = cache.get(key);
            if(model == null) {
                // Built once per package id and reused on later clicks.
                model = new BgCloudPackageInfoResListMenuModel().setPackageId(package_id);
                cache.put(key, model);
            }

            // Binding happens only when the presenter has a parent that is an
            // ICreateMenuPresenter; otherwise the model is cached but not shown.
            if(getPresenter() != null) {
                if(getPresenter().getParentPresenter() != null) {
                    if(getPresenter().getParentPresenter() instanceof ICreateMenuPresenter) {
                        ICreateMenuPresenter presenter = getPresenter().getParentPresenter();
                        presenter.bindPackageResMenuPresenter(model);
                    }
                }
            }

        } catch (Exception ex) {
        }
    }
}
