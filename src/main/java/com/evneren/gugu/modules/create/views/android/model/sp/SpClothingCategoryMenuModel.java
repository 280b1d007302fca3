/*
 * Drives the clothing category menu. refresh fetches the column list for category 4 and prepends
 * two local columns, history and all, with all selected. The success callback rebuilds dataList
 * and tells the presenter that column 1 was clicked. setSelectCategoryColumn then marks the chosen
 * column and picks the resource model shown beneath it, passing on the character data stored here.
 * getCreateCategoryResModel returns whichever model was chosen last.
 */
package com.evneren.gugu.modules.create.views.android.model.sp;

import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IListCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.views.android.model.AbsCreateCategoryMenuModel;
import com.evneren.gugu.modules.create.views.android.model.CategoryColumnModel;
import com.evneren.gugu.modules.create.views.android.model.ICreateCategoryResModel;

import java.util.List;

public class SpClothingCategoryMenuModel extends AbsCreateCategoryMenuModel<CategoryColumnModel> implements IListCallback<CategoryColumnModel> {

    private CharacterData characterData;
    /**
     * Looked up by column position when a column is selected, before a new model is built.
     */
    private SparseArray<AbsSpCreateCategoryResModel> cache = new SparseArray<>();
    private Request request;

    /**
     * Returned by getCreateCategoryResModel; null until a column has been selected.
     */
    private AbsSpCreateCategoryResModel currentModel;

    public SpClothingCategoryMenuModel() {
        if(this.request == null) {
            this.request = Request.build("?m=Api&c=Spdiy&a=get_category_column").setMethod(0).setRequestCallback(new RequestCallback(null) {
                @Override
                protected void onSuccess(ApiResult apiResult) {
                    isUpdating = false;
                    isInit = true;
                    List<CategoryColumnModel> list = apiResult.getSuccessList(new TypeToken<List<CategoryColumnModel>>() {}.getType(), "column_list");
                    dataList.clear();
                    dataList.addAll(list);
                    // Inserting at index i puts history at 0 and all at 1, shifting server columns
                    // to index 2 and up; 5 server columns give 7 entries, with only all selected.
                    for(int i=0; i<2; i++) {
                        CategoryColumnModel categoryColumnModel = new CategoryColumnModel();
                        categoryColumnModel.setName(ContextUtil.getApplication().getString(i == 0 ? R.string.create_menu_category_history : R.string.weibo_tab_all));
                        categoryColumnModel.setSelect(i == 1);
                        dataList.add(i, categoryColumnModel);
                    }
                    // Selects the all column by default after each successful load.
                    presenter.onClickCategoryColumn(1);
                }

                @Override
                protected void onFail(Exception e, String msg) {
                    isUpdating = false;
                    // The presenter is refreshed with whatever dataList still holds.
                    presenter.onRefreshCategoryColumn(SpClothingCategoryMenuModel.this);
                }
            });
        }
        // category_id 4 is added once here and sent with every later refresh.
        this.request.addUrlParams("category_id", "4");
    }

    public void setCharacterData(CharacterData characterData) {
        // Compared by reference; a new object resets isInit and empties the columns so the next
        // refresh reloads them.
        if(this.characterData == null || this.characterData != characterData) {
            this.characterData = characterData;
            isInit = false;
            dataList.clear();
        }
    }

    @Override
    public void onBeforeBind() {
        // no op
    }

    @Override
    public String getTitle() {
        return ContextUtil.getApplication().getString(R.string.spdiy_menu_clothes);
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
        // Afterwards only the column at position is selected; a position outside the list leaves
        // none selected.
        for(int i=0; i<dataList.size(); i++) {
            dataList.get(i).setSelect(i == position);
        }
        AbsSpCreateCategoryResModel model = cache.get(position);
        if(model == null) {
            // Position 0 maps to the history model, 1 to the all-packages model, and every server
            // column to a column-list model.
            switch (position) {
                case 0:
                    model = new SpClothingHistoryCategoryMenuModel();
                    break;
                case 1:
                    model = new SpClothingCategoryAllResModel();
                    break;
                default:
                    model = new SpClothingCategoryResListModel();
                    break;
            }
        }
        switch (position) {
            case -1:
                model.setCacheResKey(30);
                break;
            case 0:
                break;
            default:
                // Every position except 0 receives its column's id, including position 1, whose
                // model ignores it.
                model.setColumnId(dataList.get(position).getColumn_id());
                break;
        }
        model.setCharacterData(characterData);
        currentModel = model;
    }

    @Override
    public ICreateCategoryResModel getCreateCategoryResModel() {
        return currentModel;
    }

    @Override
    public boolean refresh() {
        isUpdating = true;
        request.sendRequest();
        // The column request runs asynchronously; the base class's refresh supplies the return
        // value.
        return super.refresh();
    }

    @Override
    public boolean loadMore() {
        return false;
    }

    /**
     * Replaces the columns with data as given, without adding the two local entries.
     */
    @Override
    public void onGetListSuccess(List<CategoryColumnModel> data) {
        isUpdating = false;
        dataList.clear();
        dataList.addAll(data);
        presenter.onRefreshCategoryColumn(this);
    }

    @Override
    public void onGetListFail(String message) {
        isUpdating = false;
    }
}
