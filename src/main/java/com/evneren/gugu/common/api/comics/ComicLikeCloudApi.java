/*
 * Records a like on a comic by POSTing its id, then reports success and, if the server sent any,
 * one alert through ComicLikeCloudCallback. Transport failures are only traced, so the callback
 * hears only about successful responses.
 */
package com.evneren.gugu.common.api.comics;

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
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;
import java.util.Map;

public class ComicLikeCloudApi extends BaseApi {
    private Map<String, String> mParam = new HashMap<>();
    public static String LIKE_CLOUD = "?m=Api&c=Comic&a=like_cloud";

    public interface ComicLikeCloudCallback {
        void onLikeCloudAlerts(Alerts data);
        void onLikeCloudSuccess();
    }

    public ComicLikeCloudApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler likeCloud(String comic_id, final ComicLikeCloudCallback callBack) {
        HttpHandler httpHandler = null;
        RequestParams params = new RequestParams();
        // The id is sent in the POST body and mirrored in the JSON object passed to _callApi.
        params.addBodyParameter("comic_id", comic_id);
        //创建获取数据的对象
        JsonObject likeCloudJson = new JsonObject();
        likeCloudJson.addProperty("comic_id", comic_id);
        //实例化API地址
        String likeCloud = API.constructApi(LIKE_CLOUD);
        //解析数据
        httpHandler = _callApi(HttpRequest.HttpMethod.POST, params, likeCloud, likeCloudJson,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String strMsg) {
                        // The callback has no failure method, so the caller is not told when the
                        // request fails.
                        CreateUtils.trace(this, "like() request fail ");
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        CreateUtils.trace(this, "like() request success " + responseInfo.result);
                        try {
                            //创建获取数据的对象
                            JMCommonData list_data = JSONHelper.fromJson(responseInfo.result, JMCommonData.class);
                            if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
                                // Success needs an OK status, a non-null data object and a
                                // non-null callback; an OK response without data reports nothing
                                // and skips parseError.
                                if (list_data.getData() != null && callBack != null) {
                                    // Success is reported before the alert, so a caller sees
                                    // onLikeCloudSuccess first even when an alert follows.
                                    callBack.onLikeCloudSuccess();
                                    if(list_data.getData().getAlerts() != null && !list_data.getData().getAlerts().isEmpty()) {
                                        // Only the first alert is delivered. An empty alerts list
                                        // delivers none.
                                        Alerts alerts =  list_data.getData().getAlerts().get(0);
                                        // A null first element is dropped even if later alerts
                                        // exist.
                                        if (alerts != null)
                                            callBack.onLikeCloudAlerts(alerts);
                                    }
                                }
                            } else parseError(responseInfo, false);
                        } catch (Exception e) {
                            CreateUtils.trace(this, "like() parse fail " + e);
                            // Any exception, including one thrown inside a callback method, is
                            // traced and then sent to parseError with the raw response.
                            parseError(responseInfo, false);
                        }
                    }
                }
        );
        return httpHandler;
    }
}
