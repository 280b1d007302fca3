/*
 * Reports a comic to the server with a GET request that carries its id. The callback interface has
 * only a failure method: a transport failure passes the library message to it, while any response
 * that arrives is traced without being parsed or forwarded.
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
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;
import java.util.Map;

public class ComicReportComicApi extends BaseApi {

    private Map<String, String> mParam = new HashMap<>();
    public static String REPORT = "?m=Api&c=Comic&a=report";

    public interface ComicReportComicCallback {

        void onReportComicFailure(String strMsg);
    }



    public ComicReportComicApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler reportComic(String comic_id, final ComicReportComicCallback callBack) {
        HttpHandler httpHandler = null;
        RequestParams params = new RequestParams();
        // The id goes in the query string here, unlike the POST body used by the favorite and like
        // requests, and is mirrored in the JSON object for _callApi.
        params.addQueryStringParameter("comic_id", comic_id);
        //创建获取数据的对象
        JsonObject reportComicJson = new JsonObject();
        reportComicJson.addProperty("comic_id", comic_id);
        //实例化API地址
        String reportComic = API.constructApi(REPORT);
        //解析数据
        httpHandler = _callApi(HttpRequest.HttpMethod.GET, params, reportComic, reportComicJson,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String strMsg) {
                        CreateUtils.trace(ComicReportComicApi.this, "reportComic() request fail ");
                        // A null callback is allowed; the failure is then only traced.
                        if (callBack != null) callBack.onReportComicFailure(strMsg);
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
                        // Neither the status nor the body is read; this trace records the
                        // reported-message string for any response that arrives.
                        CreateUtils.trace(this, "reportComic", _ctx.getString(R.string.ha_reported));


                    }
                }
        );
        return httpHandler;
    }
}
