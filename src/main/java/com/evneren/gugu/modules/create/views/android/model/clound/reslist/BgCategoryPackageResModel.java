/*
 * Lists background packages. Slot 0 posts an EditorEvent, and any other slot opens the tapped
 * package's resource menu. Each package's menu model is created once, cached by numeric package
 * id, and bound to the parent presenter on every click; setParams clears that cache when the
 * column or block size changes.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;

import org.greenrobot.eventbus.EventBus;

public class BgCategoryPackageResModel extends AbsCategoryPackageResModel {

    @Override
    public void onBeforeBind() {

    }

    @Override
    public void onClickPackageRes(int position) {
        super.onClickPackageRes(position);
        if (position == 0) {
            EventBus.getDefault().post(new EditorEvent(2, 2));
        }else{
            onClickPackageRes(dataList.get(position).getPackage_id());
        }
    }

    /**
     * 初始化资源包的所属的布局
     */
    public void onClickPackageRes(String id){
        try{
            // A package id that is not a number makes parseInt throw, and the empty catch turns
            // the click into a no-op.
            int pkgId = Integer.parseInt(id);
            // A cached model is reused, so reopening a package keeps the state it had already
            // loaded.
            model = cache.get(pkgId);
            if (model == null){
                model =  new BgCloudPackageInfoResListMenuModel().setPackageId(id);
                cache.put(pkgId, model);
            }
            if (getPresenter() != null && getPresenter().getParentPresenter() != null) {
                ICreateMenuPresenter presenter = getPresenter().getParentPresenter();
                presenter.bindPackageResMenuPresenter(model);
            }
        } catch (Exception e){}
    }
}
