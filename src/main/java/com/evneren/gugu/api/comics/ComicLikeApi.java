/*
 * Likes a comic by POSTing its id to the like endpoint with version set to "1", and reports
 * success and a possible alert to the caller. The reply is read as JMCommonData. An OK status
 * calls onLikeSuccess whether or not data is present. When the data holds alerts, the first one
 * follows through onComicLikeAlerts. A failed request is only traced.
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
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;
import java.util.Map;

public class ComicLikeApi extends BaseApi {

    public static String LIKE = "?m=Api&c=Comic&a=like";
    public interface ComicLikeCallback{
        /**
         * Receives at most one alert per reply, and always after onLikeSuccess for that reply.
         */
        void  onComicLikeAlerts(Alerts alerts);
        //点赞成功
        void  onLikeSuccess();
    }
    private Map<String, String> mParam = new HashMap<String, String>();
    public ComicLikeApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler Like(String comic_id, final ComicLikeCallback callBack) {
        RequestParams params = new RequestParams();
        //参数话漫画的ID
        params.addBodyParameter("comic_id", comic_id);
        // version is fixed at "1" in both the body parameters and the JSON copy.
        params.addBodyParameter("version","1");

        JsonObject postData  = new JsonObject();
        postData.addProperty("comic_id",comic_id);
        postData.addProperty("version","1");
        HttpHandler httpHandler = _callApi(HttpMethod.POST, params, API.constructApi(LIKE), postData, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String s) {

                        // A failed request is only traced; the callback interface has no failure
                        // method.
                        CreateUtils.trace(ComicLikeApi.this, "like() request fail ");

                    }

                    // onStart and onLoading are overridden with empty bodies, so nothing happens
                    // when the request begins or as it progresses.
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        CreateUtils.trace(ComicLikeApi.this, "like() request success " + responseInfo.result);
                        try {
                            JMCommonData list_data = JSONHelper.getObject(responseInfo.result,JMCommonData.class);

                            if(list_data!=null&&list_data.getStatus().equals(API.HTTP_STATUS_OK)){

                                if(list_data.getData()!=null){

                                    if (callBack!=null){
                                        callBack.onLikeSuccess();//点赞成功
                                        if (list_data.getData().getAlerts()!=null&&!list_data.getData().getAlerts().isEmpty()){
                                            // Only the first alert is delivered. An empty list
                                            // delivers none.
                                            Alerts alerts = list_data.getData().getAlerts().get(0);
                                            if (alerts!=null){
                                                callBack.onComicLikeAlerts(alerts);
                                            }
                                        }
                                    }
                                }else{
                                    // An OK status with null data still counts as success here.
                                    // ComicLikeCloudApi and ComicLikeNewsApi do nothing in that
                                    // case.
                                    if (callBack!=null){
                                        callBack.onLikeSuccess();//点赞成功
                                    }
                                }
                            }else{
                                // Non-OK replies go to parseError and no callback method runs.
                                // Parse exceptions also go to parseError.
                                parseError(responseInfo, false);
                            }
                        } catch (Exception e) {
                            // The try also wraps the callback calls. An exception thrown by
                            // onLikeSuccess or onComicLikeAlerts is traced and then handed to
                            // parseError as if the reply were bad.
                            CreateUtils.trace(ComicLikeApi.this, "like() parse fail " + e);
                            parseError(responseInfo, false);
                        }
                    }
                }
        );

        return httpHandler;
    }

}
