/*
 * QQ Wallet order. parseOrder reads the server's prepay JSON into the SDK fields, buildPayApi
 * copies them into a PayApi for the QQ SDK, and parseFromPayResponse stores the SDK's result and
 * uses its message as the order's state message. parseOrder must succeed before buildPayApi, or
 * most PayApi fields are null. The ret fields keep their defaults until a response is parsed.
 */
package com.evneren.gugu.modules.pay.bean;

import com.evneren.gugu.common.utils.string.StringUtil;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import org.json.JSONObject;

public class QQWalletPayOrder extends AbsPayOrder {

    //返回结果成功
    public static final int RET_CODE_SUCCESS = 0;

    //用户取消
    public static final int RET_CODE_CANCEL = -1;

    //等待登录超时
    public static final int RET_CODE_LOGIN_TIMEOUT = -2;

    //订单重复或系统错误
    public static final int RET_CODE_DUPLICATE_ORDER = -3;

    //异常手机号码
    public static final int RET_CODE_USER_PHONE_ERROR = -4;

    //用户被冻结
    public static final int RET_CODE_USER_FREEZE = -5;

    //输入密码超时
    public static final int RET_CODE_PASSWORD_OVERTIME = -6;

    //网络异常
    public static final int RET_CODE_NET_ERROR = -100;

    //参数错误
    public static final int RET_CODE_PARAMTER_ERROR = -101;

    //SDK使用的参数
    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    /**
     * Empty by default and not set by parseOrder, so the PayApi gets empty strings here unless a
     * caller assigns other values.
     */
    public String pubAcc = "";
    public String pubAccHint = "";
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;

    //QQ钱包返回结果参数
    public int retCode;
    public String retMsg;
    public String retCallbackUrl;
    public String retPayTime;
    public String retSpData;
    public String retTotalFee;
    public String retTransactionId;
    public boolean isPayByWeChat;

    public QQWalletPayOrder(String uid, String pid) {
        // Pay way 1 marks this order type.
        super(uid, pid, 1);
    }

    public boolean parseOrder(String payInfo) {
        boolean success = false;
        try {
            JSONObject json = new JSONObject(payInfo);
            // All eight keys must be present, retmsg included; a missing key returns false before
            // any field is set.
            if (!json.has("appid") || !json.has("noncestr") || !json.has("package") ||
                    !json.has("partnerid") || !json.has("prepayid") || !json.has("timestamp") ||
                    !json.has("sign") || !json.has("retmsg")) {
                return success;
            }
            appId = json.optString("appid");
            bargainorId = json.optString("partnerid");
            tokenId = json.optString("prepayid");
            nonce = json.optString("noncestr");
            // The timestamp is read as a long; the emptiness check below covers only the string
            // fields.
            timeStamp = json.optLong("timestamp");
            // The JSON package value is stored as the signature type.
            sigType = json.optString("package");
            sig = json.optString("sign");
            // The serial number is the current time in milliseconds, so each parse produces a new
            // one.
            serialNumber = String.valueOf(System.currentTimeMillis());
            callbackScheme = "qwalletYOUR_QQ_APP_ID";

            // A key that exists but holds an empty value fails here; fields assigned above keep
            // their values even when this returns false.
            if (StringUtil.isNull(appId) || StringUtil.isNull(bargainorId) || StringUtil.isNull(tokenId)
                    || StringUtil.isNull(nonce) || StringUtil.isNull(sigType) || StringUtil.isNull(sig)) {
                return success;
            }

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    public PayApi buildPayApi() {
        PayApi api = new PayApi();
        api.appId = this.appId;
        api.serialNumber = this.serialNumber;
        api.callbackScheme = this.callbackScheme;
        api.tokenId = this.tokenId;
        api.pubAcc = this.pubAcc;
        api.pubAccHint = this.pubAccHint;
        api.nonce = this.nonce;
        api.timeStamp = this.timeStamp;
        api.bargainorId = this.bargainorId;
        api.sig = this.sig;
        api.sigType = this.sigType;

        return api;
    }

    public void parseFromPayResponse(PayResponse response) {
        this.retCode = response.retCode;
        this.retMsg = response.retMsg;
        this.retCallbackUrl = response.callbackUrl;
        this.retPayTime = response.payTime;
        this.retSpData = response.spData;
        this.retTotalFee = response.totalFee;
        this.retTransactionId = response.transactionId;
        this.isPayByWeChat = response.isPayByWeChat();

        // The SDK's message replaces the state message; payState is not changed here.
        this.stateMsg = this.retMsg;
    }
}
