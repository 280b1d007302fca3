/*
 * Likes a news item by POSTing its id to the like_news endpoint, and passes success plus at most
 * one alert to the caller. An OK reply with non-null data calls onNewsLikeSuccess, then
 * onNewsLikeAlerts for the first alert. A non-OK reply or a parse exception goes to parseError,
 * and a failed request is only traced.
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

/**
 * 描述：新闻｜资讯 点赞
 */
public class ComicLikeNewsApi extends BaseApi {
    public static String LIKE_NEWS = "?m=Api&c=App&a=like_news";
    public interface ComicLikeNewsCallback{
        void  onNewsLikeAlerts(Alerts alerts);

        void  onNewsLikeSuccess();
    }
    private Map<String, String> mParam = new HashMap<String, String>();
    public ComicLikeNewsApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler likeNews(String comic_id, final ComicLikeNewsCallback callBack) {
        // The comic_id argument is sent under the key news_id in both the body parameters and the
        // JSON copy.
        RequestParams params = new RequestParams();
        //参数话漫画的ID
        params.addBodyParameter("news_id", comic_id);

        JsonObject postData  = new JsonObject();
        postData.addProperty("news_id",comic_id);

        HttpHandler httpHandler = _callApi(HttpMethod.POST, params, API.constructApi(LIKE_NEWS), postData, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // The failure is only traced; the callback has no failure method.
                        CreateUtils.trace(this, "likeNews() request fail ");
                    }

                    // onStart and onLoading do nothing.
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        CreateUtils.trace(this, "likeNews() request success " + responseInfo.result);

                        try {
                            JMCommonData list_data = JSONHelper.getObject(responseInfo.result,JMCommonData.class);

                            if(list_data!=null&&list_data.getStatus().equals(API.HTTP_STATUS_OK)){

                                // With an OK status but null data, neither callback method runs
                                // and parseError is skipped.
                                if(list_data.getData()!=null){

                                    if(callBack!=null){
                                        // onNewsLikeSuccess fires first. Then, if alerts exist,
                                        // only the first is passed on. An empty list passes
                                        // nothing on.
                                        callBack.onNewsLikeSuccess();
                                        if (list_data.getData().getAlerts()!=null&&!list_data.getData().getAlerts().isEmpty()){
                                            Alerts alerts = list_data.getData().getAlerts().get(0);
                                            if (alerts!=null){
                                                callBack.onNewsLikeAlerts(alerts);
                                            }
                                        }
                                    }
                                }
                            }else{
                                // Non-OK replies go to parseError. Parse exceptions also go
                                // to parseError.
                                parseError(responseInfo, false);
                            }
                        } catch (Exception e) {
                            // The try also covers the callback calls. An exception from
                            // onNewsLikeSuccess or onNewsLikeAlerts is traced and handed to
                            // parseError.
                            CreateUtils.trace(this, "likeNews() parse fail " + e);
                            parseError(responseInfo, false);
                        }

                    }
                }
        );

        return httpHandler;
    }
}
