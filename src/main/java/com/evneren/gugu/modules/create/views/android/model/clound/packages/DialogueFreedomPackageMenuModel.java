/*
 * Package menu for free dialogue, with spType "2". Clicking a package moves it into the list at
 * index 1 when its id is not already present. Only the entries with the same id are marked
 * selected. The package's resource-list model is then taken from a cache keyed by the numeric
 * package id. Id "0" gets a history model, built with 18; any other id gets a cloud model that is
 * given the package id. The model receives the current presenter and becomes the current package
 * model.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.packages;

import com.evneren.gugu.common.json2model.cloud.MyPackageCategoryData;
import com.evneren.gugu.modules.create.views.android.model.AbsDialoguePackageMenuModel;
import com.evneren.gugu.modules.create.views.android.model.IPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.DialogueFreedomCloudPackageInfoResListMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.DialogueFreedomHistoryPackageInfoResListMenuModel;

import java.util.ArrayList;
import java.util.List;

public class DialogueFreedomPackageMenuModel extends AbsDialoguePackageMenuModel {
    public DialogueFreedomPackageMenuModel() {
        super();
        // Set after super(), so it overrides whatever the base constructor leaves.
        spType = "2";
    }

    @Override
    public void onBeforeBind() {

    }
    @Override
    public void onClickPackage(int position) {
        // An empty list ignores the click; otherwise the position must be in range.
        if (packageList.size() > 0) {
            onClickPackage(packageList.get(position));
        }
    }

    public void onClickPackage(MyPackageCategoryData packageCategoryData) {
        if (packageCategoryData == null) {
            return;
        }
        // Removes the first entry with the same id from a copy, so the sizes show whether the id
        // is present: 5 entries holding it leave a copy of 4, and nothing is inserted.
        List<MyPackageCategoryData> tmpList = new ArrayList<>();
        tmpList.addAll(packageList);
        for (int i = 0; i < tmpList.size(); i++) {
            if (tmpList.get(i).getPackage_id().equals(packageCategoryData.getPackage_id())) {
                tmpList.remove(i);
                break;
            }
        }
        // 列表中没有该分类时插入到第二位
        if (tmpList.size() == packageList.size()) {
            packageList.add(1, packageCategoryData);
        }

        // 设置选中状态
        for (int i = 0; i < packageList.size(); i++) {
            // Ids are compared as strings, so every entry sharing the id is selected, and all
            // others are cleared.
            packageList.get(i).setSelect(packageList.get(i).getPackage_id().equals(packageCategoryData.getPackage_id()));
        }

        // Integer.parseInt throws on a non-numeric id; "0" maps to key 0.
        IPackageResMenuModel model = packageResMenuModelCache.get(Integer.parseInt(packageCategoryData.getPackage_id()));
        if (model == null) {
            if ("0".equals(packageCategoryData.getPackage_id())) {
                model = new DialogueFreedomHistoryPackageInfoResListMenuModel(18);               //  历史记录
            } else {
                model = new DialogueFreedomCloudPackageInfoResListMenuModel();
            }
            packageResMenuModelCache.put(Integer.parseInt(packageCategoryData.getPackage_id()), model);
        }

        // The presenter is set on each click, cached models included.
        model.setPresenter(getPresenter());

        // The package id is applied on every click, not only at creation.
        if (model instanceof DialogueFreedomCloudPackageInfoResListMenuModel) {
            ((DialogueFreedomCloudPackageInfoResListMenuModel) model).setPackageId(packageCategoryData.getPackage_id());
        }

        currentPackageResMode = model;
    }
}
