/*
 * Loads a paged list of character resource packages for one set, either refreshing from the start
 * or appending further pages. The constructor creates a SingleTypeRefreshAndLoadMoreCallback that
 * forwards refresh, load-more, no-more-data and failure events to the listener. It also gives that
 * callback a rule that parses each response's "package_list" array, and attaches it to a
 * PagingRequest with a page size of 30. Callers start with refreshList, which sets the set id and
 * sex, and then call loadMoreList on the same request for following pages.
 */
package com.evneren.gugu.modules.spdiy.api;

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

public class GetMySetPackageListCharacterApi  extends AbsApi {

    private final String ACTION = "?m=Api&c=Spdiy&a=get_my_set_package_list_character";
    private PagingRequest request;
    private IRefreshAndLoadMoreList<SpDIYRes> listener;

    public GetMySetPackageListCharacterApi(Activity activity, IRefreshAndLoadMoreList<SpDIYRes> listener) {
        super(activity);
        this.listener = listener;
        // Each override checks the listener for null before forwarding, so a null listener just
        // drops the event.
        SingleTypeRefreshAndLoadMoreCallback<List<SpDIYRes>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<SpDIYRes>>(){
            @Override
            protected void onRefreshDataSuccess(List<SpDIYRes> returnData) {
                if(GetMySetPackageListCharacterApi.this.listener != null)
                    GetMySetPackageListCharacterApi.this.listener.onRefreshSuccess(returnData);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<SpDIYRes> returnData) {
                if(GetMySetPackageListCharacterApi.this.listener != null)
                    GetMySetPackageListCharacterApi.this.listener.onLoadMoreSuccess(returnData);
            }

            @Override
            public void onFail(Exception e, String message) {
                if(GetMySetPackageListCharacterApi.this.listener != null)
                    GetMySetPackageListCharacterApi.this.listener.onFail(message);
            }

            @Override
            protected void onNoMoreData() {
                if(GetMySetPackageListCharacterApi.this.listener != null)
                    GetMySetPackageListCharacterApi.this.listener.onNoMoreData();
            }
        };
        // The rule turns each raw ApiResult into the typed list and decides when paging stops.
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<SpDIYRes>>() {
            @Override
            public List<SpDIYRes> parseToTargetData(ApiResult packageObj) {
                Type type = new TypeToken<List<SpDIYRes>>() {
                }.getType();
                List<SpDIYRes> spDIYResList = packageObj.getSuccessList(type,"package_list");
                return spDIYResList;
            }

            @Override
            public boolean isNoMoreData(@Nullable List<SpDIYRes> resultData) {
                // Under this rule a null or empty page ends paging. A short page, such as 12 items
                // against the page size of 30, still counts as more data.
                return resultData == null || resultData.size() == 0;
            }
        });
        request = new PagingRequest(activity, ACTION)
                .setMethod(0)
                .setPageSize(30)
                .setListener(callback);
    }

    public void refreshList(String setId, int sex) {
        // set_id and sex are added to the same request on each refresh, before the refresh is
        // triggered.
        request.addUrlParams("set_id",setId)
                .addUrlParams("sex",String.valueOf(sex));
        request.refresh();
    }

    public void loadMoreList() {
        // Adds no parameters of its own; it pages the request as last set up by refreshList.
        request.loadMore();
    }
}
