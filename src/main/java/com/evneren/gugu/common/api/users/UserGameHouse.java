/*
 * API client for one GET endpoint: getGameHouse builds an empty parameter map, passes it to both
 * the request-parameter and JSON-body builders, targets the URL that API.constructApi forms from
 * USER_PROFILE, and returns the request handler.
 */
package com.evneren.gugu.common.api.users;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.store.BaseApi;

import java.util.HashMap;

public class UserGameHouse extends BaseApi {

    /**
     * Public and not final, so any code can reassign the query string used by later calls.
     */
    public static String USER_PROFILE = "?m=Api&c=Task&a=game_house";

    public UserGameHouse(Context ctx) {
        super(ctx);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    // 游戏乐园
    public HttpHandler getGameHouse() {
        HashMap<String, String> mParam = new HashMap<String, String>();
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET,
                getRequestParam(mParam, HttpRequest.HttpMethod.GET),
                API.constructApi(USER_PROFILE), getJsonData(mParam),
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
        return httpHandler;
    }
}
