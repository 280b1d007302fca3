/*
 * Sends a phone number to the check-phone action with a GET and hands the returned CheckPhone
 * model to a callback. checkPhone adds the number as a query parameter and as a JSON property,
 * calls the inherited _callApi and returns the handler. A transport error maps to
 * onCheckPhoneNetworkError. An HTTP_STATUS_OK response yields onCheckPhoneSuccess, and any other
 * parsed result is passed to the inherited parseError.
 */
package com.evneren.gugu.api.phone;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMCheckPhoneData;
import com.evneren.gugu.model.CheckPhone;
import com.evneren.gugu.utils.JSONHelper;

import java.lang.reflect.Type;

public class CheckPhoneApi extends API {
    /**
     * Instance field rather than static, so each CheckPhoneApi holds its own copy of the action
     * path.
     */
    private final String CHECK_PHONE = "?m=Api&c=User&a=check_phone";

    public CheckPhoneApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler checkPhone(final String mobile, final CheckPhoneApiCallBack callBack) {
        CreateUtils.trace(this, "check_phone() mobile = " + mobile);
        RequestParams params = new RequestParams();
        JsonObject postData = new JsonObject();
        // A null mobile sends the request with no phone_num field at all, rather than the text
        // "null".
        if (mobile != null) {
            params.addQueryStringParameter("phone_num", mobile);
            postData.addProperty("phone_num", mobile);
        }

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, params, API.constructApi(CHECK_PHONE), postData, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                // The HttpException and message are dropped; the callback only learns that the
                // request failed.
                if (callBack != null) {
                    callBack.onCheckPhoneNetworkError();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                CreateUtils.trace(CheckPhoneApi.this, "check_phone() request success " + response.result);
                Type type = new TypeToken<JMCheckPhoneData>() {
                }.getType();
                // No try/catch surrounds this parse, so an exception from getObject or from a null
                // status leaves onSuccess.
                JMCheckPhoneData data = JSONHelper.getObject(response.result, type);

                if (data != null && data.getStatus().equals(HTTP_STATUS_OK)) {
                    CheckPhone checkPhone = data.getData();
                    // The data section is forwarded as is; the status wrapper stays here.
                    callBack.onCheckPhoneSuccess(checkPhone);

                } else {
                    // The false flag is forwarded to the base class's parseError, which handles
                    // the unusable response.
                    parseError(response, false);
                }

            }

        });
        return httpHandler;
    }

    /**
     * Success carries the parsed CheckPhone, and a network error is a signal with no arguments.
     */
    public interface CheckPhoneApiCallBack {
        public void onCheckPhoneSuccess(CheckPhone check_phone);

        public void onCheckPhoneNetworkError();

        public void onCheckPhoneServiceError();

    }

}
