/*
 * Category menu for sticker characters, titled from the create_sticker_role string. It requests
 * its column list with id "2". For each column id it creates one resource model on first selection
 * and caches it, so switching back to a column reuses its loaded state.
 */
package com.evneren.gugu.modules.create.views.android.model.clound;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.StickerCharacterCategoryHistoryResModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.StickerCharacterCategoryPackageResModel;

public class StickerCharacterCategoryMenuModel extends BaseCategoryMenuModel {

    @Override
    public String getTitle() {
        return ContextUtil.getApplication().getString(R.string.create_sticker_role);
    }

    @Override
    public void setSelectCategoryColumn(int position) {
        // Unlike the base class, this does not check for an empty list before indexing.
        setSelectCategoryColumn(dataList.get(position).getColumn_id());
    }

    @Override
    public void setSelectCategoryColumn(String column_id) {

        try {
            // The column id doubles as the SparseArray key. If parsing fails, the catch below
            // leaves createCategoryResModel as it was and only the selection flags get updated.
            int key = Integer.parseInt(column_id);

            createCategoryResModel = cache.get(key);
            if (null == createCategoryResModel) {
                // Key -1 is the history model (13), key 0 is the all-packages model ("2", "0"),
                // and any other key is a plain package model.
                if (key == -1) {  // 默认的常用分类
                    createCategoryResModel = new StickerCharacterCategoryHistoryResModel(13);
                } else if (key == 0) {  // All Packages
                    createCategoryResModel = new StickerCharacterCategoryAllPackageModel("2", "0");
                } else {
                    createCategoryResModel = new StickerCharacterCategoryPackageResModel();
                }

                cache.put(key, createCategoryResModel);
            }

            // The presenter is set on every selection, including for cached models.
            createCategoryResModel.setPresenter(presenter);
            // Only plain package models need the column id, so they fetch that column's packages.
            if(createCategoryResModel instanceof StickerCharacterCategoryPackageResModel) {
                ((StickerCharacterCategoryPackageResModel)createCategoryResModel).setParams(column_id);
            }
        } catch (Exception ex) {
        }
        // Marks the matching column as selected in the list.
        super.setSelectCategoryColumn(column_id);
    }

    @Override
    public boolean refresh() {
        // Requests the column list with category "2" before the base refresh marks the model as
        // updating.
        getCategoryColumnApi.initData("2");
        return super.refresh();
    }

    @Override
    public void onBeforeBind() {

    }
}
