/*
 * Submits a phone number, a new password and a check code to the password-reset action, and
 * reports the outcome through a three-way callback. resetPwd collects the values in a map and uses
 * inherited helpers to turn it into POST parameters and into JSON. It sends both through _callApi.
 * A STATUS_OK response yields onResetPwdSuccess. An "error" status that has a message yields
 * onResetPwdServiceError with the server's text, and anything else goes to parseError.
 */
package com.evneren.gugu.api.phone;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMVerifyCodeData;
import com.evneren.gugu.utils.JSONHelper;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ResetPwdApi extends API {
    /**
     * Instance-level action path, turned into the request URL by API.constructApi when resetPwd
     * runs.
     */
    private final String RESET_PWD = "?m=Api&c=User&a=reset_pwd";

    public ResetPwdApi(Context ctx) {
        super(ctx);
    }

    public HttpHandler resetPwd(String phoneNum,
                                String pwd, String check_code, final IResetPwdApiCallbakc callBack) {
        // One map feeds both getRequestParam and getJsonData, so the two forms always carry the
        // same three values.
        HashMap<String, String> param = new HashMap<>();
        param.put("phone_num", phoneNum);
        param.put("pwd", pwd);
        param.put("check_code", check_code);
        CreateUtils.trace(this, "comicMylist() request");
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, getRequestParam(param, HttpRequest.HttpMethod.POST), API.constructApi(RESET_PWD), getJsonData(param), new RequestCallBack<String>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                // Only the message is traced; the callback gets no detail about the transport
                // error.
                CreateUtils.trace(ResetPwdApi.this, "onFailure() request fail " + msg);
                if (callBack != null) {
                    callBack.onResetPwdNetworkError();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                CreateUtils.trace(ResetPwdApi.this, "onSuccess() request success " + response.result);
                try {
                    Type type = new TypeToken<JMVerifyCodeData>() {
                    }.getType();
                    JMVerifyCodeData verifyCodeData = JSONHelper.getObject(response.result, type);
                    // The constant comes first in the comparison, so a null status fails the test
                    // instead of throwing. This request checks STATUS_OK rather than
                    // HTTP_STATUS_OK.
                    if (verifyCodeData != null
                            && STATUS_OK.equals(verifyCodeData.getStatus())) {
                        if (callBack != null) {
                            callBack.onResetPwdSuccess();
                        }
                    } else if (verifyCodeData != null && "error".equals(verifyCodeData.getStatus())) {
                        if (callBack != null && verifyCodeData.getMessage() != null) {
                            callBack.onResetPwdServiceError(verifyCodeData.getMessage().getMessage());
                        }
                    } else {
                        // Covers a null parse and any status other than STATUS_OK or "error". The
                        // false flag goes to the base class.
                        parseError(response, false);
                    }
                } catch (Exception e) {
                    // A thrown parse error is only traced; no callback method is invoked for it.
                    CreateUtils.trace(ResetPwdApi.this, "onSuccess() parse error ");
                }
            }
        });
        return httpHandler;
    }

    /**
     * Success carries no data, a network error no detail, and a service error the message string
     * supplied by the server.
     */
    public interface IResetPwdApiCallbakc {
        public void onResetPwdSuccess();

        public void onResetPwdNetworkError();

        public void onResetPwdServiceError(String msg);

    }
}
