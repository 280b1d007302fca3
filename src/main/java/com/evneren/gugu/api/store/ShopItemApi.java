/*
 * Posts one shop-goods query for a type id and a buy filter, with the user id from Settings, and
 * turns the reply into a List<Goods>. The reply goes through BaseApi.isSuccess and then through
 * Gson with the list type built in the constructor. The outcome reaches the caller's
 * ShopItemCallback, and the HttpHandler is returned so the caller can hold the request.
 */
package com.evneren.gugu.api.store;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.model.store.Goods;
import com.evneren.gugu.utils.Settings;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class ShopItemApi extends BaseApi {
    private static final String URL = "?m=Api&c=ShopItem&a=shop_item";
    private static final String TAG = "ShopItemApi";
    private HashMap<String, String> mParam;
    private Type mType;

    public ShopItemApi(Context ctx) {
        super(ctx);
        // The anonymous TypeToken subclass keeps the generic List<Goods> type, which Gson needs to
        // build a typed list. It is made once and reused for every reply.
        mType = new TypeToken<List<Goods>>() {
        }.getType();
    }

    public HttpHandler onRefreshData(int typeId, String canBuy, final ShopItemCallback callback) {
        // mParam is replaced on each call and page_id is fixed at "0", so this method always asks
        // for the same first page.
        mParam = new HashMap<String, String>();
        mParam.put("user_id", Settings.getUserId());
        mParam.put("type_id", "" + typeId);
        mParam.put("page_id", "0");
        mParam.put("can_buy", canBuy);
        HttpHandler handler = _callApi(HttpRequest.HttpMethod.POST, this.getRequestParam(mParam, HttpRequest.HttpMethod.POST), API.constructApi(URL), getJsonData(mParam),
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> objectResponseInfo) {
                        Log.i(TAG, "result=" + objectResponseInfo.result);
                        String data = isSuccess(objectResponseInfo.result);
                        // null covers a non-OK status and unreadable JSON, and isSuccess has
                        // already run its own hooks by then. An OK reply without a data object
                        // gives "", which Gson turns into a null list that is passed to
                        // onRefreshDataSuccess.
                        if (data != null) {
                            try {
                                List<Goods> goodsArray = mGson.fromJson(data, mType);
                                callback.onRefreshDataSuccess(goodsArray);
                            } catch (JsonSyntaxException e) {
                                showDataParseError();
                                callback.onServiceError();
                            }
                        } else {
                            callback.onServiceError();
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Network failure skips showNetWorError, so no progress dialog is stopped
                        // on this path.
                        callback.onNetWorkError();
                    }
                });
        return handler;
    }



    /**
     * This class only ever calls onRefreshDataSuccess, onServiceError and onNetWorkError on it.
     */
    public interface ShopItemCallback {
        void onRefreshDataSuccess(List<Goods> goods);

        void onLoadMoreData(List<Goods> goods);

        void onServiceError();

        void onNetWorkError();
    }
}
