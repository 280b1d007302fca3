/*
 * Loads the user's club activity detail page by page and turns it into one flat list for display.
 * The constructor builds a PagingRequest with page_size 10 that does the paging.
 * setGetMyActiveDetailApiCallBack installs the listener that parses each page, so it should run
 * before refreshList or loadMoreList for results to reach the caller. Each page's detail_list is
 * parsed into per-date entries, which regroupList flattens into items, placing a title item with
 * the date in front of each date's tasks. Refresh and load-more results go to separate caller
 * methods, and a short page also triggers onNoMoreData.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.club.model.GetMyActiveDetail;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GetMyActiveDetailApi {
    /**
     * Weak, so this object does not keep the activity alive; getActvity returns null once it is
     * collected.
     */
    private WeakReference<Activity> mAct;
    private final String ACTION = "?m=Api&c=Club&a=get_my_active_detail";
    private PagingRequest request;
    private IGetMyActiveDetailApi listener;

    public GetMyActiveDetailApi(Activity act) {
        mAct = new WeakReference<>(act);
        // The request is set up once here, and refresh and loadMore reuse it with the same method
        // code 0 and page_size parameter.
        request = new PagingRequest(act, ACTION);
        request.setMethod(0);
        request.addUrlParams("page_size", "10");
    }

    private Activity getActvity() {
        return mAct != null ? mAct.get() : null;
    }

    public void setGetMyActiveDetailApiCallBack(IGetMyActiveDetailApi listener) {
        this.listener = listener;
        // The caller is read through the listener field when each response arrives. Passing null
        // later stops delivery without touching the request.
        request.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onRefreshSuccess(ApiResult object) {
                // When no caller is registered, the page is not parsed at all.
                if (GetMyActiveDetailApi.this.listener != null) {
                    JsonElement jDetail = object.getData().getAsJsonObject().get("detail_list");
                    List<GetMyActiveDetail> lActiveDetail = JSONHelper.getList(jDetail.toString(), GetMyActiveDetail.class);
                    List<GetMyActiveDetail.GetMyActiveDetailItem> lPrime = regroupList(lActiveDetail);
                    GetMyActiveDetailApi.this.listener.onRefreshSuccess(lPrime);
                    // The flattened list counts one header row per date plus that date's tasks.
                    // For example, two dates with 3 and 4 tasks give 9 items. A list shorter than
                    // the page size does not signal the end; fewer dates than the page size does.
                    if (null == lActiveDetail || lActiveDetail.size() < request.getPageSize()) {
                        GetMyActiveDetailApi.this.listener.onNoMoreData();
                    }
                }
            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onLoadMoreSuccess(ApiResult object) {
                if (GetMyActiveDetailApi.this.listener != null) {
                    JsonElement jDetail = object.getData().getAsJsonObject().get("detail_list");
                    List<GetMyActiveDetail> lActiveDetail = JSONHelper.getList(jDetail.toString(), GetMyActiveDetail.class);
                    List<GetMyActiveDetail.GetMyActiveDetailItem> lPrime = regroupList(lActiveDetail);
                    // Same parsing and end-of-list test as refresh. onNoMoreData comes after the
                    // page is delivered, so the caller appends items before it learns paging is
                    // over.
                    GetMyActiveDetailApi.this.listener.onLoadMoreSuccess(lPrime);
                    if (null == lActiveDetail || lActiveDetail.size() < request.getPageSize()) {
                        GetMyActiveDetailApi.this.listener.onNoMoreData();
                    }
                }
            }

            @Override
            public void onFinally() {

            }

            @Override
            public void onFail(Exception e, String msg) {
                // Only the message reaches the caller; the exception is not passed on.
                if (GetMyActiveDetailApi.this.listener != null)
                    GetMyActiveDetailApi.this.listener.onFail(msg);
            }
        });
    }

    public void refreshList() {
        request.refresh();
    }

    public void loadMoreList() {
        request.loadMore();
    }

    /**
     * Example: date A with tasks t1, t2 and date B with task t3 become [titleA, t1, t2, titleB,
     * t3].
     */
    private List<GetMyActiveDetail.GetMyActiveDetailItem> regroupList(List<GetMyActiveDetail> lactiveDetail) {
        List<GetMyActiveDetail.GetMyActiveDetailItem> lPrime = new ArrayList<>();
        /**
         * 每个日期前插入一个标题项，同一日期的任务作为一组。
         */
        for (int i = 0; i < lactiveDetail.size(); ++i) {
            GetMyActiveDetail.GetMyActiveDetailItem item = new GetMyActiveDetail.GetMyActiveDetailItem();
            item.setTitle(true);
            item.setDate(lactiveDetail.get(i).getDate());
            // The title item goes into index 0 of the parsed entry's own task list, so the
            // GetMyActiveDetail objects are changed in place. Regrouping the same entries twice
            // would give each date a second title.
            lactiveDetail.get(i).getTask_list().add(0, item);
            lPrime.addAll(lactiveDetail.get(i).getTask_list());
        }
        return lPrime;
    }

    /**
     * onNoMoreData only ever follows onRefreshSuccess or onLoadMoreSuccess for the same page.
     */
    public interface IGetMyActiveDetailApi {
        void onRefreshSuccess(List<GetMyActiveDetail.GetMyActiveDetailItem> list);
        void onLoadMoreSuccess(List<GetMyActiveDetail.GetMyActiveDetailItem> list);
        void onFail(String errMsg);
        void onNoMoreData();
    }
}
