/*
 * Wraps five club shop server actions: wealth lookup, shop info, buying goods, buying a trumpet
 * and paged purchase records. One shared instance, obtained through getApi, holds a weak reference
 * to the latest caller's Activity, and every callback it builds is created against that Activity.
 * Most methods build a fresh Request, store it in a field, attach a callback that reads the
 * ApiResult JSON and forwards typed data to a listener interface, then send it. Purchase records
 * work differently: getShopBuyRecord only configures a PagingRequest, and nothing is fetched until
 * refreshBuyRecord or loadMoreBuyRecord is called.
 */
package com.evneren.gugu.modules.club.api;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.model.Asset;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.club.model.ClubShopData;
import com.evneren.gugu.modules.club.model.ShopBuyRecord;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 俱乐部小卖部接口封装
 */
public class ClubShopApi {

    /**
     * Each action string is a query fragment handed to Request.build or PagingRequest, and each
     * selects one server method of the ClubShop controller.
     */
    private static final String CLUB_WEALTH_ACTION = "?m=Api&c=ClubShop&a=getClubWealthInfo";//查询俱乐部财力
    private static final String SHOP_ACTION = "?m=Api&c=ClubShop&a=getClubShopInfo";//查询娱乐场信息
    private static final String BUY_GOODS_ACTION = "?m=Api&c=ClubShop&a=buyClubGoods";//购买娱乐场商品
    private static final String BUY_TRUMPET_ACTION = "?m=Api&c=ClubShop&a=buyClubTrumpet";//购买小喇叭
    private static final String RECORD_ACTION = "?m=Api&c=ClubShop&a=getClubTransaction";//获取俱乐部购买记录

    /**
     * Shared instance, created lazily; only getApi assigns it.
     */
    private static ClubShopApi clubShopApi;
    /**
     * Weak so the shared instance does not hold a finished Activity; once it is collected,
     * cacheAct.get() returns null and that null is what new callbacks receive.
     */
    private WeakReference<Activity> cacheAct;
    /**
     * Each request field is overwritten on every call of its method, so it only ever refers to the
     * most recent request of that kind.
     */
    private Request clubWealthRequest;//查询俱乐部财力请求
    private Request shopRequest;//查询娱乐场信息请求
    private Request buyGoodsRequest;//购买娱乐场商品请求
    private Request buyTrumpetRequest;//购买小喇叭请求
    private PagingRequest recordRequest;//查询俱乐部购买记录请求

    /**
     * Sent as page_size with purchase record requests and returned by getPageSize; nothing in this
     * class changes it from 20.
     */
    private int pageSize = 20;//记录请求分页用

    private ClubShopApi(Activity act) {
        cacheAct = new WeakReference<>(act);
    }

    /**
     * Every call returns the same instance and keeps its act argument as the cached Activity,
     * so requests made afterwards use the latest caller's Activity.
     */
    public static ClubShopApi getApi(Activity act) {
        // Checked again inside the class lock so two threads making the first call cannot both
        // create an instance.
        if (clubShopApi == null) {
            synchronized (ClubShopApi.class) {
                if (clubShopApi == null) {
                    clubShopApi = new ClubShopApi(act);
                }
            }
        }
        clubShopApi.cacheAct = new WeakReference<>(act);
        return clubShopApi;
    }


    /**
     * 查询俱乐部财力
     */
    public void getClubWealth(String clubId, final OnWealthCallback callback) {
        // A new Request is built on every call rather than reusing the previous one.
        clubWealthRequest = Request.build(CLUB_WEALTH_ACTION);
        clubWealthRequest.setRequestCallback(new RequestCallback(cacheAct.get()) {
            @Override
            protected void onSuccess(ApiResult result) {
                // When the result is not a success, neither listener method runs, so the caller
                // hears nothing; failures only reach onWealthFail through onFail.
                if (result.isSuccess() && callback != null) {
                    JsonObject data = result.getData().getAsJsonObject();
                    // The asset element is read out of the data object and converted to an Asset.
                    Asset asset = JSONHelper.fromJson(data.get("asset"), Asset.class);
                    callback.onWealthSuccess(asset);
                }
            }

            @Override
            protected void onFail(Exception error, String msg) {
                if (callback != null) {
                    callback.onWealthFail(error, msg);
                }
            }
        });
        // All body parameters must be added before sendRequest, since the request is sent right
        // after.
        clubWealthRequest.addBodyParams("club_id", clubId);

        clubWealthRequest.sendRequest();
    }

    public interface OnWealthCallback {
        void onWealthSuccess(Asset asset);

        void onWealthFail(Exception e, String msg);
    }


    /**
     * 查询娱乐场信息
     */
    public void getShopData(String clubId, final OnClubShopCallback callback) {
        shopRequest = Request.build(SHOP_ACTION);
        shopRequest.setRequestCallback(new RequestCallback(cacheAct.get()) {
            @Override
            protected void onSuccess(ApiResult result) {
                if (result.isSuccess() && callback != null) {
                    // getSuccess converts the whole data part of the result into a ClubShopData.
                    ClubShopData data = result.getSuccess(ClubShopData.class);
                    callback.onClubShopSuccess(data);
                }
            }

            @Override
            protected void onFail(Exception error, String msg) {
                if (callback != null) {
                    callback.onClubShopFail(error, msg);
                }
            }
        });
        shopRequest.addBodyParams("club_id", clubId);
        // version is always sent as "1" with the shop query.
        shopRequest.addBodyParams("version", "1");

        shopRequest.sendRequest();
    }

    public interface OnClubShopCallback {
        void onClubShopSuccess(ClubShopData clubShopData);

        void onClubShopFail(Exception error, String msg);
    }


    /**
     * 购买记录数据api维护
     */
    public void getShopBuyRecord(String clubId, final OnClubBuyRecordCallback callback) {
        // A new PagingRequest replaces any earlier one, so later refresh and load-more calls use
        // the latest club id and listener.
        recordRequest = new PagingRequest(cacheAct.get(), RECORD_ACTION);
        recordRequest.addBodyParams("page_size", String.valueOf(pageSize));
        recordRequest.addBodyParams("club_id", clubId);
        // The listener maps paging events onto OnClubBuyRecordCallback; the start-load-more and
        // finally events are left empty.
        recordRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {
                if (callback != null) {
                    callback.onRefreshStart();
                }
            }

            @Override
            public void onRefreshSuccess(ApiResult refreshResult) {
                if (refreshResult.isSuccess() && callback != null) {
                    JsonObject object = refreshResult.getData().getAsJsonObject();
                    // Both refresh and load-more read the transaction_list element from data and
                    // parse its JSON text into ShopBuyRecord objects.
                    List<ShopBuyRecord> recordList = JSONHelper.getList(object.get("transaction_list").toString(), ShopBuyRecord.class);
                    callback.onRecordRefreshSuccess(recordList);
                }
            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onLoadMoreSuccess(ApiResult loadMoreResult) {
                // Load-more pages go to a separate listener method, so the caller can tell a first
                // page from a following one.
                if (loadMoreResult.isSuccess() && callback != null) {
                    JsonObject object = loadMoreResult.getData().getAsJsonObject();
                    List<ShopBuyRecord> recordList = JSONHelper.getList(object.get("transaction_list").toString(), ShopBuyRecord.class);
                    callback.onRecordLoadMoreSuccess(recordList);
                }
            }

            @Override
            public void onFail(Exception error, String msg) {
                if (callback != null) {
                    callback.onRecordFail(error, msg);
                }
            }

            @Override
            public void onFinally() {

            }
        });
    }

    /**
     * Does nothing until getShopBuyRecord has set up recordRequest.
     */
    public void refreshBuyRecord() {
        if (recordRequest != null)
            recordRequest.refresh();
    }

    public void loadMoreBuyRecord() {
        if (recordRequest != null)
            recordRequest.loadMore();
    }

    public interface OnClubBuyRecordCallback {
        void onRefreshStart();

        void onRecordRefreshSuccess(List<ShopBuyRecord> recordList);

        void onRecordLoadMoreSuccess(List<ShopBuyRecord> recordList);

        void onRecordFail(Exception error, String msg);
    }


    /**
     * 购买娱乐场商品
     */
    public void buyGoods(String goodsId, String clubId, RequestCallback callback) {
        // Unlike the other calls, the caller's RequestCallback is attached as is, so reading the
        // result and handling a null callback are left to the caller.
        buyGoodsRequest = Request.build(BUY_GOODS_ACTION);
        buyGoodsRequest.addBodyParams("goods_id", goodsId);
        buyGoodsRequest.addBodyParams("club_id", clubId);
        buyGoodsRequest.setRequestCallback(callback);
        buyGoodsRequest.sendRequest();
    }

    /**
     * 购买小喇叭
     */
    public void buyTrumpet(String clubId, OnBuyCallback callback) {
        buyTrumpetRequest = Request.build(BUY_TRUMPET_ACTION);
        buyTrumpetRequest.addBodyParams("club_id", clubId);
        // setBuyCallback wraps the OnBuyCallback in a RequestCallback and attaches it before the
        // request is sent.
        setBuyCallback(buyTrumpetRequest, callback);
        buyTrumpetRequest.sendRequest();
    }

    /**
     * Holds only the wrapper from the latest setBuyCallback call.
     */
    private RequestCallback buyCallBack;

    /**
     * 设置购买回调
     */
    private void setBuyCallback(Request request, final OnBuyCallback callback) {
        // Built with the Activity cached at the time of the purchase call.
        buyCallBack = new RequestCallback(cacheAct.get()) {
            @Override
            protected void onSuccess(ApiResult result) {
                if (result.isSuccess() && callback != null) {
                    JsonObject data = result.getData().getAsJsonObject();
                    // Here the asset element is turned back into JSON text before parsing, while
                    // getClubWealth passes the element itself.
                    Asset asset = JSONHelper.fromJson(data.get("asset").toString(), Asset.class);
                    // Besides the new asset, the listener gets the text of the result's message
                    // object.
                    callback.onBuySuccess(asset, result.getMessage().getMessage());
                }
            }

            @Override
            protected void onFail(Exception error, String msg) {
                if (callback != null) {
                    callback.onBuyFail(error, msg);
                }
            }
        };
        // With a null request the wrapper is still built and stored in buyCallBack but attached to
        // nothing.
        if (request != null)
            request.setRequestCallback(buyCallBack);
    }

    public interface OnBuyCallback {
        void onBuySuccess(Asset asset, String msg);

        void onBuyFail(Exception e, String msg);
    }

    /**
     * Returns the page_size value sent with purchase record requests.
     */
    public int getPageSize() {
        return pageSize;
    }
}
