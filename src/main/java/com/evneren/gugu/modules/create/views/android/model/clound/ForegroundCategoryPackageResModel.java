/*
 * Package list for one foreground column. A click on the back item posts an EditorEvent. A click
 * on a package creates a ForegroundPackageInfoResListMenuModel for its id, or reuses the cached
 * one, and binds it through the parent ICreateMenuPresenter.
 */
package com.evneren.gugu.modules.create.views.android.model.clound;

import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.AbsCategoryPackageResModel;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;

import org.greenrobot.eventbus.EventBus;

public class ForegroundCategoryPackageResModel extends AbsCategoryPackageResModel {

    @Override
    public void onClickPackageRes(int position) {
        super.onClickPackageRes(position);
        // Position 0 is the back item, which posts EditorEvent(2, 6).
        if(position == 0) {
            EventBus.getDefault().post(new EditorEvent(2, Integer.valueOf(6)));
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
            // Built once per package id and reused on later clicks.
            if(model == null) {
                model = new ForegroundPackageInfoResListMenuModel().setPackageId(package_id);
                cache.put(key, model);
            }

            // Binding happens only when the presenter has a parent that is an
            // ICreateMenuPresenter.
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

    @Override
    public void onBeforeBind() {

    }
}
