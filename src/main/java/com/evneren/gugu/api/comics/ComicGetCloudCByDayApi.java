/*
 * Loads one page of cloud comics for a position id and delivers the parsed JMCloudComicData to the
 * caller. getCloudComicListByDay sends pos_id, page and pagesize as GET query parameters and in a
 * JsonObject through _callApi, then returns the handler. On success the whole body is deserialized
 * with a TypeToken and the status is checked before the callback is used. Transport and parse
 * problems both reach onCloudComicFailure, the second wrapped in a new HttpException so the caller
 * handles one signature.
 */
package com.evneren.gugu.api.comics;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMCloudComicData;
import com.evneren.gugu.utils.JSONHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/*
* 获取云端漫画-按日指定列表
* */
public class ComicGetCloudCByDayApi extends BaseApi {
    /**
     * Action query combined with the API base by API.constructApi.
     */
    public static String GETCLOUDCOMICLISTBYDAY = "?m=Api&c=Comic&a=getCloudComicListByDay";

    private Map<String, String> mParam = new HashMap<>();

    public ComicGetCloudCByDayApi(Context ctx){
        super(ctx);
    }

    /**
     * page 1 becomes "1" through concatenation; pagesize is already text and is sent unchanged.
     */
    public HttpHandler getCloudComicListByDay(String id ,int page,String pagesize, final ComicGetCloudCByDayCallback callBack){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("pos_id", id);
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("pagesize", pagesize + "");

        JsonObject postData = new JsonObject();
        postData.addProperty("pos_id", id);
        postData.addProperty("page", page + "");
        postData.addProperty("pagesize", pagesize + "");

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET,params, API.constructApi(GETCLOUDCOMICLISTBYDAY), postData,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        CreateUtils.trace(this, "getCloudComicListByDay() request fail " + msg);
                        if (callBack != null) {
                            // The original HttpException and message are passed through untouched.
                            callBack.onCloudComicFailure(exception, msg);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        CreateUtils.trace(this, "getCloudComicListByDay() request success " + response.result);
                        JMCloudComicData jm_cloudcomicdata;
                        try {
                            // The TypeToken supplies the full target type to JSONHelper.getObject,
                            // whose result is then cast.
                            Type type = new TypeToken<JMCloudComicData>() {
                            }.getType();
                            jm_cloudcomicdata = (JMCloudComicData) JSONHelper.getObject(response.result, type);
                            // A null result from JSONHelper.getObject is routed to parseError
                            // alongside a non-OK status; a null status would throw and reach the
                            // catch.
                            if (jm_cloudcomicdata != null && jm_cloudcomicdata.getStatus().equals(API.HTTP_STATUS_OK)) {
                                if (callBack != null) {
                                    callBack.onCloudComicSuccess(jm_cloudcomicdata);
                                }
                            } else {
                                // A non-OK status calls neither callback method; parseError takes
                                // the raw response.
                                parseError(response);
                            }
                        } catch (Exception localException) {
                            CreateUtils.trace(this, "getCloudComicListByDay() parse fail " + localException);
                            if (callBack != null) {
                                // Wrapping the parse exception keeps the failure callback's
                                // HttpException parameter filled, and getMessage may be null here.
                                callBack.onCloudComicFailure(new HttpException(localException), localException.getMessage());
                            }
                        }
                    }
                });
        return httpHandler;
    }

    /**
     * Exactly one of these can fire per request: failure on a transport error or an unreadable reply,
     * or success when the status is OK.
     */
    public interface ComicGetCloudCByDayCallback {
        /**
         * exception is either the library's transport error or a wrapper around a parse exception.
         */
        void onCloudComicFailure(HttpException exception, String msg);

        /**
         * Receives the whole parsed reply, status included, rather than just the list inside it.
         */
        void onCloudComicSuccess(JMCloudComicData cloudComicData);
    }
}
