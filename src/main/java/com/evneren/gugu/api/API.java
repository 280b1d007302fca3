package com.evneren.gugu.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ChannelUtil;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.remote.secure.SecureUtil;
import com.evneren.gugu.json2model.JMErrorData;
import com.evneren.gugu.json2model.JMUserData;
import com.evneren.gugu.model.message;
import com.evneren.gugu.modules.config.Config;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.string.StringUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Base of the old xUtils request classes. A subclass names its action ("?m=Api&c=...&a=..."),
 * constructApi puts it behind the main server address, _callApi signs and sends it, and
 * parseData/parseError unwrap the server's {status, message, data} answer.
 */
public class API {

    protected final Context _ctx;

    public static final String STATUS_OK = "ok";
    public static String HTTP_STATUS_OK = "ok";
    public static String HTTP_STATUS_ERROR371 = "error_371";

    /** Main server address; null until the start screen's config names one, then Config's is used. */
    public static String URL_MAIN = null;
    /** Media server address; null until the start screen's config names one. */
    public static String QINIU_SERVER_URL = null;
    /** The config file the start screen reads its server addresses from. */
    public static String UAT_CONFIG_URL = Config.getUrlMain() + "config.json";
    /** Where the help and terms pages live. */
    public static String OFFICIAL_URL = Config.getOfficialPage();
    /** Appended to a title image address for the shared thumbnail. */
    public static String QINIU_TITLE_MIX_SUFFIX = "?imageView2/1/w/200/h/200";
    /** Appended to a banner address for the shared thumbnail. */
    public static String QINIU_URL_SUFFIX = "?imageView2/1/w/200/h/200";

    private static HttpUtils sHttpUtils;

    protected final Gson mGson = new Gson();

    public API(Context context) {
        _ctx = context;
    }

    /** The action query behind the main server address, e.g. main + "?m=Api&c=App&a=sync". */
    public static String constructApi(String action) {
        return (URL_MAIN != null ? URL_MAIN : Config.getUrlMain()) + action;
    }

    public static String getQiniuServerURL() {
        return QINIU_SERVER_URL != null ? QINIU_SERVER_URL : Config.getQiniuServerUrl();
    }

    private static synchronized HttpUtils getHttpUtils() {
        if (sHttpUtils == null) {
            sHttpUtils = new HttpUtils();
            sHttpUtils.configCurrentHttpCacheExpiry(0);
            sHttpUtils.configDefaultHttpCacheExpiry(0);
            sHttpUtils.configTimeout(7000);
        }
        return sHttpUtils;
    }

    /**
     * The data of an "ok" answer: an empty object when it has none, {"result": x} when it is a
     * plain value. Null when the status is not "ok" or the body does not parse.
     */
    protected JsonElement parseData(ResponseInfo<String> resp, Boolean loading) {
        JsonElement data = null;
        try {
            JsonElement el = new JsonParser().parse(resp.result);
            if (el != null && el.isJsonObject()) {
                JsonObject job = el.getAsJsonObject();
                JsonElement status = job.get("status");
                if (status != null && STATUS_OK.equals(status.getAsString())) {
                    data = job.get("data");
                    if (data == null || data.isJsonNull()) {
                        data = new JsonObject();
                    } else if (data.isJsonPrimitive()) {
                        JsonObject wrapped = new JsonObject();
                        wrapped.add("result", data);
                        data = wrapped;
                    }
                }
            }
        } catch (Exception e) {
            CreateUtils.trace(this, "parseData() exception " + e);
        }
        return data;
    }

    /** Parses an error answer, reports its message and hands it back (null when it does not parse). */
    public JMErrorData parseError(ResponseInfo<String> resp, Boolean loading) {
        JMErrorData data = null;
        try {
            data = JSONHelper.getObject(resp.result, JMErrorData.class);
        } catch (Exception e) {
            CreateUtils.trace(this, "parseError() exception " + e);
        }
        if (data != null) {
            message msg = data.getMessage();
            String text = msg != null ? msg.getMessage() : null;
            CreateUtils.trace(this, "parseError() " + data.getStatus() + ", " + text);
            if (text != null) {
                _failed(text, loading);
            } else {
                _failed(_ctx.getString(R.string.api_failure), loading);
            }
        }
        return data;
    }

    public JMErrorData parseError(ResponseInfo<String> resp) {
        return parseError(resp, false);
    }

    /** The signature header: key, user token and the signature of the path (and body). */
    public String _createMAuth(String path, JsonObject data) {
        String signature = SecureUtil.getSignature(path, data);
        return "YOUR_APP_KEY" + ":" + SettingsManagement.getUserToken() + ":" + signature;
    }

    public HttpHandler _callApi(HttpRequest.HttpMethod method, RequestParams param, String path,
                                JsonObject jsonData, RequestCallBack<String> callback) {
        Log.d("API", "_callApi() " + path + ", jsonData: " + jsonData);
        if (method == HttpRequest.HttpMethod.GET) {
            String pathParameter = "";
            if (jsonData != null) {
                Set<Map.Entry<String, JsonElement>> entries = jsonData.entrySet();
                for (Map.Entry<String, JsonElement> entry : entries) {
                    if (!entry.getValue().isJsonNull()) {
                        pathParameter = pathParameter + "&" + entry.getKey() + "=" + entry.getValue().getAsString();
                    }
                }
            }
            param.addHeader("MAuthorization", _createMAuth(path + pathParameter, null));
        } else {
            param.addHeader("MAuthorization", _createMAuth(path, jsonData));
        }
        param.addHeader("versioncode", "android_4.8.7");
        param.addHeader("subcode", String.valueOf(0));
        param.addHeader("channel", ChannelUtil.getCurrentChannel());
        return getHttpUtils().send(method, path, param, callback);
    }

    /** Whether a profile answer is usable: status "ok" and a user in it. */
    protected boolean validateUserData(JMUserData data) {
        return data != null && HTTP_STATUS_OK.equals(data.getStatus()) && data.getData() != null;
    }

    /** The language code the server expects for a locale. */
    protected String getLanguage(Locale locale) {
        return StringUtil.getLanguage(locale);
    }

    /** Sends a request that carries no JSON body to sign. */
    public HttpHandler _callApi(HttpRequest.HttpMethod method, RequestParams param, String path,
                                RequestCallBack<String> callback) {
        return _callApi(method, param != null ? param : new RequestParams(), path, null, callback);
    }

    protected void _failed(String status) {
        _failed(status, false);
    }

    /** Reports a failed call to the event tracker. */
    protected void _failed(String status, Boolean showToast) {
        CreateUtils.trace(this, "_failed() " + status);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("message", status);
        TPUtil.trackEvent("API_ERROR_EVENT", param, _ctx);
    }

    /** GET puts the entries in the query string, every other method in the body. */
    protected RequestParams getRequestParam(Map<String, String> map, HttpRequest.HttpMethod method) {
        RequestParams param = new RequestParams();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (method == HttpRequest.HttpMethod.GET) {
                param.addQueryStringParameter(entry.getKey(), entry.getValue());
            } else {
                param.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        return param;
    }

    /** The same entries as a JSON object of strings, for the signature. */
    protected JsonObject getJsonData(Map<String, String> map) {
        JsonObject jobj = new JsonObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            jobj.addProperty(entry.getKey(), entry.getValue());
        }
        return jobj;
    }

    public void destroy() {
        clear();
    }

    public void clear() {
    }

    /** Moves the "page" entry on by one. */
    protected void pageAdd(Map<String, String> map) {
        int page = Integer.parseInt(map.get("page")) + 1;
        map.put("page", page + "");
    }
}
