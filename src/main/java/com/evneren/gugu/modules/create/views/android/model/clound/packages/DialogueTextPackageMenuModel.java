/*
 * Package menu for dialogue text, with spType "1". Clicking a package inserts it at index 1 when
 * no entry has its id. Selection is set only on entries with that id. Its resource-list model
 * comes from a cache keyed by the numeric package id. Id "0" gets a history model, built with 17;
 * other ids get a cloud model given the package id. The model gets the current presenter and
 * becomes the current package model.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.packages;

import com.evneren.gugu.common.json2model.cloud.MyPackageCategoryData;
import com.evneren.gugu.modules.create.views.android.model.AbsDialoguePackageMenuModel;
import com.evneren.gugu.modules.create.views.android.model.IPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.DialogueTextCloudPackageInfoResListMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.DialogueTextHistoryPackageInfoResListMenuModel;

import java.util.ArrayList;
import java.util.List;

public class DialogueTextPackageMenuModel extends AbsDialoguePackageMenuModel {
    public DialogueTextPackageMenuModel() {
        super();
        // Assigned after super(), replacing any value the base constructor set.
        spType = "1";
    }

    @Override
    public void onBeforeBind() {

    }

    @Override
    public void onClickPackage(int position) {
        // Clicks on an empty list are ignored; a non-empty list needs a valid position.
        if (packageList.size() > 0) {
            onClickPackage(packageList.get(position));
        }
    }

    public void onClickPackage(MyPackageCategoryData packageCategoryData) {
        if (packageCategoryData == null) {
            return;
        }
        // Removing the first id match from a copy lets the size check detect presence: with 4
        // entries and no match, both sizes stay 4, and the package is inserted.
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
            // String id comparison marks every matching entry selected and clears the rest.
            packageList.get(i).setSelect(packageList.get(i).getPackage_id().equals(packageCategoryData.getPackage_id()));
        }

        // Integer.parseInt throws for a non-numeric id; "7" maps to key 7.
        IPackageResMenuModel model = packageResMenuModelCache.get(Integer.parseInt(packageCategoryData.getPackage_id()));
        if (model == null) {
            if ("0".equals(packageCategoryData.getPackage_id())) {
                model = new DialogueTextHistoryPackageInfoResListMenuModel(17);               //  历史记录
            } else {
                model = new DialogueTextCloudPackageInfoResListMenuModel();
            }
            packageResMenuModelCache.put(Integer.parseInt(packageCategoryData.getPackage_id()), model);
        }

        // Reassigned on each click, so a cached model follows the current presenter.
        model.setPresenter(getPresenter());

        // The package id is set again on every click, as well as at creation.
        if (model instanceof DialogueTextCloudPackageInfoResListMenuModel) {
            ((DialogueTextCloudPackageInfoResListMenuModel) model).setPackageId(packageCategoryData.getPackage_id());
        }

        currentPackageResMode = model;
    }
}
