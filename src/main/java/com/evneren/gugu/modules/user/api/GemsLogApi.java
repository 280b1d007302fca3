/*
 * Fetches the user's gem log page by page and delivers each page to an IGemsLog listener as
 * DiamondDetailBean lists. A single PagingRequest is created lazily on the first refreshLog or
 * loadMoreLog call and reused afterwards, with refresh and loadMore delegated to it. Its callbacks
 * are adapted to the listener: refresh start becomes onStartApi, both success paths parse the
 * "log_list" array from the response data, and failures pass through with their exception and
 * message.
 */
package com.evneren.gugu.modules.user.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.user.domain.DiamondDetailBean;

import java.lang.ref.WeakReference;
import java.util.List;

/***************************
 * 功能描述：获取小画豆详细明细
 * 包名：com.evneren.gugu.modules.user.api
 *****************************/
public class GemsLogApi {
    private WeakReference<Activity> cacheAct;
    private PagingRequest gemsLogRequest;
    /**
     * Applied both to the paging request and as the page_size URL parameter, so one value of 30
     * governs both.
     */
    private int pageSize = 30;

    public GemsLogApi(Activity act) {
        this.cacheAct = new WeakReference<>(act);
    }

    public void refreshLog(final IGemsLog listener) {
        init(listener);
        gemsLogRequest.refresh();
    }

    public void loadMoreLog(final IGemsLog listener) {
        init(listener);
        gemsLogRequest.loadMore();
    }

    /**
     * Because the request is built only while it is null, the anonymous callback keeps the
     * listener from the first call; later listeners are not wired in.
     */
    private void init(final IGemsLog listener) {
        if (gemsLogRequest == null) {
            gemsLogRequest = new PagingRequest(cacheAct.get(), "?m=Api&c=UserRes&a=get_gems_log");
            gemsLogRequest.setPageSize(pageSize).addUrlParams("page_size", String.valueOf(pageSize));
            gemsLogRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
                @Override
                public void onStartRefresh() {
                    if (listener != null)
                        listener.onStartApi();
                }

                @Override
                public void onRefreshSuccess(ApiResult result) {
                    // Unsuccessful results are swallowed here: no list and no onFail reach the
                    // listener.
                    if (result.isSuccess() && listener != null)
                        listener.onRefreshSuccess(JSONHelper.getList(result.getData().getAsJsonObject().get("log_list").toString(),
                                com.evneren.gugu.modules.user.domain.DiamondDetailBean.class));
                }

                @Override
                public void onLoadMoreSuccess(ApiResult result) {
                    if (result.isSuccess() && listener != null)
                        listener.onLoadMoreSuccess(JSONHelper.getList(result.getData().getAsJsonObject().get("log_list").toString(),
                                com.evneren.gugu.modules.user.domain.DiamondDetailBean.class));
                }

                @Override
                public void onFail(Exception e, String message) {
                    if (listener != null)
                        listener.onFail(e, message);
                }

                @Override
                public void onFinally() {

                }

                // Load-more start and the finally hook are left empty, so only refresh start is
                // reported through onStartApi.
                @Override
                public void onStartLoadMore() {

                }
            });
        }
    }

    public int getPageSize() {
        return pageSize;
    }

    public interface IGemsLog {
        void onStartApi();

        void onRefreshSuccess(List<DiamondDetailBean> diamondDetailBeen);

        void onLoadMoreSuccess(List<DiamondDetailBean> diamondDetailBeen);

        void onFail(Exception e, String message);
    }
}
