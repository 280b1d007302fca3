/*
 * Fetches a paged list of VIP purchase records and hands each page to a callback supplied by the
 * caller. A PagingRequest tracks the page position, and loadFirstPage and loadNextPage drive it.
 * Its listener parses the "list" array of each successful response into VipRecord objects. The
 * callback's boolean is false for a page that came from a refresh and true for one that came from
 * a load-more.
 */
package com.evneren.gugu.modules.vip.record.data;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;

import java.util.List;

public class VipRecordApi extends AbsApi {

    private static final String ACTION = "?m=Api&c=UserExtend&a=get_buy_vip_list";

    private final PagingRequest mPagingRequest;

    public interface VipRecordListCallback{
        void onSuccess(boolean more,List<VipRecord> vipRecords);

        void onFailed(String err);
    }

    public VipRecordApi(Activity activity, int pageSize, final VipRecordListCallback callback) {
        super(activity);
        mPagingRequest = new PagingRequest(activity, ACTION);
        mPagingRequest.setPageSize(pageSize);
        // Only success and failure are forwarded; the start and finally hooks do nothing.
        mPagingRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onRefreshSuccess(ApiResult apiResult) {
                // A result whose isSuccess() is false reaches neither callback method.
                if (apiResult.isSuccess()){
                    if (callback!=null){
                        // The data must be a JSON object with a "list" array; the array is turned
                        // back into a string and JSONHelper parses it into VipRecord objects.
                        callback.onSuccess(false,JSONHelper.getList(apiResult.getData().getAsJsonObject().get("list").toString
                                (),VipRecord.class));
                    }
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult apiResult) {
                if (apiResult.isSuccess()){
                    if (callback!=null){
                        String jsonArray = apiResult.getData().getAsJsonObject().get("list").toString();
                        List<VipRecord> vipRecordList = JSONHelper.getList(jsonArray,
                                VipRecord.class);
                        callback.onSuccess(true,vipRecordList);
                    }
                }
            }

            @Override
            public void onFinally() {

            }

            @Override
            public void onFail(Exception e, String errCode) {
                // Only the error code is passed on; the exception itself is not forwarded.
                if (callback!=null){
                    callback.onFailed(errCode);
                }
            }
        });
    }


    public void loadFirstPage(){
        mPagingRequest.refresh();
    }

    public void loadNextPage(){
        mPagingRequest.loadMore();
    }
}
