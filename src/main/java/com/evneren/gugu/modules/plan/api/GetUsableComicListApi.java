/*
 * Pages through the comic list served by the get_usable_comic_list action using a PagingRequest.
 * The constructor fixes the page size body parameter and installs the listener adapter.
 * refreshList loads the first page and loadMoreList loads the pages after it. On refresh, an empty
 * PlanListComicItem is put at the head of a non-empty list, and the end-of-data check allows for
 * it.
 */
package com.evneren.gugu.modules.plan.api;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.plan.model.PlanListComicItem;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 获取未加入任何企划的漫画
 */
public class GetUsableComicListApi {

    private final String ACTION = "?m=Api&c=Work&a=get_usable_comic_list";
    private WeakReference<Activity> mAct;
    private IGetUsableComicListApi listener;
    private PagingRequest request;

    public interface IGetUsableComicListApi {
        void onRefreshSuccess(List<PlanListComicItem> list);

        void onLoadMoreSuccess(List<PlanListComicItem> list);

        void onFail(String msg);

        void onNoMoreData();
    }

    public GetUsableComicListApi(Activity act, IGetUsableComicListApi listener) {
        mAct = new WeakReference<>(act);
        request = new PagingRequest(act, ACTION);
        request.setMethod(1);
        // The end-of-data checks below compare against request.getPageSize(), not against this
        // body value.
        request.addBodyParams("page_size", 10 + "");
        setGetUsableComicListApiCallBack(listener);
    }

    private Activity getActvity() {
        if (mAct != null) {
            return mAct.get();
        }
        // Returns null once the activity has been collected.
        return null;
    }

    private void setGetUsableComicListApiCallBack(IGetUsableComicListApi listener) {
        this.listener = listener;
        request.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {
            }

            @Override
            public void onStartLoadMore() {
            }

            @Override
            public void onRefreshSuccess(ApiResult result) {
                if (GetUsableComicListApi.this.listener != null) {
                    // Comics are read from the "list" field of the response's data object.
                    JsonElement comicList = result.getData().getAsJsonObject().get("list");
                    List<PlanListComicItem> success = JSONHelper.getList(comicList.toString(), PlanListComicItem.class);
                    //添加新建漫画工具
                    if (success != null && success.size() > 0) {
                        success.add(0, new PlanListComicItem());
                    }
                    GetUsableComicListApi.this.listener.onRefreshSuccess(success);
                    //数据少于一页，标记已加载完成
                    if (success.size() - 1 < request.getPageSize()) {
                        GetUsableComicListApi.this.listener.onNoMoreData();
                    }
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {
                if (listener != null) {
                    JsonElement comicList = result.getData().getAsJsonObject().get("list");
                    List<PlanListComicItem> success = JSONHelper.getList(comicList.toString(), PlanListComicItem.class);
                    GetUsableComicListApi.this.listener.onLoadMoreSuccess(success);
                    //数据少于一页，标记已加载完成
                    if (success.size() < request.getPageSize()) {
                        GetUsableComicListApi.this.listener.onNoMoreData();
                    }
                }
            }

            @Override
            public void onFinally() {

            }

            @Override
            public void onFail(Exception error, String msg) {
                if (listener != null) {
                    GetUsableComicListApi.this.listener.onFail(msg);
                }
            }
        });
    }

    public void refreshList() {
        request.refresh();
    }

    public void loadMoreList() {
        request.loadMore();
    }
}
