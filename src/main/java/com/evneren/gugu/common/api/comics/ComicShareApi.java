/*
 * Records a share of a comic with a GET request carrying its id and version "1", then closes the
 * progress dialog and passes the first alert from the response to ComicShareCallback. Failures are
 * only traced, so the callback receives nothing but alerts.
 */
package com.evneren.gugu.common.api.comics;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.common.json2model.JMCommonData;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;
import java.util.Map;

public class ComicShareApi extends BaseApi {

    private Map<String, String> mParam = new HashMap<>();
    public static String COMIC_SHARE = "?m=Api&c=Comic&a=comic_share";

    public interface ComicShareCallback {

        void onComicShareAlerts(Alerts alerts);
    }

    public ComicShareApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler shareComic(String comic_id,
                                  final ComicShareCallback callBack) {
        HttpHandler httpHandler = null;
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("comic_id", comic_id);
        // version is fixed at "1"; the JSON copy below repeats both parameters for _callApi.
        params.addQueryStringParameter("version", "1");

        //创建获取数据的对象
        JsonObject shareComicdJson = new JsonObject();
        shareComicdJson.addProperty("comic_id", comic_id);
        shareComicdJson.addProperty("version", "1");

        //实例化API地址
        String shareComic = API.constructApi(COMIC_SHARE);
        //解析数据
        httpHandler = _callApi(HttpRequest.HttpMethod.GET, params, shareComic, shareComicdJson,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String strMsg) {
                        // The callback has no failure method, so the caller is not notified.
                        CreateUtils.trace(this, "shareComic() request fail " + strMsg);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CreateUtils.trace(this, "shareComic() request success " + responseInfo.result);
                        try {
                            // The dialog is closed first, before any parsing, and _ctx is cast to
                            // Activity, so this API needs an Activity context to reach the parse
                            // step.
                            TPUtil.stopProgressDialog((Activity) _ctx);
                            //创建获取数据的对象
                            JMCommonData list_data = JSONHelper.fromJson(responseInfo.result, JMCommonData.class);
                            // A null parse result or a non-OK status goes to parseError, here with
                            // true as its second argument, where the other calls in these APIs
                            // pass false.
                            if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
                                if (list_data.getData() != null) {
                                    if (list_data.getData().getAlerts() != null) {
                                        if (null != callBack) {
                                            // Only the first alert is passed on, and a null
                                            // callback skips it silently.
                                            callBack.onComicShareAlerts(list_data.getData().getAlerts().get(0));
                                        }
                                    }
                                }
                            } else {
                                parseError(responseInfo, true);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
        );
        return httpHandler;
    }
}
