/*
 * Loads the user's packages for one column from the server in pages of 30 and shows them as a
 * named thumbnail grid. The constructor wires one PagingRequest to a callback whose rule parses
 * "package_list" and treats a short page as the end. The callback forwards results to
 * onRefreshSuccess, onLoadMoreSuccess and onNoMoreData. setParams supplies the column_id and
 * block_size URL parameters that later refresh and loadMore requests send. After a refresh,
 * dataList holds a null placeholder at index 0, and the isUpdating and isMore flags keep loadMore
 * from overlapping a running request or continuing past the last page.
 */
package com.evneren.gugu.modules.create.views.android.model.clound.reslist;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.facebook.common.util.UriUtil;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.views.android.model.AbsCreateCategoryResModel;
import com.evneren.gugu.modules.create.views.android.model.GetMyColumnPackageModel;
import com.evneren.gugu.modules.create.views.android.model.IPackageResMenuModel;

import java.util.List;

public abstract class AbsCategoryPackageResModel extends AbsCreateCategoryResModel<GetMyColumnPackageModel> {

    /**
     * One request object serves both refresh and load-more, so URL params added in setParams stay
     * on it across calls.
     */
    private PagingRequest pagingRequest;
    private String columnId;
    private String blockSize;
    protected IPackageResMenuModel model;
    public AbsCategoryPackageResModel() {
        SingleTypeRefreshAndLoadMoreCallback<List<GetMyColumnPackageModel>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<GetMyColumnPackageModel>>() {
            @Override
            protected void onRefreshDataSuccess(List<GetMyColumnPackageModel> result) {
                AbsCategoryPackageResModel.this.onRefreshSuccess(result);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<GetMyColumnPackageModel> result) {
                AbsCategoryPackageResModel.this.onLoadMoreSuccess(result);
            }

            @Override
            protected void onNoMoreData() {
                AbsCategoryPackageResModel.this.onNoMoreData();
            }
        };
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<GetMyColumnPackageModel>>() {

            @Override
            public List<GetMyColumnPackageModel> parseToTargetData(ApiResult apiResult) {
                return apiResult.getSuccessList(new TypeToken<List<GetMyColumnPackageModel>>(){}.getType(),
                        "package_list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<GetMyColumnPackageModel> targetData) {
                // A missing page or one shorter than the page size of 30 ends paging, e.g. 30
                // items keep isMore true while 29 items set it false.
                return targetData == null || targetData.size() < 30;
            }
        });
        pagingRequest = new PagingRequest(null, "?m=Api&c=CloudPackage&a=get_my_column_package");
        pagingRequest.setMethod(0)
                .setPageSize(30)
                .setListener(callback);
    }

    public void setParams(String columnId) {
        // Resets state only when the column or the current block size changed; calling again with
        // the same column keeps the cached package models and the loaded state.
        if (this.columnId == null || !this.columnId.equals(columnId) || blockSize == null || !blockSize.equals(getBlockSize())) {
            this.columnId = columnId;
            blockSize = getBlockSize();
            // The cached per-package menu models belong to the previous column or block size, so
            // they are dropped here.
            cache.clear();
            isInit = false;
            pagingRequest.addUrlParams("column_id", columnId)
                    .addUrlParams("block_size", blockSize);
        }
    }

    @Override
    public boolean refresh() {
        if (presenter != null) {
            presenter.loading(this);
        }
        // A refresh restarts paging from the first page, so isMore is re-enabled before the
        // request goes out.
        isMore = true;
        isUpdating = true;
        pagingRequest.refresh();
        return super.refresh();
    }

    @Override
    public boolean loadMore() {
        // Refuses while a request is running or after the last page, and returns false so the
        // caller knows nothing was started.
        if (isUpdating() || !isMore) {
            return false;
        }
        isUpdating = true;
        pagingRequest.loadMore();
        return true;
    }

    @Override
    public Uri getResImageUrl(int position) {
        return position == 0 ? UriUtil.getUriForResourceId(R.drawable.fzd) : TPUtil.cloudSpliceUrl(dataList.get(position).getTitle_image(), 60, 60);
    }

    public IPackageResMenuModel getModel() {
        return model;
    }

    @Override
    public String getResName(int position) {
        // The placeholder at position 0 has no name.
        return position == 0 ? "" : dataList.get(position).getName();
    }

    @Override
    public boolean isShowResName(int position) {
        return true;
    }

    @Override
    public boolean isNameShowInside(int position) {
        return true;
    }

    @Override
    public void onRefreshSuccess(List<GetMyColumnPackageModel> list) {
        isUpdating = false;
        isInit = true;
        // The list is rebuilt first and the null placeholder inserted at 0 afterwards, so server
        // items always sit at index 1 onwards.
        dataList.clear();
        dataList.addAll(list);
        dataList.add(0, null);
        presenter.onRefreshCategoryRes(this);
    }

    @Override
    public void onLoadMoreSuccess(List<GetMyColumnPackageModel> list) {
        isUpdating = false;
        // New pages are appended after the existing items; the placeholder stays at 0.
        dataList.addAll(list);
        presenter.onRefreshCategoryRes(this);
    }

    @Override
    public void onNoMoreData() {
        // Only stops further loadMore calls; the current list and isUpdating are left as they are.
        isMore = false;
    }

    @Override
    public void onFail(String msg) {
        if (presenter != null) {
            presenter.loadFail(this);
        }
        // Clearing isUpdating lets a later refresh or loadMore try again after the failure.
        isUpdating = false;
    }

    @Override
    public void onClickPackageRes(int position) {
        super.onClickPackageRes(position);
        // Skips the null placeholder; for a real package the click clears its new flag so
        // getIsNewTab stops reporting it.
        if (dataList != null && dataList.size() > 0 && dataList.get(position) != null)
            dataList.get(position).setHas_new(0);
    }

    @Override
    public boolean getIsNewTab(int position) {
        GetMyColumnPackageModel model = dataList.get(position);
        // The placeholder at 0 is null and reports false.
        return model != null && model.getNewTag();
    }
}
