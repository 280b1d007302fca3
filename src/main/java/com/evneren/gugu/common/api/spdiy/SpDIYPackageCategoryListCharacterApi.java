/*
 * Loads SpDIY packages for one category and sex in pages of 30 and forwards each outcome to an
 * IRefreshAndLoadMoreList callback: the first page, later pages, the end of data, or a failure
 * message. The constructor wires a SingleTypeRefreshAndLoadMoreCallback, whose rule extracts the
 * list from each response, into a PagingRequest. refresh sets the query parameters and starts
 * over, and loadMoreData asks the PagingRequest for the next page.
 */
package com.evneren.gugu.common.api.spdiy;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreList;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.spdiy.domain.SpDIYRes;

import java.lang.reflect.Type;
import java.util.List;

public class SpDIYPackageCategoryListCharacterApi extends AbsApi {

    private static final String ACTION = "?m=Api&c=Spdiy&a=package_category_list_character";

    private IRefreshAndLoadMoreList<SpDIYRes> mCallback;
    private PagingRequest pagingRequest;

    public SpDIYPackageCategoryListCharacterApi(Activity activity, IRefreshAndLoadMoreList<SpDIYRes> callback) {
        super(activity);
        mCallback = callback;
        SingleTypeRefreshAndLoadMoreCallback<List<SpDIYRes>> listener = new SingleTypeRefreshAndLoadMoreCallback<List<SpDIYRes>>() {
            @Override
            protected void onRefreshDataSuccess(List<SpDIYRes> data) {
                if (mCallback != null) {
                    mCallback.onRefreshSuccess(data);
                }
            }

            @Override
            protected void onLoadMoreDataSuccess(List<SpDIYRes> data) {
                if (mCallback != null) {
                    mCallback.onLoadMoreSuccess(data);
                }
            }

            @Override
            public void onFail(Exception e, String msg) {
                if (mCallback != null) {
                    mCallback.onFail(msg);
                }
            }

            @Override
            protected void onNoMoreData() {
                if (mCallback != null) {
                    mCallback.onNoMoreData();
                }
            }
        };
        // The rule decides both how a page is parsed and when paging stops.
        listener.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<SpDIYRes>>() {
            @Override
            public List<SpDIYRes> parseToTargetData(ApiResult result) {
                Type apiType = new TypeToken<List<SpDIYRes>>(){}.getType();
                // The list sits under the package_base_list key of the success data, not at its
                // root.
                return result.getSuccessList(apiType, "package_base_list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<SpDIYRes> data) {
                // A null or empty page counts as the end, so a page of 0 items leads to
                // onNoMoreData rather than onLoadMoreSuccess.
                return data == null || data.size() == 0;
            }
        });
        pagingRequest = new PagingRequest(activity, ACTION).setMethod(0).setPageSize(30).setListener(listener);
    }

    public void refresh(String categoryId, int isBoy) {
        // isBoy is sent as its decimal string, so 1 becomes "1". loadMoreData adds no parameters
        // of its own.
        pagingRequest.addUrlParams("category", categoryId)
                .addUrlParams("sex", String.valueOf(isBoy))
                .refresh();
    }

    public void loadMoreData() {
        pagingRequest.loadMore();
    }

}
