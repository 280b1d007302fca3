package com.evneren.gugu.common.api.users;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.model.BindPhoneInfo;

/**
 * 账户相关接口 <br/>
 */
public interface AccountApi {

    /**
     * 查询绑定手机的信息
     *
     * @param callBack 回调
     */
    void queryBindPhoneInfo(@NonNull BindPhoneCallback callBack);

    /**
     * 绑定手机
     *
     * @param phoneNum 手机号码
     * @param captcha  验证码
     * @param password 密码
     * @param callBack 回调
     */
    void bindPhone(@NonNull String phoneNum, @NonNull String captcha, @NonNull String password, @NonNull BindCallBack callBack);

    /**
     * 领取奖励
     */
    void getBindReward();

    /**
     * Result of bindPhone. onSuccess carries the reward outcome, and onFailed carries a message.
     */
    interface BindCallBack {
        /**
         * @param isSuccess  奖励发放是否成功
         * @param reWardType 奖励类型
         * @param rewardNum  奖励金额
         */
        void onSuccess(boolean isSuccess, int reWardType, int rewardNum);

        void onFailed(String message);
    }

    /**
     * Result of queryBindPhoneInfo.
     */
    interface BindPhoneCallback {
        /**
         * The info may be null, as marked.
         */
        void onSuccess(@Nullable BindPhoneInfo info);

        void onFailed(String message);
    }
}
