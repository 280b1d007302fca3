/*
 * Backs a paged menu of clothing packages for one column, fetched from the server and exposed to a
 * category presenter by position. The constructor wires a paging request whose callback sends
 * refresh, load-more and end-of-data results back into this model's own handlers. Those handlers
 * update dataList and the isMore, isInit and isUpdating flags, then notify the presenter. After
 * each refresh a null entry sits at index 0 of dataList, and the image, click and new-tag methods
 * treat position 0 as a shop entry rather than a package. Clicking a package records it in the
 * cloud cache under the same key the history menu reads.
 */
package com.evneren.gugu.modules.create.views.android.model.sp;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.facebook.common.util.UriUtil;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.manager.CacheManager;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateCategoryMenuPresenter;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.ClothingStoreDialog;

import java.util.List;

public class SpClothingCategoryResListModel extends AbsSpCreateCategoryResModel<SpClothingColumnPackageModel> {

    /**
     * Sent as the column_id parameter on each refresh; setting a different value through
     * setColumnId discards the loaded items.
     */
    private String columnId;
    private PagingRequest pagingRequest;

    public SpClothingCategoryResListModel() {
        SingleTypeRefreshAndLoadMoreCallback<List<SpClothingColumnPackageModel>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<SpClothingColumnPackageModel>>() {
            @Override
            protected void onRefreshDataSuccess(List<SpClothingColumnPackageModel> data) {
                SpClothingCategoryResListModel.this.onRefreshSuccess(data);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<SpClothingColumnPackageModel> data) {
                SpClothingCategoryResListModel.this.onLoadMoreSuccess(data);
            }

            @Override
            protected void onNoMoreData() {
                SpClothingCategoryResListModel.this.onNoMoreData();
            }
        };
        // The rule takes the package_list array from each response. A missing page, or one with
        // fewer than 30 items, ends paging: with the page size of 30, a full page of 30 allows
        // another loadMore, while a page of 12 triggers onNoMoreData.
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<SpClothingColumnPackageModel>>() {
            @Override
            public List<SpClothingColumnPackageModel> parseToTargetData(ApiResult apiResult) {
                return apiResult.getSuccessList(new TypeToken<List<SpClothingColumnPackageModel>>() {
                }.getType(), "package_list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<SpClothingColumnPackageModel> data) {
                return data == null || data.size() < 30;
            }
        });
        pagingRequest = new PagingRequest(null, "?m=Api&c=Spdiy&a=get_my_column_package")
                .setMethod(0)
                .setPageSize(30)
                .setListener(callback);
    }

    @Override
    public void onBeforeBind() {

    }

    @Override
    public boolean refresh() {
        // No request is made without character data, because the sex parameter comes from it;
        // super.refresh() is returned either way.
        if (characterData != null) {
            if (presenter != null) {
                presenter.loading(this);
            }
            // Resetting isMore lets loadMore work again after an earlier page reported no more
            // data.
            isMore = true;
            isInit = true;
            isUpdating = true;
            pagingRequest
                    .addUrlParams("column_id", columnId)
                    .addUrlParams("sex", String.valueOf(characterData.getIntGender()))
                    .refresh();
        }
        return super.refresh();
    }

    @Override
    public boolean loadMore() {
        // Once onNoMoreData has cleared isMore, this returns false without a request until the
        // next refresh.
        if (isMore) {
            isUpdating = true;
            pagingRequest.loadMore();
            return true;
        }
        return false;
    }

    @Override
    public void onRefreshSuccess(List<SpClothingColumnPackageModel> json) {
        isUpdating = false;
        isInit = true;
        // Results replace the whole list, and the null is inserted in front of them, so fetched
        // packages start at position 1.
        dataList.clear();
        dataList.addAll(json);
        dataList.add(0, null);
        if (presenter != null) {
            presenter.onRefreshCategoryRes(this);
        }
    }

    @Override
    public void onLoadMoreSuccess(List<SpClothingColumnPackageModel> json) {
        isUpdating = false;
        // Later pages go after the existing items, and the index 0 entry from the last refresh
        // stays in place.
        dataList.addAll(json);
        if (presenter != null) {
            presenter.onRefreshCategoryRes(this);
        }
    }

    @Override
    public void onNoMoreData() {
        isMore = false;
    }

    @Override
    public void onFail(String msg) {
        // A failure leaves dataList and isInit as they were, so items already shown remain.
        if (presenter != null) {
            presenter.loadFail(this);
        }
        isUpdating = false;

    }

    @Override
    public void setCacheResKey(int gender) {

    }

    @Override
    public void setColumnId(String columnId) {
        // Only a different id resets state; passing the same id keeps the loaded list. Clearing
        // isInit marks the model as needing a fresh load.
        if (this.columnId == null || !this.columnId.equals(columnId)) {
            this.columnId = columnId;
            dataList.clear();
            isInit = false;
        }
    }

    @Override
    public int getResCount() {
        return dataList.size();
    }

    @Override
    public int getResPlaceImage(int position) {
        return R.drawable.emptystate_clothes;
    }

    @Override
    public Uri getResImageUrl(int position) {
        // Position 0 shows a bundled drawable because its list slot is null; other positions
        // request the package thumbnail at 60 by 60.
        return position == 0 ? UriUtil.getUriForResourceId(R.drawable.fzd) : TPUtil.cloudSpliceUrl(dataList.get(position).getTitle_thumb(), 60, 60);

    }

    @Override
    public String getResName(int position) {
        return "";
    }

    @Override
    public boolean isShowResName(int position) {
        return false;
    }

    @Override
    public boolean isNameShowInside(int position) {
        return false;
    }

    @Override
    public void onClickPackageRes(int position) {
        // Position 0 is the null slot, so it opens the clothing shop dialog for the character's
        // gender instead of loading a package.
        if (position == 0) {
            EditorView editorView = getEditorView();
            if (editorView != null) {
                ClothingStoreDialog.openClothingShop(characterData.getGender(), 0, editorView.getActivity().getSupportFragmentManager());
            }
        } else {
            SpClothingColumnPackageModel model = dataList.get(position);
            if (model == null) {
                return;
            }
            super.onClickPackageRes(position);
            // The new flag is cleared. A ResList copy of the id, title and thumbnail is then saved
            // under "30" plus the gender, the key that SpClothingHistoryCategoryMenuModel.refresh
            // reads back.
            model.setIs_new("0");
            ResList resList = new ResList();
            resList.setRes_id(model.getPackage_id());
            resList.setName(model.getTitle());
            resList.setThumbnail(model.getTitle_thumb());
            CacheManager.saveCloudCacheRes(resList, "30" + characterData.getGender());
            mSpDIYPackagePartInfoApi.getData("" + model.getPackage_id());
        }
    }

    @Override
    public void setPresenter(ICreateCategoryMenuPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean getIsNewTab(int position) {
        SpClothingColumnPackageModel model = dataList.get(position);
        // The null check covers position 0, which never shows a new tag.
        return model != null && model.getNewTag();
    }
}
