/*
 * Asks the server for share content for one comic and passes back the first Alerts entry the
 * response carries. shareComic sends comic_id with a fixed version through _callApi and returns
 * its HttpHandler. The failure and success paths both close the progress dialog on the context
 * through TPUtil.stopProgressDialog. The success path then parses the body into JMCommonData.
 */
package com.evneren.gugu.api.comics;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.TPUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 漫画分享
 */
public class ComicShareApi extends BaseApi {

    public static String COMIC_SHARE = "?m=Api&c=Comic&a=comic_share";

    /**
     * Receives a single Alerts object, taken from index 0 of the response's alerts list.
     */
    public interface ComicShareCallback {
        public void onComicShareAlerts(Alerts alerts);
    }

    private Map<String, String> mParam = new HashMap<String, String>();

    public ComicShareApi(Context context) {
        super(context);
    }

    /**
     * 漫画分享
     *
     * @param callBack
     * @return
     */
    public HttpHandler shareComic(String comic_id, final ComicShareCallback callBack) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("comic_id", comic_id);
        // version is a fixed "1", sent both as a query parameter and in the JSON object alongside
        // comic_id.
        params.addQueryStringParameter("version", "1");

        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("comic_id", comic_id);
        jsonData.addProperty("version", "1");

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, params, API.constructApi(COMIC_SHARE), jsonData, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String msg) {
                CreateUtils.trace(this, "shareComic() request fail " + msg);
                // Here the dialog is stopped only when the context is an Activity, because
                // stopProgressDialog takes an Activity.
                if (_ctx instanceof Activity) {
                    TPUtil.stopProgressDialog((Activity) _ctx);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                CreateUtils.trace(this, "shareComic() request success " + response.result);
                try {
                    TPUtil.stopProgressDialog((Activity) _ctx);
                    JMCommonData list_data = JSONHelper.getObject(response.result, JMCommonData.class);
                    // A null parse result, or a status other than API.HTTP_STATUS_OK, goes to
                    // parseError with true as its flag. The callback runs only when data, its
                    // alerts list and callBack are all present.
                    if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
                        if (list_data.getData() != null && list_data.getData().getAlerts() != null && callBack != null) {
                            callBack.onComicShareAlerts(list_data.getData().getAlerts().get(0));
                        }
                    } else {
                        parseError(response, true);
                    }
                } catch (Exception e) {
                }
            }
        });

        return httpHandler;
    }
}
