/*
 * Issues the two app-wide GET requests through the inherited _callApi helper and keeps the handle
 * of the latest one so clear can cancel it. sync sends version 4 and turns the reply into callback
 * calls. When parseData yields no data, the reply goes to onAppApiFailure. Otherwise it goes to
 * onAppApiSuccess and then, parsed by Gson, to onAppApiAchievements. getUpdate passes the caller's
 * RequestCallBack straight through. Both methods write the same _handler field, so clear cancels
 * only the request started last.
 */
package com.evneren.gugu.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.model.data;

import java.util.HashMap;

/**
 * The app-wide calls of the old screens: sync (the user's state and achievements after start or
 * login) and the update check.
 */
public class AppApi extends API {

    public static String SYNC = "?m=Api&c=App&a=sync";
    public static String GET_UPDATE = "?m=Api&c=UpdateAlert&a=get_update_alert_info";

    public interface IAppApiCallback {
        void onAppApiSuccess(ResponseInfo<String> response);

        void onAppApiFailure(HttpException exception, String msg);

        void onAppApiAchievements(data data);
    }

    /**
     * Handle of the request started last by either method; clear cancels it and resets it to null.
     */
    private HttpHandler _handler;

    public AppApi(Context context) {
        super(context);
    }

    /** Asks for the sync data; an "ok" answer goes to onAppApiSuccess and its data to onAppApiAchievements. */
    public HttpHandler sync(final IAppApiCallback callBack) {
        HashMap<String, String> param = new HashMap<String, String>();
        // The same map feeds both the query parameters and the JSON body built by getJsonData.
        param.put("version", "4");
        _handler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET),
                constructApi(SYNC), getJsonData(param), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        JsonElement dataElement = parseData(response, false);
                        // parseData found no data: parseError runs first, then the caller gets a
                        // failure with a null exception and the raw reply text as msg.
                        if (dataElement == null) {
                            parseError(response, false);
                            if (callBack != null) {
                                callBack.onAppApiFailure(null, response.result);
                            }
                            return;
                        }
                        if (callBack != null) {
                            // onAppApiSuccess gets the raw reply before onAppApiAchievements gets
                            // the parsed payload; with a null callback both are skipped but the
                            // reply is still parsed.
                            callBack.onAppApiSuccess(response);
                            callBack.onAppApiAchievements(new Gson().fromJson(dataElement, data.class));
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        if (callBack != null) {
                            callBack.onAppApiFailure(e, msg);
                        }
                    }
                });
        return _handler;
    }

    /** Asks whether a newer version is out; the answer goes to the caller's callback as it is. */
    public HttpHandler getUpdate(RequestCallBack<String> callBack) {
        // Empty map, so the update check sends no parameters of its own.
        HashMap<String, String> param = new HashMap<String, String>();
        _handler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET),
                constructApi(GET_UPDATE), getJsonData(param), callBack);
        return _handler;
    }

    @Override
    public void clear() {
        // The null check lets clear run again, or before any request, without effect.
        if (_handler != null) {
            _handler.cancel();
            _handler = null;
        }
    }
}
