/*
 * Wraps a paged notification request: the constructor sets up a PagingRequest with a "pagesize"
 * parameter and installs a listener that adapts its results, and refreshList and loadMoreList
 * drive that request. Each successful page is parsed from the "noti_list" field of the result. The
 * page is then passed to the caller's IChumanShopNotificationApi, followed by onNoMoreData when
 * the page came back short. Failures pass only the message on.
 */
package com.evneren.gugu.modules.home.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.home.model.ShopNotificationItem;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChumanShopNotificationApi {

    private final String ACTION = "?m=Api&c=Notification&a=chuman_shop_noti";

    /**
     * Callbacks the owner implements; onNoMoreData may follow either success callback for the same
     * response.
     */
    public interface IChumanShopNotificationApi {

        void onRefreshSuccess(List<ShopNotificationItem> usableComicList);

        void onLoadMoreSuccess(List<ShopNotificationItem> usableComicList);

        void onFail(String message);

        void onNoMoreData();
    }

    /**
     * Held weakly so this object does not keep the activity alive.
     */
    private WeakReference<Activity> mAct;

    private PagingRequest request;
    private IChumanShopNotificationApi listener;

    public ChumanShopNotificationApi(Activity act, IChumanShopNotificationApi api){
        mAct = new WeakReference<Activity>(act);
        request = new PagingRequest(act, ACTION);
        request.setMethod(0);
        request.addUrlParams("pagesize", "10");
        // Must run after the request is created, because it calls request.setListener and its
        // callbacks read request.getPageSize().
        setGetUsableComicListApiCallBack(api);
    }

    private Activity getActvity() {
        // Returns null when no reference was kept or the activity has already been
        // garbage-collected.
        return mAct != null ? mAct.get() : null;
    }

    private void setGetUsableComicListApiCallBack(IChumanShopNotificationApi listener) {
        this.listener = listener;
        // The anonymous listener captures the method parameter, which shadows the field of the
        // same name; a null listener turns every callback into a no-op.
        request.setListener(new IRefreshAndLoadMoreData<ApiResult>() {

            @Override
            public void onRefreshSuccess(ApiResult result) {
                if (listener != null) {
                    List<ShopNotificationItem> successList = result.getSuccessList(new TypeToken<List<ShopNotificationItem>>(){}.getType(),"noti_list");
                    listener.onRefreshSuccess(successList);

                    // A short page ends paging: with a page size of 10, a refresh returning 7
                    // items delivers the 7 and then calls onNoMoreData, while exactly 10 items
                    // does not.
                    if(successList.size() < request.getPageSize()){
                        listener.onNoMoreData();
                    }
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {
                if(listener != null) {
                    List<ShopNotificationItem> successList = result.getSuccessList(new TypeToken<List<ShopNotificationItem>>(){}.getType(),"noti_list");
                    listener.onLoadMoreSuccess(successList);

                    if(successList.size() < request.getPageSize()){
                        listener.onNoMoreData();
                    }
                }
            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onFail(Exception error, String msg) {
                if(listener != null) {
                    // The exception object is dropped; only msg reaches the owner.
                    listener.onFail(msg);
                }
            }

            @Override
            public void onFinally() {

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
