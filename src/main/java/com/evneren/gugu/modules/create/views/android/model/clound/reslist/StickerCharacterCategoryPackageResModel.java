/*
 * Opens sticker-character packages from a category list. Tapping the first row posts editor event
 * 2 with argument 3. Any other row reads that entry's package id and hands a package-info menu
 * model to the parent create-menu presenter. Models are kept in the inherited cache, keyed by the
 * parsed integer id, so a package opened twice reuses the same model instance and its state.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;

import org.greenrobot.eventbus.EventBus;

public class StickerCharacterCategoryPackageResModel extends
        AbsCategoryPackageResModel {


    @Override
    public void onBeforeBind() {

    }

    @Override
    public void onClickPackageRes(int position) {
        super.onClickPackageRes(position);
        if(position==0){
            EventBus.getDefault().post(new EditorEvent(
                    2,
                    Integer.valueOf(3)));
        } else {
            onClickPackageRes(dataList.get(position).getPackage_id());
        }

    }

    public void onClickPackageRes(String packageId) {
        try {
            // Ids are keyed as numbers, so "007" and "7" both map to key 7 and share one model. A
            // non-numeric id throws here, and the catch below drops the whole tap.
            int packageIdInt = Integer.parseInt(packageId);
            model = cache.get(packageIdInt);
            if (model == null) {
                model = new StickerCharacterCloudPackageInfoResListMenuModel()
                        .setPackageId(packageId);
                cache.put(packageIdInt, model);
            }
            // Binding needs a presenter whose parent implements ICreateMenuPresenter. Without one,
            // the model is still created and cached but nothing is bound.
            if (getPresenter() != null && getPresenter().getParentPresenter() != null) {
                if (getPresenter()
                        .getParentPresenter() instanceof ICreateMenuPresenter) {
                    ICreateMenuPresenter presenter = getPresenter()
                            .getParentPresenter();
                    presenter.bindPackageResMenuPresenter(model);
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
