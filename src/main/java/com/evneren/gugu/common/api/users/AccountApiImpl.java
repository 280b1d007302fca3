/*
 * Implements AccountApi's phone binding calls as one-off requests: each method builds a new
 * Request for its action, sends it at once and routes the outcome to the caller's callback. A
 * reply whose isSuccess is false goes to onFailed with the server's message, the same way a
 * transport failure does.
 */
package com.evneren.gugu.common.api.users;

import android.support.annotation.NonNull;

import com.google.gson.JsonObject;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.model.BindPhoneInfo;
import com.evneren.gugu.common.utils.JSONHelper;

public class AccountApiImpl implements AccountApi {

    private static final String BIND_STATE = "?m=Api&c=User&a=get_bind_phone_status";
    private static final String BIND_SET = "?m=Api&c=User&a=edit_bind_phone";
    private static final String BIND_REWARD = "?m=Api&c=User&a=get_bind_phone_reward";

    public AccountApiImpl() {
    }

    @Override
    public void getBindReward() {
        // No callback is attached, so the reward response is not read anywhere in this class.
        Request.build(BIND_REWARD).setMethod(1).sendRequest();
    }

    @Override
    public void queryBindPhoneInfo(@NonNull final BindPhoneCallback callback) {
        Request.build(BIND_STATE).setMethod(1).setRequestCallback(new AbsRequestCallback() {
            @Override
            protected void onSuccess(ApiResult result) {
                if (result.isSuccess()) {
                    // The data element is mapped straight to BindPhoneInfo, and the callback's
                    // parameter is declared nullable.
                    callback.onSuccess(JSONHelper.fromJson(result.getData(), BindPhoneInfo.class));
                } else {
                    callback.onFailed(result.getMessage().getMessage());
                }
            }

            @Override
            protected void onFail(Exception e, String msg) {
                callback.onFailed(msg);
            }
        }).sendRequest();

    }

    @Override
    public void bindPhone(@NonNull String phoneNum, @NonNull String captcha, @NonNull String password, @NonNull final BindCallBack callBack) {
        Request.build(BIND_SET)
                .setMethod(1)
                .addBodyParams("phone_num", phoneNum)
                .addBodyParams("captcha", captcha)
                .addBodyParams("password", password)
                .setRequestCallback(new AbsRequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (result.isSuccess()) {
                            JsonObject data = result.getData().getAsJsonObject();
                            // reward_status is read as a flag, and only the value 1 gives
                            // isSuccess true. For example, data {reward_status:1, reward_type:2,
                            // reward_num:50} gives onSuccess(true, 2, 50). All three keys are read
                            // as integers.
                            callBack.onSuccess(data.get("reward_status").getAsInt() == 1, data.get("reward_type").getAsInt(), data.get("reward_num").getAsInt());
                        } else {
                            callBack.onFailed(result.getMessage().getMessage());
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        callBack.onFailed(msg);
                    }
                }).sendRequest();
    }

}
