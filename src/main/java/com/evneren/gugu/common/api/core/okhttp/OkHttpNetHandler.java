/*
 * Sends the app's Request objects over one shared OkHttp client. sendRequest turns a Request into
 * an OkHttp request through parseToOkRequest, signals the request's callback to start, enqueues
 * the call, and returns a cancel handle wrapping that call. Results arrive on OkHttp threads and
 * are posted to the main thread before the callback sees them. Once the call is canceled, the
 * callback gets neither success nor failure. One instance is created lazily and shared by every
 * caller of getInstance.
 */
package com.evneren.gugu.common.api.core.okhttp;

import com.evneren.gugu.common.api.core.Head;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.interfaces.ICancel;
import com.evneren.gugu.common.api.core.interfaces.INetHandler;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class OkHttpNetHandler implements INetHandler {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully built handler to other
     * threads.
     */
    private static volatile OkHttpNetHandler sHandler;
    private OkHttpClient okHttpClient;

    public static OkHttpNetHandler getInstance() {
        if (sHandler == null) {
            synchronized (OkHttpNetHandler.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each creating a handler.
                if (sHandler == null) {
                    sHandler = new OkHttpNetHandler();
                }
            }
        }
        return sHandler;
    }


    protected OkHttpNetHandler() {
        // The connect timeout is HTTP_TIMEOUT, 7000 ms, while read and write timeouts keep
        // OkHttp's defaults. The pool keeps up to 15 idle connections, each alive for at most 5
        // minutes.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(INetHandler.HTTP_TIMEOUT, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(15, 5, TimeUnit.MINUTES))
                .build();
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    @Override
    public ICancel sendRequest(final Request request) {
        final Call call = okHttpClient.newCall(parseToOkRequest(request));
        if (request.getRequestCallback() != null) {
            // tryStart runs on the caller's thread before enqueue, so start is signalled before
            // any result can arrive.
            request.getRequestCallback().tryStart();
        }
        call.enqueue(new Callback() {

            @Override
            public void onFailure(final Call okCall, final IOException e) {
                // OkHttp calls this on a worker thread, so the callback is moved to the main
                // thread here.
                GuGuContextUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CreateUtils.trace(this,"onFail:" + request.getUrl() + "\n" + "error:" + e.toString());
                        // A canceled call also ends up here with an IOException; the isCanceled
                        // check keeps that from reaching tryFail.
                        if (request.getRequestCallback() != null && !okCall.isCanceled()) {
                            request.getRequestCallback().tryFail(e, e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call okCall, okhttp3.Response response) throws IOException {
                final com.evneren.gugu.common.api.core.Response apiResponse = new com.evneren.gugu.common.api.core.Response();
                // The status code is stored but not checked: any HTTP response, including 404 or
                // 500, goes to trySuccess with its body.
                apiResponse.status = response.code();
                try {
                    // The body is read on the worker thread. A read error is treated as a network
                    // failure through onFailure, which itself posts to the main thread.
                    apiResponse.result = response.body().string();
                } catch (final IOException e) {
                    onFailure(okCall, e);
                    return;
                }
                GuGuContextUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CreateUtils.trace(this,"onSuccess:" + request.getUrl() + "\n" + "result:" + apiResponse.result);
                        if (request.getRequestCallback() != null && !okCall.isCanceled()) {
                            request.getRequestCallback().trySuccess(apiResponse);
                        }
                    }
                });
            }
        });
        // The returned handle cancels the same Call whose isCanceled flag gates both callbacks
        // above.
        return new OkHttpCancel(call);
    }

    private okhttp3.Request parseToOkRequest(Request request) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(request.getUrl());
        if (request.getHead() != null) {
            Head head = request.getHead();
            // A key with a single value is set with header, replacing any earlier value. A key
            // with several values gets one addHeader line per value, so two values give two header
            // lines. Keys whose list is null or empty are dropped.
            Iterator<String> iterator = head.getAllHeadKey().iterator();
            while (iterator.hasNext()) {
                String headKey = iterator.next();
                List<String> headValues = head.getHeads(headKey);
                if (headValues != null && headValues.size() > 0) {
                    if (headValues.size() == 1) {
                        builder.header(headKey, headValues.get(0));
                    } else {
                        Iterator<String> headValuesIterator = headValues.iterator();
                        while (headValuesIterator.hasNext()) {
                            String headName = headValuesIterator.next();
                            builder.addHeader(headKey, headName);
                        }
                    }
                }
            }
        }

        okhttp3.RequestBody postRequestBody = null;
        // Any non-null file map, even one whose files all fail the checks, switches the body to
        // multipart/form-data. String params then go in as form-data parts next to the files.
        if (request.getFileParams() != null) {
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            Iterator<String> iterator = request.getFileParams().keySet().iterator();
            while (iterator.hasNext()) {
                String fileFormName = iterator.next();
                File file = request.getFileParams().get(fileFormName);
                if (file != null && file.isFile() && file.exists()) {
                    bodyBuilder.addFormDataPart(fileFormName, file.getName(), RequestBody.create(MediaType.parse("*/*"), file));
                }
            }
            if (request.getBodyStrParams() != null) {
                Iterator<String> bodyIterator = request.getBodyStrParams().keySet().iterator();
                while (bodyIterator.hasNext()) {
                    String key = bodyIterator.next();
                    bodyBuilder.addFormDataPart(key, request.getBodyStrParams().get(key));
                }
            }
            postRequestBody = bodyBuilder.build();
        } else {
            // Without file params, string params become a URL-encoded form. With neither map,
            // postRequestBody stays null.
            if (request.getBodyStrParams() != null) {
                okhttp3.FormBody.Builder bodyBuilder = new okhttp3.FormBody.Builder();
                Iterator<String> iterator = request.getBodyStrParams().keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    bodyBuilder.add(key, request.getBodyStrParams().get(key));
                }
                postRequestBody = bodyBuilder.build();
            }
        }
        // 1 为 POST，2 为 DELETE，其余按 GET 处理
        switch (request.getMethod()) {
            case 1:
                builder.post(postRequestBody);
                break;
            case 2:
                // DELETE sends the form or multipart body when one was built, and otherwise goes
                // out with OkHttp's empty body.
                if (postRequestBody != null) {
                    builder.delete(postRequestBody);
                } else {
                    builder.delete();
                }
                break;
        }
        return builder.build();
    }
}
