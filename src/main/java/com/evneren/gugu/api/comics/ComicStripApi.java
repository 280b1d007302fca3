/*
 * Fetches one page of the comic series list with a POST and hands the whole parsed JMGroupListData
 * to IComicStripApiCallback. getGroupList builds body parameters and a matching JSON object,
 * passes them to _callApi from API and returns the HttpHandler. Transport errors are shown through
 * _failed and then forwarded. Parse errors are wrapped in an HttpException and forwarded the same
 * way.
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
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMGroupListData;
import com.evneren.gugu.utils.JSONHelper;

import java.lang.reflect.Type;

/**
 * 漫画系列Api
 */
public class ComicStripApi extends API {
    /**
     * Query string for the series list action, passed to API.constructApi to form the request
     * address.
     */
    public static String GROUP_LIST = "?m=Api&c=Comic&a=group_list";//获取漫画系列列表

    public ComicStripApi(Context context) {
        super(context);
    }


    /**
     * Success gets the whole parsed object. Failure gets the raw HttpException and message, and
     * runs for transport failures and for responses that cannot be read.
     */
    public interface IComicStripApiCallback {
        public void onComicStripSuccess(JMGroupListData groupListData);

        public void onComicStripFailure(HttpException error, String msg);
    }

    /**
     * 获取漫画系列列表
     *
     * @param page
     * @param pagesize
     * @param callBack
     * @return
     */
    public HttpHandler getGroupList(String page, String pagesize, final IComicStripApiCallback callBack) {
        // page and pagesize are taken as strings and used unchanged, as POST body parameters
        // rather than query parameters.
        RequestParams params = new RequestParams();
        params.addBodyParameter("page", page);
        params.addBodyParameter("pagesize", pagesize);

        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("page", page);
        jsonData.addProperty("pagesize", pagesize);

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, params, API.constructApi(GROUP_LIST), jsonData, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // The message shown joins the api_failure string and the exception code, with
                // false as the second argument of _failed. The callback still gets the raw error
                // and message.
                _failed(_ctx.getString(R.string.api_failure) + " " + error.getExceptionCode(), false);
                CreateUtils.trace(this, "------->getGroupList() request fail");
                if (callBack != null) {
                    callBack.onComicStripFailure(error, msg);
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
                CreateUtils.trace(this, "------->getGroupList() request success =" + response.result);
                try {
                    // A TypeToken captures the JMGroupListData type so that JSONHelper.getObject
                    // can build it from the raw body.
                    Type type = new TypeToken<JMGroupListData>() {
                    }.getType();
                    JMGroupListData groupListData = JSONHelper.getObject(response.result, type);
                    // A null result, or a status other than API.HTTP_STATUS_OK, calls neither
                    // callback method, so the caller hears nothing in that case.
                    if (groupListData != null && groupListData.getStatus().equals(API.HTTP_STATUS_OK)) {
                        if (callBack != null) {
                            callBack.onComicStripSuccess(groupListData);
                        }
                    }
                } catch (Exception e) {
                    CreateUtils.trace(this, "------->getGroupList() response error =" + e);
                    if (callBack != null) {
                        // The caught exception is wrapped in a new HttpException so that the
                        // failure callback keeps one signature for both paths.
                        callBack.onComicStripFailure(new HttpException(e), e.getMessage());
                    }
                }
            }
        });

        return httpHandler;
    }
}
