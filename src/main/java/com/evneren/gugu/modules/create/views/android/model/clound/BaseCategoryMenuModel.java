/*
 * Shared base for category menus that load a list of columns and keep one resource model per
 * column. refresh, extended by subclasses that first call initData on getCategoryColumnApi, leads
 * to onGetListSuccess, which stores the columns and has the presenter select position 1.
 * Subclasses resolve a column id to a cached resource model and then call the base
 * setSelectCategoryColumn(String) to update the selection flags.
 */
package com.evneren.gugu.modules.create.views.android.model.clound;

import android.util.SparseArray;

import com.evneren.gugu.common.api.core.interfaces.IListCallback;
import com.evneren.gugu.modules.create.views.android.api.GetCategoryColumnApi;
import com.evneren.gugu.modules.create.views.android.model.AbsCreateCategoryMenuModel;
import com.evneren.gugu.modules.create.views.android.model.AbsCreateCategoryResModel;
import com.evneren.gugu.modules.create.views.android.model.CategoryColumnModel;
import com.evneren.gugu.modules.create.views.android.model.ICreateCategoryResModel;

import java.util.List;

public abstract class BaseCategoryMenuModel extends AbsCreateCategoryMenuModel<CategoryColumnModel> implements IListCallback<CategoryColumnModel> {
    /**
     * Resource models keyed by the parsed column id. They are reused when a column is selected
     * again instead of being rebuilt.
     */
    protected SparseArray<AbsCreateCategoryResModel> cache = new SparseArray<>();
    protected AbsCreateCategoryResModel createCategoryResModel;

    protected GetCategoryColumnApi getCategoryColumnApi;

    public BaseCategoryMenuModel() {
        // This model is the callback, so loaded columns arrive in onGetListSuccess.
        getCategoryColumnApi = new GetCategoryColumnApi(null, this);
    }

    @Override
    public String getCategoryColumnName(int position) {
        return dataList.get(position).getName();
    }

    @Override
    public boolean isCategoryColumnSelect(int position) {
        return dataList.get(position).isSelect();
    }

    @Override
    public void setSelectCategoryColumn(int position) {
        // The guard avoids indexing into an empty list before the columns have loaded.
        if(dataList.size() > 0)
            setSelectCategoryColumn(dataList.get(position).getColumn_id());
    }

    public void setSelectCategoryColumn(String column_id) {
        for(int i = 0 ; i < dataList.size() ; i++) {
            // Exactly the columns whose id equals column_id become selected and all others are
            // cleared. An id that matches nothing leaves every column unselected.
            dataList.get(i).setSelect(dataList.get(i).getColumn_id().equals(column_id));
        }
    }


    @Override
    public ICreateCategoryResModel getCreateCategoryResModel() {
        return createCategoryResModel;
    }

    @Override
    public boolean refresh() {
        // Cleared again by onGetListSuccess or onGetListFail.
        isUpdating = true;

        return super.refresh();
    }

    @Override
    public boolean loadMore() {
        return false;
    }

    @Override
    public void onGetListSuccess(List<CategoryColumnModel> dataList) {
        isInit = true;
        isUpdating = false;

        // Replaces the column list, then has the presenter pick position 1 as the initial column,
        // so the list must hold at least two columns.
        this.dataList.clear();
        this.dataList.addAll(dataList);

        // 这里需要做第一次选择
        presenter.onClickCategoryColumn(1);
    }

    @Override
    public void onGetListFail(String error) {
        // Only the updating flag is reset; the previous columns stay in place.
        isUpdating = false;
    }
}
