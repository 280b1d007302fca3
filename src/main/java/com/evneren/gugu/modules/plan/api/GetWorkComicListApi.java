/*
 * Pages through the comics of one plan, given by work_id, through a PagingRequest. refreshList
 * must be the first call, because it stores the drag flag and sets the pagesize and sort
 * parameters before the request is sent. On refresh the response is parsed into PlanListComic, and
 * unless isOnlyComic is set a tool item holding the comic count is placed first. Load-more pages
 * are read from the raw "list" field without that item. In drag mode the listener is told there is
 * no more data right after the first page.
 */
package com.evneren.gugu.modules.plan.api;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.plan.model.PlanListComic;
import com.evneren.gugu.modules.plan.model.PlanListComicItem;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 获取企划下的漫画
 */
public class GetWorkComicListApi {
    private final String ACTION = "?m=Api&c=Work&a=get_work_comic_list";
    private WeakReference<Activity> mAct;
    private IGetWorkComicListApi listener;
    private PagingRequest request;

    /**
     * The sort values sent in the "sort" body parameter by refreshList.
     */
    public static final String SORT_ASC = "0";
    public static final String SORT_DESC = "1";

    /**
     * Set by refreshList and read in the refresh callback, so it holds the mode of the most recent
     * refresh.
     */
    private boolean isDrag;

    public interface IGetWorkComicListApi {
        void onRefreshSuccess(List<PlanListComicItem> list);

        void onLoadMoreSuccess(List<PlanListComicItem> list);

        void onFail(String msg);

        void onNoMoreData();
    }

    /**
     * isOnlyComic is fixed for the lifetime of this object, because the callback captures it once
     * here.
     */
    public GetWorkComicListApi(Activity act, String planId, boolean isOnlyComic, IGetWorkComicListApi listener) {
        mAct = new WeakReference<>(act);
        request = new PagingRequest(act, ACTION);
        request.setMethod(1);
        request.addBodyParams("work_id", planId);
        setGetUsableComicListApiCallBack(isOnlyComic, listener);
    }

    private Activity getActvity() {
        if (mAct != null) {
            return mAct.get();
        }
        // Returns null once the activity has been collected.
        return null;
    }

    private void setGetUsableComicListApiCallBack(final boolean isOnlyComic, IGetWorkComicListApi listener) {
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
                if (listener != null) {
                    PlanListComic planListComic = result.getSuccess(PlanListComic.class);
                    List<PlanListComicItem> list = planListComic.getList();
                    // The tool item is a plain item flagged with setTools and carrying the plan's
                    // total comic count; nothing is inserted when the list is null.
                    if (!isOnlyComic && list != null) {
                        PlanListComicItem toolItem = new PlanListComicItem();
                        toolItem.setTools(true);
                        toolItem.setComic_count(planListComic.getComic_count());
                        list.add(0, toolItem);
                    }
                    GetWorkComicListApi.this.listener.onRefreshSuccess(list);
                    //数据少于一页或处于拖拽排序时，标记已加载完成
                    if (list.size() < request.getPageSize() || isDrag) {
                        GetWorkComicListApi.this.listener.onNoMoreData();
                    }
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {
                if (listener != null) {
                    // Load-more pages are parsed straight from the "list" field, so no tool item
                    // is added to them.
                    JsonElement comicList = result.getData().getAsJsonObject().get("list");
                    List<PlanListComicItem> success = JSONHelper.getList(comicList.toString(), PlanListComicItem.class);
                    GetWorkComicListApi.this.listener.onLoadMoreSuccess(success);
                    //数据少于一页，标记已加载完成
                    if (success.size() < request.getPageSize()) {
                        GetWorkComicListApi.this.listener.onNoMoreData();
                    }
                }
            }

            @Override
            public void onFinally() {

            }

            @Override
            public void onFail(Exception error, String msg) {
                if (listener != null) {
                    GetWorkComicListApi.this.listener.onFail(msg);
                }
            }
        });
    }

    public void refreshList(String sort, boolean isDrag) {
        this.isDrag = isDrag;
        // Drag mode asks for pagesize 0, and normal browsing asks for 50 per page.
        request.addBodyParams("pagesize", isDrag ? 0 + "" : 50 + "");
        request.addBodyParams("sort", sort);
        request.refresh();
    }

    public void loadMoreList() {
        request.loadMore();
    }
}
