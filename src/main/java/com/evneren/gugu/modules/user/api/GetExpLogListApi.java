/*
 * Pages through the user's experience log for one IGetExpLogListApi given at construction. The
 * constructor builds a single PagingRequest with a page size of 10 and installs an adapter that
 * parses each response as GetExpLog, passes it to the refresh or load-more success method, and
 * then reports onGetExpLogListApiNoMoreData when the page holds fewer items than the page size.
 * refreshData and loadMore just drive that request.
 */
package com.evneren.gugu.modules.user.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.user.domain.GetExpLog;

import java.lang.ref.WeakReference;

public class GetExpLogListApi {

    private IGetExpLogListApi mCallBack;
    private WeakReference<Activity> cacheAct;

    private PagingRequest request;
    private String ACTION = "?m=Api&c=UserExtend&a=get_exp_log_list";


    /**
     * Sets the paging request's page size, which the no-more-data check reads back through
     * getPageSize.
     */
    private final int PAGESIZE = 10;

    private Activity getActivity() {
        return cacheAct != null ? cacheAct.get() : null;
    }

    public GetExpLogListApi(Activity activity, final IGetExpLogListApi callBack) {
        mCallBack = callBack;
        this.cacheAct = new WeakReference<>(activity);

        request = new PagingRequest(getActivity(), ACTION);
        request.setMethod(0).setPageSize(PAGESIZE).setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onRefreshSuccess(ApiResult result) {
                if(callBack != null){
                    GetExpLog data = result.getSuccess(GetExpLog.class);
                    callBack.onGetExpLogListApiSuccess(data);

                    // With a page size of 10, a page of 7 entries triggers no-more-data, while a
                    // full page of 10 does not, so the end is only detected on the next, shorter
                    // page; a null list counts as the end too.
                    if(data.getList() == null || data.getList().size() < request.getPageSize())
                        callBack.onGetExpLogListApiNoMoreData();
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {
                if(callBack != null){
                    GetExpLog data = result.getSuccess(GetExpLog.class);
                    callBack.onGetExpLogListApiLoadMoreSuccess(data);

                    if(data.getList() == null || data.getList().size() < request.getPageSize())
                        callBack.onGetExpLogListApiNoMoreData();
                }
            }

            @Override
            public void onFail(Exception e, String message) {
                // Failures reach the callback as a message only.
                if(callBack != null)
                    callBack.onGetExpLogListApiFail(message);
            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onFinally() {

            }
        });
    }

    public void refreshData() {
        this.request.refresh();
    }

    public void loadMore() {
        this.request.loadMore();
    }


    public interface IGetExpLogListApi {
        void onGetExpLogListApiSuccess(GetExpLog data);

        void onGetExpLogListApiLoadMoreSuccess(GetExpLog data);

        void onGetExpLogListApiNoMoreData();

        void onGetExpLogListApiFail(String message);
    }
}
