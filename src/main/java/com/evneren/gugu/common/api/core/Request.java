/*
 * Describes one API call and sends it. Setters collect the url, the method, headers, url params
 * and string or file body params. sendRequest then rebuilds the url from sourceUrl plus the url
 * params, and stamps the fixed headers and an MAuthorization signature. It then passes the request
 * to NetClient, and the outcome goes to the AbsRequestCallback. Params must be added before
 * sending, because each send rebuilds the url and the signature from the current maps. rx wraps
 * the same flow in an Observable that sends on subscribe and cancels on dispose.
 */
package com.evneren.gugu.common.api.core;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.interfaces.ICancel;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ChannelUtil;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.remote.secure.SecureUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求封装
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Request {
    // Only GET and POST get a signature header in preSend; the default method is POST.
    public static final int HTTP_METHOD_GET = 0;
    public static final int HTTP_METHOD_POST = 1;
    public static final int HTTP_METHOD_DELETE = 2;

    private int method = HTTP_METHOD_POST;
    // url is the sent form with params appended, while sourceUrl stays the base, so
    // parseParamWithUrl can rebuild from it on every send without doubling params.
    private String url;
    private String sourceUrl;
    private Head mHead = new Head();
    private HashMap<String, String> mUrlParams = new HashMap<>();
    private HashMap<String, String> mBodyStrParams = new HashMap<>();
    // Created lazily, so getFileParams returns null until the first file param is added.
    private HashMap<String, File> mFileParams;
    private AbsRequestCallback requestCallback;
    // The handle returned by NetClient; it stays null until a send gets past preSend.
    private ICancel mCancel;

    public static Request build(String url) {
        return new Request().setUrl(url);
    }

    protected Request() {

    }

    public static String constructApi(String m) {
        return Config.getUrlMain() + m;
    }

    // For example, m="a", c="b", a="c" gives the main url followed by "?m=a&c=b&a=c".
    public static String constructApi(String m, String c, String a) {
        return Config.getUrlMain() + "?m=" + m + "&c=" + c + "&a=" + a;
    }

    // url must not be null. A value without "://" is treated as a path under the main url. Both
    // fields are reset, so any params merged by an earlier send are dropped.
    public Request setUrl(String url) {
        if (!url.contains("://")) {
            url = constructApi(url);
        }
        this.url = url;
        this.sourceUrl = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public Request setMethod(int method) {
        this.method = method;
        return this;
    }

    public int getMethod() {
        return method;
    }

    public Head getHead() {
        return mHead;
    }

    public Request addHead(String key, String value) {
        // A null value is logged through tracerr and dropped instead of stored; the url and body
        // param setters below do the same.
        if (value == null) CreateUtils.tracerr(this, "illegal null head:" + key);
        else mHead.addHead(key, value);
        return this;
    }

    public Request addUrlParams(String key, String value) {
        if (value == null) CreateUtils.tracerr(this, "illegal null url param:" + key);
        else mUrlParams.put(key, value);
        return this;
    }

    public Request addUrlParams(Object object) {
        return addUrlParams(JSONHelper.toJsonTree(object));
    }

    // Flattens one JSON level into string params. Strings keep their raw text, other primitives
    // use toString (3 becomes "3", true becomes "true"), nested objects and arrays become JSON
    // text, and JSON null becomes "". Input that is not an object adds nothing.
    public Request addUrlParams(JsonElement jsonElement) {
        if (jsonElement.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : jsonElement.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    if (e.getValue().getAsJsonPrimitive().isString()) {
                        addUrlParams(e.getKey(), e.getValue().getAsString());
                    } else {
                        addUrlParams(e.getKey(), e.getValue().toString());
                    }
                } else if (e.getValue().isJsonObject() || e.getValue().isJsonArray()) {
                    addUrlParams(e.getKey(), JSONHelper.toJson(e.getValue()));
                } else if (e.getValue().isJsonNull()) {
                    addUrlParams(e.getKey(), "");
                }
            }
        }
        return this;
    }

    public Request removeUrlParams(String key) {
        mUrlParams.remove(key);
        return this;
    }

    public Request addBodyParams(String key, String value) {
        if (value == null) CreateUtils.tracerr(this, "illegal null body param:" + key);
        else mBodyStrParams.put(key, value);
        return this;
    }

    public Request removeBodyParams(String key) {
        mBodyStrParams.remove(key);
        return this;
    }

    public Request addBodyParams(String key, File value) {
        if (mFileParams == null) mFileParams = new HashMap<>();
        if (value == null) CreateUtils.tracerr(this, "illegal null body param:" + key);
        else mFileParams.put(key, value);
        return this;
    }

    public Request addBodyParams(Object object) {
        return addBodyParams(JSONHelper.toJsonTree(object));
    }

    // Same flattening as addUrlParams(JsonElement), but into the string body map.
    public Request addBodyParams(JsonElement jsonElement) {
        if (jsonElement.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : jsonElement.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    if (e.getValue().getAsJsonPrimitive().isString()) {
                        addBodyParams(e.getKey(), e.getValue().getAsString());
                    } else {
                        addBodyParams(e.getKey(), e.getValue().toString());
                    }
                } else if (e.getValue().isJsonObject() || e.getValue().isJsonArray()) {
                    addBodyParams(e.getKey(), JSONHelper.toJson(e.getValue()));
                } else if (e.getValue().isJsonNull()) {
                    addBodyParams(e.getKey(), "");
                }
            }
        }
        return this;
    }

    // Returns the field itself, so changes made through it alter what the next send uses.
    public Map<String, String> getUrlParams() {
        return mUrlParams;
    }

    public Map<String, String> getBodyStrParams() {
        return mBodyStrParams;
    }

    public Map<String, File> getFileParams() {
        return mFileParams;
    }

    public Request setRequestCallback(AbsRequestCallback requestCallback) {
        this.requestCallback = requestCallback;
        return this;
    }

    public AbsRequestCallback getRequestCallback() {
        return requestCallback;
    }

    public Request sendRequest(AbsRequestCallback requestCallback) {
        setRequestCallback(requestCallback);
        return sendRequest();
    }

    // If preSend fails, the callback gets tryFail and NetClient is never called, so mCancel stays
    // as it was.
    public Request sendRequest() {
        Exception exception = preSend();
        if (exception != null) {
            if (requestCallback != null) {
                requestCallback.tryFail(exception, exception.getMessage());
            }
        } else {
            CreateUtils.trace(this, "call api:" + getUrl());
            mCancel = NetClient.getInstance().sendRequest(this);
        }
        return this;
    }

    // False before a successful send, since mCancel is null until then.
    public boolean isCanceled() {
        return mCancel != null && mCancel.isCanceled();
    }

    // Cancels the transport handle, then tells the callback. Clearing the field means a second
    // cancel() does not call tryCancel again.
    public Request cancel() {
        if (mCancel != null) {
            mCancel.cancel();
        }
        if (requestCallback != null) {
            requestCallback.tryCancel();
            requestCallback = null;
        }
        return this;
    }

    // Returns null when the request is ready; the only failure is an empty url.
    private Exception preSend() {
        if (TextUtils.isEmpty(url)) {
            Exception exception = new Exception("url cannot be null");
            requestCallback.tryFail(exception, exception.getMessage());
            return exception;
        }

        parseParamWithUrl();

        // replaceOrAddHead keeps repeated sends from stacking duplicate headers.
        mHead.replaceOrAddHead("versioncode", "android_4.8.7");
        mHead.replaceOrAddHead("subcode", String.valueOf(0));
        mHead.replaceOrAddHead("channel", ChannelUtil.getCurrentChannel());

        // GET signs the url alone, POST the url plus the string body params as JSON; file params
        // are not signed. Other method values leave MAuthorization as it was. The url is signed
        // with its param values as given, not encoded.
        switch (method) {
            case HTTP_METHOD_GET:
                mHead.replaceOrAddHead("MAuthorization", createMAuth(Uri.decode(url), null));
                break;
            case HTTP_METHOD_POST:
                mHead.replaceOrAddHead("MAuthorization", createMAuth(Uri.decode(url), getJsonData(mBodyStrParams)));
                break;
        }
        return null;
    }

    public String parseParamWithUrl() {
        StringBuilder stringBuilder = new StringBuilder(sourceUrl);
        boolean isFirstParam = true;
        for (String key : mUrlParams.keySet()) {
            if (isFirstParam) {
                if (!sourceUrl.contains("?")) {
                    stringBuilder.append("?");
                } else if (!sourceUrl.endsWith("?") && !sourceUrl.endsWith("&")) {
                    stringBuilder.append("&");
                }
                stringBuilder.append(key).append("=").append(Uri.encode(mUrlParams.get(key)));
                isFirstParam = false;
            } else {
                stringBuilder.append("&").append(key).append("=").append(Uri.encode(mUrlParams.get(key)));
            }
        }
        return this.url = stringBuilder.toString();
    }

    private String createMAuth(String url, JsonObject jsonObject) {
        // Three colon-separated parts: a constant prefix, the current user token, and SecureUtil's
        // signature over the url and the JSON body (null for GET).
        String mAuth = "YOUR_COMMON_TOKEN" + ":" + SettingsManagement.getUserToken() + ":" + SecureUtil.getSignature(url, jsonObject);
        CreateUtils.trace(this, "createMAuth()");
        return mAuth;
    }

    // Copies each pair into the object as a string property; this is the body that POST signs.
    protected JsonObject getJsonData(Map<String, String> params) {
        JsonObject jsonObject = new JsonObject();
        for (Map.Entry<String, String> param : params.entrySet()) {
            jsonObject.addProperty(param.getKey(), param.getValue());
        }
        return jsonObject;
    }

    public Observable<ApiResult> rx() {
        return rx(true, true);
    }

    // Each subscription sends with a fresh RequestCallback that forwards both flags, emits one
    // ApiResult and then completes. An exception thrown downstream from onNext is routed to onFail
    // and so becomes onError. Disposing calls cancel(), and subscribeOn(io) makes the send start
    // on an io thread. rx() passes true for both flags.
    public Observable<ApiResult> rx(final boolean isHandleErrorCode, final boolean isGlobalHandleUnknownErrorCode) {
        return Observable.create(new ObservableOnSubscribe<ApiResult>() {
            @Override
            public void subscribe(final ObservableEmitter<ApiResult> emitter) {
                sendRequest(new RequestCallback() {
                    @Override
                    protected boolean isHandleErrorCode() {
                        return isHandleErrorCode;
                    }

                    @Override
                    protected boolean isGlobalHandleUnknownErrorCode() {
                        return isGlobalHandleUnknownErrorCode;
                    }

                    @Override
                    protected void onSuccess(final ApiResult apiResult) {
                        // Skips emitting once the subscriber has disposed, for example after
                        // cancel.
                        if (emitter.isDisposed()) {
                            return;
                        }
                        try {
                            emitter.onNext(apiResult);
                            emitter.onComplete();
                        } catch (Exception e) {
                            onFail(e, null);
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String errorMsg) {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        emitter.onError(e);
                    }
                });
            }
        }).doOnDispose(new Action() {
            @Override
            public void run() {
                cancel();
            }
        }).subscribeOn(Schedulers.io());
    }
}
