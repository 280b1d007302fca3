/*
 * WeChat Pay order that follows the same steps as the QQ Wallet order. parseOrder fills the prepay
 * fields from the server's JSON, buildPayReq copies them into a PayReq for the WeChat SDK, and
 * parseFromPayResp records the SDK's reply. A reply is accepted only when its prepayId equals this
 * order's, so parseOrder must have stored one first. A reply for another order leaves every field
 * unchanged.
 */
package com.evneren.gugu.modules.pay.bean;

import com.evneren.gugu.common.utils.string.StringUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.json.JSONObject;

public class WeChatPayOrder extends AbsPayOrder {

    //返回结果成功
    public static final int PAY_RESULT_CODE_SUCCESS = 0;

    //用户取消
    public static final int PAY_RESULT_CODE_CANCEL = -2;

    //一般错误
    public static final int PAY_RESULT_CODE_ERROR = -1;

    //以下字段是用来从服务器获取到预支付结果后交给SDK使用
    public String appId;//微信APPID

    public String partnerId;//商户号

    public String prepayId;//预支付订单号

    public String nonceStr;//随机字符串

    public String timeStamp;//时间戳

    public String packageValue;

    public String sign;//签名

    public String extData;//传递给微信的数据格式是uid#pid

    //以下是用来组装微信支付结果
    public int wechatPayResultCode;//支付结果代号

    public String wechatPayResultExtData;//当前返回的数据

    public String wechatPayResultReturnKey;//微信返回的KEY

    public String wechatPayResultMsg;//微信返回结果

    public String wechatPayResultOpenId;//微信返回的OPENID

    public String wechatPayResultTransaction;//微信返回的交易ID

    public WeChatPayOrder(String uid, String pid) {
        // Pay way 2 marks this order type.
        super(uid, pid, 2);
    }

    public boolean parseOrder(String payInfo) {
        boolean success = false;
        try {
            JSONObject json = new JSONObject(payInfo);
            // All eight keys must be present; a missing one returns false before any field is
            // written.
            if (!json.has("appid") || !json.has("noncestr") || !json.has("package") ||
                    !json.has("partnerid") || !json.has("prepayid") || !json.has("timestamp") ||
                    !json.has("sign") || !json.has("retmsg")) {
                return success;
            }

            appId = json.optString("appid");
            partnerId = json.optString("partnerid");
            prepayId = json.optString("prepayid");
            nonceStr = json.optString("noncestr");
            // The timestamp stays a string because PayReq takes a string, so, unlike in the QQ
            // order, the emptiness check below includes it.
            timeStamp = json.optString("timestamp");
            packageValue = json.optString("package");
            sign = json.optString("sign");
            // Built from the base order's uid and pid, so uid 42 and pid 7 give 42#7; the check
            // below does not test it.
            extData = uid + "#" + pid;

            // A key that exists but holds an empty value fails here; fields assigned above keep
            // their values even when this returns false.
            if (StringUtil.isNull(appId) || StringUtil.isNull(partnerId) || StringUtil.isNull(prepayId)
                    || StringUtil.isNull(nonceStr) || StringUtil.isNull(timeStamp) || StringUtil.isNull(packageValue)
                    || StringUtil.isNull(sign)) {
                return success;
            }

            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    public PayReq buildPayReq() {
        PayReq req = new PayReq();
        req.appId = this.appId;
        req.partnerId = this.partnerId;
        req.prepayId = this.prepayId;
        req.nonceStr = this.nonceStr;
        req.timeStamp = this.timeStamp;
        req.packageValue = this.packageValue;
        req.sign = this.sign;
        req.extData = this.extData;

        return req;
    }

    public void parseFromPayResp(PayResp scResp) {
        if (this.prepayId == null || !this.prepayId.equals(scResp.prepayId)) {
            return;
        }

        // errCode is stored unchanged; the PAY_RESULT_CODE constants above give 0, -1 and -2 their
        // meaning.
        this.wechatPayResultCode = scResp.errCode;
        this.wechatPayResultMsg = scResp.errStr;
        this.wechatPayResultExtData = scResp.extData;
        this.wechatPayResultOpenId = scResp.openId;
        this.wechatPayResultReturnKey = scResp.returnKey;
        this.wechatPayResultTransaction = scResp.transaction;

        // The SDK's error text becomes the state message; payState is not changed here.
        this.stateMsg = this.wechatPayResultMsg;
    }

    /**
     * Prints every prepay and result field on one line, sign included.
     */
    @Override
    public String toString() {
        return "WeChatPayOrder{" +
                "appId='" + appId + '\'' +
                ", partnerId='" + partnerId + '\'' +
                ", prepayId='" + prepayId + '\'' +
                ", nonceStr='" + nonceStr + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", packageValue='" + packageValue + '\'' +
                ", sign='" + sign + '\'' +
                ", extData='" + extData + '\'' +
                ", wechatPayResultCode=" + wechatPayResultCode +
                ", wechatPayResultExtData='" + wechatPayResultExtData + '\'' +
                ", wechatPayResultReturnKey='" + wechatPayResultReturnKey + '\'' +
                ", wechatPayResultMsg='" + wechatPayResultMsg + '\'' +
                ", wechatPayResultOpenId='" + wechatPayResultOpenId + '\'' +
                ", wechatPayResultTransaction='" + wechatPayResultTransaction + '\'' +
                '}';
    }
}
