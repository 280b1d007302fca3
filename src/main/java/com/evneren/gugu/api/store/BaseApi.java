/*
 * Shared base for the request classes below. isSuccess checks the status of a JSON reply and pulls
 * out its data object. The error hooks stop the progress dialog and log through CreateUtils.trace,
 * and the parse-error hook also records an ErrorEvent with TPUtil.
 */
package com.evneren.gugu.api.store;

import android.app.Activity;
import android.content.Context;

import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.TPUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApi extends API {
    public BaseApi(Context ctx) {
        super(ctx);
    }

    /**
     * 返回 网络请求成功。
     */
    @Deprecated
    protected String isSuccess(String result) {
        String data = null;
        try {
            JSONObject json = new JSONObject(result);
            String status = json.optString("status");
            // optString gives an empty string when status is missing, so a reply without a status
            // takes the error branch instead of throwing.
            if (status.equals(STATUS_OK)) {
                // A status-OK reply whose data is absent or is not an object yields "", not null,
                // so callers see success with empty data.
                data = json.optJSONObject("data") != null ? json.optJSONObject("data").toString() : "";
            } else {
                showServiceError(json.optJSONObject("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showDataParseError();
        }
        // null means the status was not OK or the text could not be parsed.
        return data;
    }

    /**
     * 服务器错误提示信息。
     */
    @Deprecated
    protected void showServiceError(JSONObject errorMessage) {

    }

    /**
     * 数据解析错误提示。
     */
    @Deprecated
    protected void showDataParseError() {
        // _ctx must be an Activity here, or the cast throws ClassCastException.
        TPUtil.stopProgressDialog((Activity) _ctx);
        CreateUtils.trace(this, "showDataParseError", TPUtil.parseResString(_ctx, R.string.data_parce_error));
        HashMap<String, String> hmKV = new HashMap<String, String>();
        hmKV.put("message", _ctx.getString(R.string.data_parce_error));
        TPUtil.trackEvent("ErrorEvent", hmKV, _ctx);
    }

    /**
     * 网络错误提示。
     */
    @Deprecated
    protected void showNetWorError() {
        TPUtil.stopProgressDialog((Activity) _ctx);
        CreateUtils.trace(this, "showNetWorError", TPUtil.parseResString(_ctx, R.string.net_work_error));
    }
}
