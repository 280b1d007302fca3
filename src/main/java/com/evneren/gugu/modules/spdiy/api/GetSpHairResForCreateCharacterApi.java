/*
 * Loads paged hair resources for character creation, filtered by sex, in the same shape as the set
 * package list. A SingleTypeRefreshAndLoadMoreCallback relays refresh, load-more, no-more-data and
 * failure to the listener. A rule parses the "package_list" array of each response, and a
 * PagingRequest with a page size of 30 drives the paging. refreshList sets sex and fetches from
 * the start; loadMoreList asks the same request for the next page.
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

public class GetSpHairResForCreateCharacterApi extends AbsApi{
    private final String ACTION = "?m=Api&c=Spdiy&a=get_my_set_package_list_character_hair";
    private PagingRequest request;
    /**
     * May be null. Every forwarding callback below tests it first, so events are dropped rather
     * than failing.
     */
    private IRefreshAndLoadMoreList<SpDIYRes> listener;

    public GetSpHairResForCreateCharacterApi(Activity activity, IRefreshAndLoadMoreList<SpDIYRes> listener) {
        super(activity);
        this.listener = listener;
        SingleTypeRefreshAndLoadMoreCallback<List<SpDIYRes>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<SpDIYRes>>(){
            @Override
            protected void onRefreshDataSuccess(List<SpDIYRes> returnData) {
                if(GetSpHairResForCreateCharacterApi.this.listener != null)
                    GetSpHairResForCreateCharacterApi.this.listener.onRefreshSuccess(returnData);
            }

            @Override
            protected void onLoadMoreDataSuccess(List<SpDIYRes> returnData) {
                if(GetSpHairResForCreateCharacterApi.this.listener != null)
                    GetSpHairResForCreateCharacterApi.this.listener.onLoadMoreSuccess(returnData);
            }

            // Failure passes only the message to the listener; the exception stays here.
            @Override
            public void onFail(Exception e, String message) {
                if(GetSpHairResForCreateCharacterApi.this.listener != null)
                    GetSpHairResForCreateCharacterApi.this.listener.onFail(message);
            }

            @Override
            protected void onNoMoreData() {
                if(GetSpHairResForCreateCharacterApi.this.listener != null)
                    GetSpHairResForCreateCharacterApi.this.listener.onNoMoreData();
            }
        };
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<SpDIYRes>>() {
            @Override
            public List<SpDIYRes> parseToTargetData(ApiResult packageObj) {
                // The anonymous TypeToken subclass captures the full List<SpDIYRes> type, which a
                // plain class literal cannot express because of generic erasure.
                Type type = new TypeToken<List<SpDIYRes>>() {
                }.getType();
                List<SpDIYRes> spDIYResList = packageObj.getSuccessList(type,"package_list");
                return spDIYResList;
            }

            @Override
            public boolean isNoMoreData(@Nullable List<SpDIYRes> resultData) {
                // A null or empty page stops paging. Under this rule a partial page, such as 7 of
                // 30 items, does not.
                return resultData == null || resultData.size() == 0;
            }
        });
        request = new PagingRequest(activity, ACTION)
                .setMethod(0)
                .setPageSize(30)
                .setListener(callback);
    }

    public void refreshList(int sex) {
        // Only sex is added before the refresh; unlike the set package list, there is no set id
        // filter.
        request.addUrlParams("sex",String.valueOf(sex));
        request.refresh();
    }

    public void loadMoreList() {
        // Sets no parameters, so it continues with the request as configured by the latest
        // refreshList.
        request.loadMore();
    }
}
