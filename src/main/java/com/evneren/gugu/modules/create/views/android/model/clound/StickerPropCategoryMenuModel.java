/*
 * Maps the selected header column of the prop category to a category resource model, and keeps one
 * model per numeric column id in the cache. Column -1 gets a history model and column 0 gets an
 * all-packages model for column "4". Every other column gets a package model whose params are set
 * to the column id. refresh requests the columns for type "4" and then runs the inherited refresh.
 */
package com.evneren.gugu.modules.create.views.android.model.clound;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.StickerPropCategoryHistoryResModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.StickerPropCategoryPackageResModel;

/**
 * @Description 创作素材 贴纸/道具header分类MenuModel
 */
public class StickerPropCategoryMenuModel extends BaseCategoryMenuModel {

    public StickerPropCategoryMenuModel() {
    }

    @Override public String getTitle() {
        return ContextUtil.getApplication().getString(R.string.create_props);
    }


    @Override
    public void setSelectCategoryColumn(int position) {
        // The position indexes dataList, so it must lie inside the loaded column list.
        String columnId = dataList.get(position).getColumn_id();
        setSelectCategoryColumn(columnId);
    }

    @Override
    public void setSelectCategoryColumn(String columnId) {
        // Any exception here, such as a non-numeric id, is swallowed, and super still receives the
        // id; the current category model then stays unchanged.
        try {
            int key = Integer.parseInt(columnId);
            createCategoryResModel = cache.get(key);
            if (createCategoryResModel == null) {
                // For example, "-1" parses to key -1 and yields the history model, which is cached
                // under -1.
                if (key == -1) {
                    createCategoryResModel = new StickerPropCategoryHistoryResModel(14);
                } else if (key == 0) {
                    createCategoryResModel = new StickerPropCategoryAllPackageModel("4", "0");
                } else {
                    createCategoryResModel = new StickerPropCategoryPackageResModel();
                }
                cache.put(key, createCategoryResModel);
            }
            // The presenter is reassigned on every selection, cached models included, so each one
            // follows the current presenter.
            createCategoryResModel.setPresenter(presenter);
            // Package models get setParams on every selection, not only when they are created.
            if (createCategoryResModel instanceof StickerPropCategoryPackageResModel) {
                ((StickerPropCategoryPackageResModel) createCategoryResModel).setParams(columnId);
            }
        } catch (Exception ignored) {
        }

        super.setSelectCategoryColumn(columnId);
    }

    @Override
    public boolean refresh() {
        // Column loading for type "4" starts before the inherited refresh, whose return value is
        // passed back.
        getCategoryColumnApi.initData("4");
        return super.refresh();
    }

    @Override
    public void onBeforeBind() {

    }
}
