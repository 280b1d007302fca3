/*
 * Loads the store home page for a user with a GET request and parses it into a
 * StoreHomePage<Goods>. getStoreHomeData and refreshHomeData send the same request and handle
 * replies the same way. They differ only in which success callback fires, and in refreshHomeData
 * also calling showNetWorError when the network fails. Parse failures and non-OK statuses both end
 * in onStoreHomeDataServiceError.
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
import com.evneren.gugu.model.store.StoreHomePage;

import java.lang.reflect.Type;

public class StoreHomeApi extends BaseApi {
    private static final String TAG = "StoreHomeApi";
    private Type mType;
    private static final String URL = "?m=Api&c=ShopItem&a=main_page";

    public StoreHomeApi(Context ctx) {
        super(ctx);
        // Built once, so each reply is read with the full generic type StoreHomePage<Goods>.
        mType = new TypeToken<StoreHomePage<Goods>>() {
        }.getType();
    }

    public HttpHandler getStoreHomeData(String userId, final StoreHomeCallback callback) {
        // The user id goes into the query string, so _callApi gets null request parameters.
        String url = API.constructApi(URL) + "&user_id=" + userId;
        HttpHandler handler = _callApi(HttpRequest.HttpMethod.GET, null, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> onSuccess) {
                        Log.i(TAG, "result=" + onSuccess.result);
                        String data = isSuccess(onSuccess.result.toString());
                        // null from isSuccess means a non-OK status or unparsable text, and
                        // isSuccess has already run its error hooks.
                        if (data != null) {
                            try {
                                StoreHomePage<Goods> storeHomePage = mGson.fromJson(data, mType);
                                callback.onStoreHomeDataGetDataSuccess(storeHomePage);
                            } catch (JsonSyntaxException e) {
                                // Gson throws JsonSyntaxException when the data does not fit
                                // StoreHomePage<Goods>. The caller hears of it as a service error,
                                // after showDataParseError has stopped the dialog.
                                showDataParseError();
                                callback.onStoreHomeDataServiceError();
                            }
                        } else {
                            callback.onStoreHomeDataServiceError();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Only the callback runs here, so the progress dialog is not stopped,
                        // unlike in refreshHomeData.
                        callback.onStoreHomeDataNetWorkError();
                    }
                });
        return handler;
    }

    public HttpHandler refreshHomeData(String userId, final StoreHomeCallback callback) {
        String url = API.constructApi(URL) + "&user_id=" + userId;
        HttpHandler handler = _callApi(HttpRequest.HttpMethod.GET, null, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo onSuccess) {
                        Log.i(TAG, "result=" + onSuccess.result);
                        String data = isSuccess(onSuccess.result.toString());
                        if (data != null) {
                            try {
                                StoreHomePage<Goods> storeHomePage = mGson.fromJson(data, mType);
                                // This is the one success-path difference from getStoreHomeData.
                                callback.onStoreHomeDataRefreshDataSuccess(storeHomePage);
                            } catch (JsonSyntaxException e) {
                                showDataParseError();
                                callback.onStoreHomeDataServiceError();
                            }
                        } else {
                            callback.onStoreHomeDataServiceError();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Stops the progress dialog, which needs _ctx to be an Activity, before
                        // telling the caller.
                        showNetWorError();
                        callback.onStoreHomeDataNetWorkError();
                    }
                });
        return handler;
    }


    public interface StoreHomeCallback {
        /**
         * These are raw StoreHomePage parameters, and the instances passed in are built as
         * StoreHomePage<Goods>.
         */
        void onStoreHomeDataRefreshDataSuccess(StoreHomePage storeHomePage);

        void onStoreHomeDataGetDataSuccess(StoreHomePage storeHomePage);

        void onStoreHomeDataServiceError();

        void onStoreHomeDataNetWorkError();

    }

}
