/*
 * Sends a cloud like for a comic by POSTing its id to the like_cloud endpoint, and passes success
 * plus at most one alert to the caller. A reply parsed as JMCommonData with an OK status and
 * non-null data calls onLikeCloudSuccess, then onLikeCloudAlerts for the first alert. Other
 * replies and parse errors go to parseError. A failed request is only traced.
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

public class ComicLikeCloudApi extends BaseApi {

    public static String LIKE_CLOUD = "?m=Api&c=Comic&a=like_cloud";
    public interface ComicLikeCloudCallback{
        void  onLikeCloudAlerts(Alerts alerts);
        /**
         * Fires only when the status is OK and the data is non-null.
         */
        void  onLikeCloudSuccess();
    }
    private Map<String, String> mParam = new HashMap<String, String>();
    public ComicLikeCloudApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler likeCloud(String comic_id, final ComicLikeCloudCallback callBack) {
        // Only comic_id is sent, with no version field, in both the body parameters and the JSON
        // copy.
        RequestParams params = new RequestParams();
        //参数话漫画的ID
        params.addBodyParameter("comic_id", comic_id);

        JsonObject postData  = new JsonObject();
        postData.addProperty("comic_id",comic_id);
        HttpHandler httpHandler = _callApi(HttpMethod.POST, params, API.constructApi(LIKE_CLOUD), postData, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String s) {

                        // No callback method exists for a failed request, so the caller is not
                        // told of it.
                        CreateUtils.trace(this, "like() request fail ");

                    }

                    // onStart and onLoading are empty, so no progress is reported.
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
                            JMCommonData list_data = JSONHelper.getObject(responseInfo.result,JMCommonData.class);

                            if(list_data!=null&&list_data.getStatus().equals(API.HTTP_STATUS_OK)){

                                // An OK status with null data ends here silently, with no callback
                                // and no parseError.
                                if(list_data.getData()!=null){

                                    if(callBack!=null){
                                        // Success fires before any alert. Only the first alert is
                                        // used, and an empty list shows no alert.
                                        callBack.onLikeCloudSuccess();
                                        if (list_data.getData().getAlerts()!=null&&!list_data.getData().getAlerts().isEmpty()){
                                            Alerts alerts = list_data.getData().getAlerts().get(0);
                                            if (alerts!=null){
                                                callBack.onLikeCloudAlerts(alerts);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Non-OK replies go to parseError. Parse exceptions are also
                                // passed to parseError by the catch.
                                parseError(responseInfo, false);
                            }
                        } catch (Exception e) {
                            // Exceptions thrown from inside the callback methods are caught here
                            // as well and sent to parseError.
                            CreateUtils.trace(this, "like() parse fail " + e);
                            parseError(responseInfo, false);
                        }

                    }
                }
        );

        return httpHandler;
    }

}
