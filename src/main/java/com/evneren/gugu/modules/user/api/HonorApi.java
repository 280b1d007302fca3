/*
 * Serves two honor queries for a screen. A PagingRequest for one user's honor list is built in the
 * constructor and driven by refreshHonorList and loadMoreHonorList, with results routed through
 * the IHonorList adapter installed by setHonorListCallback; each page is parsed from the "list"
 * array as UserHonorBean and followed by onNoMoreData when short. getMatchHonor is independent,
 * sending a one-off request for a single honor and returning a MatchHonorBean or a message through
 * IMatchHonor.
 */
package com.evneren.gugu.modules.user.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.user.domain.MatchHonorBean;
import com.evneren.gugu.modules.user.domain.UserHonorBean;

import java.lang.ref.WeakReference;
import java.util.List;

/***************************
 * 功能描述：荣誉数据处理类
 * 包名：com.evneren.gugu.modules.user.api
 *****************************/
public class HonorApi {
    /**
     * Weak so pending requests do not keep the Activity alive; only getMatchHonor reads it back.
     */
    private WeakReference<Activity> mAct;
    private static final String ACTION_HONOR_LIST = "?m=Api&c=UserExtend&a=get_honor_list";
    private static final String ACTION_HONOR_INFO = "?m=Api&c=UserExtend&a=get_honor_info";
    private PagingRequest honorListRequest;
    private IHonorList honorListListener;

    private Activity getActvity() {
        return mAct != null ? mAct.get() : null;
    }

    public HonorApi(Activity act, String userId) {
        this.mAct = new WeakReference<>(act);
        this.honorListRequest = new PagingRequest(act, ACTION_HONOR_LIST);
        // The user id and version 1 are fixed for the lifetime of this object, so a different user
        // needs a new HonorApi.
        this.honorListRequest.setMethod(0).addUrlParams("user_id", userId).addUrlParams("version", "1");
    }

    /**
     * Call before refreshing: pages are delivered only through the listener this installs, and a
     * later call replaces both the field and the adapter.
     */
    public void setHonorListCallback(IHonorList callback) {
        this.honorListListener = callback;
        honorListRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onRefreshSuccess(ApiResult result) {
                if (honorListListener != null) {
                    List<UserHonorBean> honorList = JSONHelper.getList(result.getData().getAsJsonObject().get("list").toString(), UserHonorBean.class);
                    honorListListener.onRefreshSuccess(honorList);
                    // Compares against the PagingRequest's page size; for example with a page size
                    // of 10, a page of 4 honors signals no more data, and a null list does too,
                    // after the success callback has run.
                    if (honorList == null || honorList.size() < honorListRequest.getPageSize())
                        honorListListener.onNoMoreData();
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {
                if (honorListListener != null) {
                    List<UserHonorBean> honorList = JSONHelper.getList(result.getData().getAsJsonObject().get("list").toString(), UserHonorBean.class);
                    honorListListener.onLoadMoreSuccess(honorList);
                    if (honorList == null || honorList.size() < honorListRequest.getPageSize())
                        honorListListener.onNoMoreData();
                }
            }

            @Override
            public void onFail(Exception e, String message) {
                // Only the message is passed on; the exception is dropped.
                if (honorListListener != null)
                    honorListListener.onFail(message);
            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onFinally() {

            }
        });
    }

    public void refreshHonorList() {
        honorListRequest.refresh();
    }

    public void loadMoreHonorList() {
        honorListRequest.loadMore();
    }

    /**
     * Builds a new request on each call, sharing no state with the honor list paging request.
     */
    public void getMatchHonor(int honorId, final IMatchHonor callback) {
        Request request = Request.build(ACTION_HONOR_INFO).setMethod(0).addUrlParams("honor_id", String.valueOf(honorId));
        request.sendRequest(new RequestCallback(getActvity()) {
            @Override
            protected void onSuccess(ApiResult result) {
                callback.onGetMatchHonorSuccess(result.getSuccess(MatchHonorBean.class));
            }

            @Override
            protected void onFail(Exception e, String message) {
                callback.onGetMatchHonorFail(message);
            }
        });
    }

    public interface IHonorList {
        void onRefreshSuccess(List<UserHonorBean> honorList);

        void onLoadMoreSuccess(List<UserHonorBean> honorList);

        void onFail(String message);

        void onNoMoreData();
    }

    public interface IMatchHonor {
        void onGetMatchHonorSuccess(MatchHonorBean honorBean);

        void onGetMatchHonorFail(String message);
    }
}
