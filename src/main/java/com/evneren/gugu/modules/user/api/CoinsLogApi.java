/*
 * Fetches the user's growth-coin log page by page and hands each page to an ICoinsLog listener as
 * CoinsDetailBean lists. The first refreshLog or loadMoreLog call lazily builds one PagingRequest
 * bound to the log endpoint and the fixed page size, and every later call reuses it, with paging
 * delegated to its refresh and loadMore. The PagingRequest callbacks are adapted to the listener:
 * refresh start maps to onStartApi, and both success paths parse the "log_list" array out of the
 * response data.
 */
package com.evneren.gugu.modules.user.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.user.domain.CoinsDetailBean;

import java.lang.ref.WeakReference;
import java.util.List;

/***************************
 * 功能描述：获取成长币详细明细
 * 包名：com.evneren.gugu.modules.user.api
 *****************************/
public class CoinsLogApi {
    /**
     * Held weakly so this helper does not keep the Activity alive; it is read only once, when the
     * paging request is first built.
     */
    private WeakReference<Activity> cacheAct;
    private PagingRequest coinsLogRequest;
    /**
     * Used both as the PagingRequest's page size and as the page_size URL parameter, so the same
     * value of 30 goes to the server and to the paging request.
     */
    private int pageSize = 30;

    public CoinsLogApi(Activity act) {
        this.cacheAct = new WeakReference<>(act);
    }

    public void refreshLog(final ICoinsLog listener) {
        init(listener);
        coinsLogRequest.refresh();
    }

    public void loadMoreLog(final ICoinsLog listener) {
        init(listener);
        coinsLogRequest.loadMore();
    }

    /**
     * Builds the request only while it is still null, so the anonymous callback keeps the listener
     * from the first call; listeners passed on later calls are not used.
     */
    private void init(final ICoinsLog listener) {
        if (coinsLogRequest == null) {
            coinsLogRequest = new PagingRequest(cacheAct.get(), "?m=Api&c=UserRes&a=get_coins_log");
            coinsLogRequest.setPageSize(pageSize).addUrlParams("page_size", String.valueOf(pageSize));
            coinsLogRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
                @Override
                public void onStartRefresh() {
                    if (listener != null)
                        listener.onStartApi();
                }

                @Override
                public void onRefreshSuccess(ApiResult result) {
                    // A result that is not a success produces no callback at all, so the listener
                    // sees neither data nor onFail in that case.
                    if (result.isSuccess() && listener != null)
                        listener.onRefreshSuccess(JSONHelper.getList(result.getData().getAsJsonObject().get("log_list").toString(),
                                CoinsDetailBean.class));
                }

                @Override
                public void onLoadMoreSuccess(ApiResult result) {
                    if (result.isSuccess() && listener != null)
                        listener.onLoadMoreSuccess(JSONHelper.getList(result.getData().getAsJsonObject().get("log_list").toString(),
                                CoinsDetailBean.class));
                }

                @Override
                public void onFail(Exception e, String message) {
                    if (listener != null)
                        listener.onFail(e, message);
                }

                @Override
                public void onFinally() {

                }

                @Override
                public void onStartLoadMore() {

                }
            });
        }
    }

    public int getPageSize() {
        return pageSize;
    }

    public interface ICoinsLog {
        void onStartApi();

        void onRefreshSuccess(List<CoinsDetailBean> coinsDetailBeen);

        void onLoadMoreSuccess(List<CoinsDetailBean> coinsDetailBeen);

        void onFail(Exception e, String message);
    }
}
