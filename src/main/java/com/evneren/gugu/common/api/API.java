/*
 * Base for HTTP API classes: it signs and sends requests and decodes the back end's JSON envelope.
 * _callApi adds an MAuthorization header built by _createMAuth plus version and channel headers,
 * then hands the request to the shared xUtils core, which reports back through the given callback.
 * Responses are read by parseData, which returns the envelope's data when the status is OK.
 * Otherwise parseError maps error codes to messages and records them through _failed.
 * getRequestParam and getJsonData turn one string map into transport parameters and into the JSON
 * that is signed.
 */
package com.evneren.gugu.common.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.xutils.XUtilsNetHandler;
import com.evneren.gugu.common.json2model.JMErrorData;
import com.evneren.gugu.common.model.Message;
import com.evneren.gugu.common.utils.ChannelUtil;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.remote.secure.SecureUtil;
import com.evneren.gugu.modules.config.Config;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.lib.data.DataLayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class API {

    /**
     * Used to look up message strings in parseError and as the context for event tracking in
     * _failed.
     */
    protected final Context _ctx;
    public static final String STATUS_OK = Constants.STATUS_OK;
    public static String HTTP_STATUS_OK = "ok";
    public static String HTTP_STATUS_ERROR371 = "error_371";

    public API(Context context) {
        _ctx = context;
    }

    /** The address of a back-end action, such as "?m=Api&c=Comic&a=comment_list". */
    public static String constructApi(String action) {
        return Config.getUrlMain() + action;
    }

    /**
     * Returns null when the body is not JSON, its top level is not an object, the status field is
     * missing or not OK, or parsing throws. On an OK status, a missing data field becomes an empty
     * object and a primitive is wrapped; arrays and objects pass through unchanged.
     */
    protected JsonElement parseData(ResponseInfo<String> resp, Boolean loading) {
        JsonParser parser = new JsonParser();
        JsonElement data = null;
        try {
            JsonElement el = parser.parse(resp.result);
            if (el != null) {
                JsonObject job = el.getAsJsonObject();
                JsonElement status = job.get("status");
                if (status != null) {
                    if (status.getAsString().equals(Constants.STATUS_OK)){
                        data = job.get("data");

                        if (data == null) {
                            data = new JsonObject();
                        } else if(data.isJsonPrimitive()){
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.add("result",data);
                            data = jsonObject;
                        }
                    }
                }
            }
        } catch (Exception e) {
            CreateUtils.trace(this, "parseData() exception.");
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Parses the whole body as JMErrorData and returns it whether or not a message was reported;
     * when the conversion yields null, no handling runs.
     */
    public JMErrorData parseError(ResponseInfo<String> resp, Boolean loading) {
        JMErrorData data = JSONHelper.fromJson(resp.result, JMErrorData.class);
        if(data != null){
            final Message message = data.getMessage();
            final com.evneren.gugu.common.model.Error error = data.getData();
            CreateUtils.tracerr(this, " error: " + (error != null ? error.getError_code() : null) + ", " + message.getMessage());

            if(error != null){
                final String code = error.getError_code();
                // The global handler goes first: if it returns true, the code counts as handled
                // and none of the local mappings below run.
                if (DataLayer.getGlobalErrorCodeHandler() != null) {
                    if (DataLayer.getGlobalErrorCodeHandler().onGlobalErrorCodeHandle(code, message.getMessage())) {
                        return data;
                    }
                }
                // Codes are matched with contains rather than equality, so the first branch whose
                // substring appears wins. Most branches report a resource string; error_000 and
                // the fallback pass the server's own message, and only error_375 is reported with
                // showToast true.
                if(code != null  && code.contains("error_888")){
                    _failed(_ctx.getString(R.string.relogin), false);
                }else if(code != null  && code.contains("error_000")){
                    _failed(message.getMessage(), false);
                }else if(code != null  && code.contains("error_371")){
                    _failed(_ctx.getString(R.string.bind_success), false);
                }else if(code != null  && code.contains("error_375")){
                    _failed(_ctx.getString(R.string.renickname), true);
                }else if(code != null  && code.contains("error_777")){
                    _failed(_ctx.getString(R.string.api_failure), false);
                }else  if(code != null  && code.contains("error_303")){
                    _failed(_ctx.getString(R.string.error303), false);
                }else  if(code != null  && code.contains("error_306")){
                    _failed(_ctx.getString(R.string.error306), false);
                }else if(code != null  && code.contains("error_376")){
                    _failed(_ctx.getString(R.string.error376), false);
                }else{
                    _failed(message.getMessage(), false);
                }
            }
        }

        return data;
    }

    public JMErrorData parseError(ResponseInfo<String> resp) {
        return parseError(resp, false);
    }

    public String _createMAuth(String path, JsonObject data){

        // The signature covers the path and, for other methods, the JSON body; GET passes null
        // data because its parameters are already inside the signed path.
        String signature = SecureUtil.getSignature(path, data);
        // Colon-joined triple of a fixed key, the current user token and the signature.
        String mAuth = "YOUR_APP_KEY" + ":" +
                SettingsManagement.getUserToken() + ":" + signature;
        CreateUtils.trace(this, "createMAuth()");
        return mAuth;
    }
    public HttpHandler _callApi(HttpRequest.HttpMethod method, RequestParams param,
                                String path, JsonObject jsonData,
                                RequestCallBack<String> callback) {

        Log.d("API", "_callApi() " + path + ", jsonData: " + jsonData);
        if (method == HttpRequest.HttpMethod.GET) {
            // Example: jsonData {"page":"2","uid":null} gives "&page=2", because JSON-null values
            // are skipped. This string is only signed; the query actually sent comes from param.
            String pathParameter = "";
            if (jsonData != null) {
                Set<Map.Entry<String, JsonElement>> entrys = jsonData.entrySet();
                for (Map.Entry<String, JsonElement> entry : entrys) {
                    if (!(entry.getValue()).isJsonNull()) {
                        pathParameter = pathParameter + "&" +
                                entry.getKey() + "=" + entry.getValue().getAsString();
                    }
                }
            }
            // GET parameters are signed together with the path
            param.addHeader("MAuthorization", _createMAuth(path + pathParameter, null));
        } else {
            param.addHeader("MAuthorization", _createMAuth(path, jsonData));//jsonData是post请求的jsonObject也需要加入签名
        }
        param.addHeader("versioncode", "android_4.8.7");
        param.addHeader("subcode", String.valueOf(0));
        param.addHeader("channel", ChannelUtil.getCurrentChannel());

        // Returns the xUtils handle for the in-flight request; the response arrives through
        // callback.
        return XUtilsNetHandler.getInstance().getCore().send(method, path, param, callback);
    }

    /**
     * Tracks an API error event.
     *
     * @param status
     * @param showToast
     */
    protected void _failed(String status, Boolean showToast) {
        // Records status under the key "message" as an API_ERROR_EVENT through TPUtil, using _ctx.
        CreateUtils.trace(this, "_failed() " + status, status);
        HashMap<String, String> param = new HashMap<>();
        param.put("message",status);
        TPUtil.trackEvent("API_ERROR_EVENT",param, _ctx);
    }

    protected RequestParams getRequestParam(Map<?, ?> map, HttpRequest.HttpMethod method) {
        RequestParams param = new RequestParams();

        // Keys and values are cast to String, so a map holding other types throws
        // ClassCastException; GET entries go to the query string and all others to the body.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (method == HttpRequest.HttpMethod.GET) {
                param.addQueryStringParameter((String) entry.getKey(), (String) entry.getValue());
            } else {
                param.addBodyParameter((String) entry.getKey(), (String) entry.getValue());
            }
        }

        return param;
    }

    protected JsonObject getJsonData(Map<?, ?> map) {
        JsonObject jobj = new JsonObject();
        // Uses the same String casts, producing a flat object of string properties, which is the
        // form _callApi signs for non-GET requests.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            jobj.addProperty((String) entry.getKey(), (String) entry.getValue());
        }

        return jobj;
    }

    public void destroy() {
        clear();
    }

    /**
     * Empty hook; destroy delegates here, so subclasses can override clear to release their own
     * resources.
     */
    public void clear() {

    }

    protected void pageAdd(Map<String, String> map) {
        // Example: page "1" becomes "2"; a missing or non-numeric page throws
        // NumberFormatException.
        int page = Integer.parseInt(map.get("page")) + 1;
        map.put("page", page + "");
    }
}
