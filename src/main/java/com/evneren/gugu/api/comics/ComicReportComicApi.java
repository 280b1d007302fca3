/*
 * Reports a comic with a GET to the report endpoint, sending its id as a query-string parameter. A
 * successful response is only traced, together with the localized reported message, and its body
 * is not parsed. Only a failed request reaches the caller, through onReportComicFailure with the
 * failure message.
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
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;

import java.util.HashMap;
import java.util.Map;

public class ComicReportComicApi extends BaseApi {
    public static String REPORT = "?m=Api&c=Comic&a=report";
    /**
     * The interface has no success method, and onSuccess does not use the callback.
     */
    public interface ComicReportComicCallback{
        void onReportComicFailure(String s);
    }
    private Map<String, String> mParam = new HashMap<String, String>();
    public ComicReportComicApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler reportComic(String comic_id, final ComicReportComicCallback callBack) {
        // comic_id goes in the query string here, while the like APIs send it as a body parameter.
        RequestParams params = new RequestParams();
        //参数话漫画的ID
        params.addQueryStringParameter("comic_id", comic_id);

        JsonObject postData  = new JsonObject();
        postData.addProperty("comic_id",comic_id);
        HttpHandler httpHandler = _callApi(HttpMethod.GET, params, API.constructApi(REPORT), postData, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String s) {

                        CreateUtils.trace(ComicReportComicApi.this, "reportComic() request fail ");
                        // The message string from xUtils is passed on as is; the exception itself
                        // is dropped.
                        if (callBack!=null){
                            callBack.onReportComicFailure(s);

                        }
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        CreateUtils.trace(ComicReportComicApi.this, "reportComic() request success " + responseInfo.result);
                        // The server's reply is not checked, so the reported message is traced for
                        // any response that reaches onSuccess.
                        CreateUtils.trace(this,"reportComic",_ctx.getString(R.string.ha_reported));

                    }
                }
        );

        return httpHandler;
    }

}
