/*
 * Sends app Request objects through one shared, process-wide xUtils HttpUtils and turns xUtils
 * callback events into calls on the request's own callback. sendRequest builds a String callback,
 * converts the request's method code and its headers, string fields and file fields into xUtils
 * types, then starts the send and wraps the returned handler so callers can cancel it. Every
 * callback step checks for a missing request callback, so a request without one is still sent and
 * only traced.
 */
package com.evneren.gugu.common.api.core.xutils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.core.Head;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.Response;
import com.evneren.gugu.common.api.core.interfaces.ICancel;
import com.evneren.gugu.common.api.core.interfaces.INetHandler;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.io.File;
import java.util.List;

/**
 * 基于XUtils实现的网络请求处理类
 */
@Deprecated
public class XUtilsNetHandler implements INetHandler{

    /**
     * Volatile so that the unlocked null check in getInstance never sees a half-built instance.
     */
    private static volatile XUtilsNetHandler sXUtilsNetHandler;

    private HttpUtils mHttpUtil = new HttpUtils();

    /**
     * Cache expiry 0 for both current and default keeps responses from being served from the
     * xUtils cache, and the pool allows up to 15 concurrent requests with a timeout of 7000.
     */
    private XUtilsNetHandler() {
        mHttpUtil.configCurrentHttpCacheExpiry(0);
        mHttpUtil.configDefaultHttpCacheExpiry(0);
        mHttpUtil.configRequestThreadPoolSize(15);
        mHttpUtil.configTimeout(7000);
    }

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, the second
     * keeps two threads that both saw null from building two instances.
     */
    public static XUtilsNetHandler getInstance() {
        if(sXUtilsNetHandler == null) {
            synchronized (XUtilsNetHandler.class) {
                if(sXUtilsNetHandler == null) {
                    sXUtilsNetHandler = new XUtilsNetHandler();
                }
            }
        }
        return sXUtilsNetHandler;
    }

    /**
     * Returns the shared client itself, so any configuration changed through it applies to every
     * later request sent by this handler.
     */
    public HttpUtils getCore() {
        return mHttpUtil;
    }

    @Override
    public ICancel sendRequest(final Request request) {
        final RequestCallBack<String> callBack = new RequestCallBack<String>() {

            @Override
            public void onStart() {
                CreateUtils.trace(this, "onStart:"+request.getUrl());
                if(request.getRequestCallback() != null) {
                    request.getRequestCallback().tryStart();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if(request.getRequestCallback() != null) {
                    // xUtils reports (total, current) but tryProcess takes (current, total), hence
                    // the swapped order.
                    request.getRequestCallback().tryProcess(current, total);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Response response = new Response();
                // Only the HTTP status code and the raw body string are carried over into the app
                // Response.
                response.status = responseInfo.statusCode;
                response.result = responseInfo.result;
                CreateUtils.trace(this, "onSuccess:"+request.getUrl()+"\nresult:"+responseInfo.result);
                if(request.getRequestCallback() != null) {
                    request.getRequestCallback().trySuccess(response);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                CreateUtils.trace(this, "onFail:"+request.getUrl()+"\nerror:"+error.toString());
                if(request.getRequestCallback() != null) {
                    request.getRequestCallback().tryFail(error, msg);
                }
            }

            // Left empty, so a request canceled through XUtilsCancel gets no success, failure or
            // cancel notice.
            @Override
            public void onCancelled() {
            }
        };
        // Starts the request and returns at once; the callback above receives the result later.
        HttpHandler<String> handler = mHttpUtil.send(getMethod(request), request.getUrl(), getRequestParams(request), callBack);
        return new XUtilsCancel(handler);
    }

    /**
     * Unknown codes fall back to GET, so a method code of 3 sends a GET request.
     */
    private HttpRequest.HttpMethod getMethod(Request request){
        // 0: GET, 1: POST, 2: DELETE
        switch (request.getMethod()) {
            case 0:
                return HttpRequest.HttpMethod.GET;
            case 1:
                return HttpRequest.HttpMethod.POST;
            case 2:
                return HttpRequest.HttpMethod.DELETE;
        }
        return HttpRequest.HttpMethod.GET;
    }

    private RequestParams getRequestParams(Request request) {
        RequestParams params = new RequestParams();

        //设置应用自定义head
        if (request.getHead() != null) {
            Head head = request.getHead();
            for (String headKey : head.getAllHeadKey()) {
                List<String> hs = head.getHeads(headKey);
                // Each value of a repeated header key is added on its own, so a key with two
                // values produces two headers; keys with null or empty lists add nothing.
                if (hs != null && hs.size() > 0) {
                    for (String h : hs) {
                        params.addHeader(headKey, h);
                    }
                }
            }
        }

        //设置应用body字符串参数
        if (request.getBodyStrParams() != null) {
            for (String pKey : request.getBodyStrParams().keySet()) {
                // String fields and file fields go into the same body, so a key present in both
                // maps is added twice.
                params.addBodyParameter(pKey, request.getBodyStrParams().get(pKey));
            }
        }

        //设置应用body文件参数
        if (request.getFileParams() != null) {
            for (String pKey : request.getFileParams().keySet()) {
                params.addBodyParameter(pKey, request.getFileParams().get(pKey));
            }
        }

        return params;
    }
}
