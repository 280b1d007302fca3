/*
 * Loads one comic's details by id from the comic_info endpoint with a GET request, and reports the
 * result through the callback given to the constructor. A parsed OK reply passes the comics object
 * to onComicInfoSuccess, and a non-OK reply goes to parseError. An exception while handling the
 * reply calls onComicInfoServerError, and a failed request calls onComicInfoNetworkError.
 */
package com.evneren.gugu.api.comics;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMComicsData;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;
import java.util.Map;

public class ComicInfoApi extends BaseApi {
    private static final String ACTION = "?m=Api&c=Comic&a=comic_info";
    /**
     * Set once in the constructor and called without a null check in each branch, so the
     * constructor must receive a non-null callback.
     */
    private ComicInfoCallback mCallback;
    /**
     * Kept for the life of the instance. Each initData call overwrites id, so one instance can
     * load several comics in turn.
     */
    private Map<String, String> mParam;
    public interface ComicInfoCallback{
        void onComicInfoServerError();
        void onComicInfoNetworkError();
        void onComicInfoSuccess(comics data);
    }
    public ComicInfoApi(Context ctx, ComicInfoCallback comicListCallback) {
        super(ctx);
        this.mCallback = comicListCallback;
        mParam = new HashMap<String, String>();
    }

    public HttpHandler initData(String id) {
        mParam.put("id", id);
        RequestParams params = getRequestParam(mParam, HttpMethod.GET);
        JsonObject jsonData = getJsonData(mParam);
        HttpHandler httpHandler = _callApi(HttpMethod.GET, params, constructApi(ACTION), jsonData, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    CreateUtils.trace(ComicInfoApi.this, "result" + responseInfo.result);
                    JMComicsData comicData = JSONHelper.getObject(responseInfo.result,JMComicsData.class);
                    // A null parse result or a non-OK status lands in parseError, and no callback
                    // method runs for it.
                    if(comicData!=null&&comicData.getStatus().equals(API.HTTP_STATUS_OK)){
                        mCallback.onComicInfoSuccess(comicData.getData());
                    }else{
                        parseError(responseInfo, false);
                    }
                } catch (Exception e) {
                    // Exceptions from parsing or from onComicInfoSuccess are traced and reported
                    // through onComicInfoServerError.
                    CreateUtils.trace(ComicInfoApi.this,"initData() onSuccess parser error ");
                    mCallback.onComicInfoServerError();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                // Any transport failure maps to onComicInfoNetworkError; the exception and message
                // are not passed on.
                mCallback.onComicInfoNetworkError();
            }
        });
        return httpHandler;
    }

}
