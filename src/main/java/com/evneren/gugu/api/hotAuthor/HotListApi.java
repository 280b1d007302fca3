/*
 * Fetches one page of the hot-author list from the server and hands the parsed result to a
 * callback supplied by the caller. getHotList puts the same three values into query parameters and
 * into a JSON object, and passes both with the endpoint path to the inherited _callApi. It returns
 * the handler so the caller can track the request. A transport failure ends in onHotListFailure,
 * and so does a response that cannot be used.
 */
package com.evneren.gugu.api.hotAuthor;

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
import com.evneren.gugu.json2model.JMHotListData;
import com.evneren.gugu.utils.JSONHelper;

import java.lang.reflect.Type;

public class HotListApi extends API {

    /**
     * Relative action path that is passed through API.constructApi. It is public, static and
     * non-final, so any code can reassign it before a call.
     */
    public static String HOT_LIST = "?m=Api&c=User&a=hot_list"; // 获得热门作者数据列表

    public HotListApi(Context ctx) {
        super(ctx);
    }

    /**
     * page and pagesize go to the server as given, for example "1" and "20", with no range check
     * here. callBack may be null, in which case the outcome is only traced and reported to
     * _failed.
     */
    public HttpHandler getHotList(final String user_id, final String page, final String pagesize, final IHotListApiCallback callBack) {
        RequestParams params = new RequestParams();
        // The same values go into both the GET query string and postData. The base class's
        // _callApi decides which form is sent.
        params.addQueryStringParameter("user_id", user_id);
        params.addQueryStringParameter("page", page);
        params.addQueryStringParameter("pagesize", pagesize);
        JsonObject postData = new JsonObject();
        postData.addProperty("user_id", user_id);
        postData.addProperty("page", page);
        postData.addProperty("pagesize", pagesize);

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, params, API.constructApi(HOT_LIST), postData, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                // Reports through the inherited _failed with the localized failure text followed
                // by a space and the exception's code, such as the api_failure string plus " 404".
                // The false flag is passed on to the base class unchanged.
                _failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(), false);
                CreateUtils.trace(this, "------->" + "getHotList()" + " request fail");

                // The null check lets callers pass no callback; they still get the _failed report
                // above.
                if (callBack != null) {
                    callBack.onHotListFailure(exception, msg);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                CreateUtils.trace(this, "------->" + "getHotList()" + " request success =" + response.result);

                // The success callback runs only when the response parses and its status equals
                // HTTP_STATUS_OK. A null parse, any other status or a parse exception reaches the
                // failure callback instead.
                try {

                    // An anonymous TypeToken subclass captures JMHotListData as a reflective Type
                    // for JSONHelper.getObject.
                    Type type = new TypeToken<JMHotListData>() {
                    }.getType();
                    JMHotListData hotListData = JSONHelper.getObject(response.result, type);

                    // getStatus() is dereferenced directly, so a parsed object with a null status
                    // throws here and ends in the catch below.
                    if (hotListData != null && hotListData.getStatus().equals(HTTP_STATUS_OK)) {
                        if (callBack != null) {
                            callBack.onHotListSuccess(hotListData);
                        }
                        // Returning here skips the failure callback at the end of the method.
                        return;
                    }


                } catch (Exception e) {
                    // The exception is traced and swallowed, and control falls through to the
                    // failure callback below.
                    CreateUtils.trace(HotListApi.this, "------->" + "getHotList()" + " parser error =");
                }

                if (callBack != null) {
                    // An HTTP-level success still lands here with a locally built HttpException
                    // that carries only the localized message. The raw response body is passed as
                    // msg so the caller can see what the server returned.
                    callBack.onHotListFailure(new HttpException(_ctx.getString(R.string.api_failure)), response.result);
                }

            }
        });
        return httpHandler;
    }

    /**
     * onHotListFailure receives either the library's HttpException from onFailure or one built
     * locally in onSuccess.
     */
    public interface IHotListApiCallback {

        public void onHotListSuccess(JMHotListData hotListData);

        public void onHotListFailure(HttpException exception, String msg);

    }

}
