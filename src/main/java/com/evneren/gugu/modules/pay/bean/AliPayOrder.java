/*
 * Holds an Alipay order: the prepaid order string handed to the SDK, and the status, result and
 * memo read back from the SDK's reply. parseAliPayResult splits the reply on semicolons and
 * copies, from each part, the text between key={ and the last } into the field whose key the part
 * starts with.
 */
package com.evneren.gugu.modules.pay.bean;

import android.text.TextUtils;

/**
 * 支付宝订单数据
 */

public class AliPayOrder extends AbsPayOrder {

    //返回结果成功
    public static final String ALI_PAY_CODE_SUCCESS = "9000";

    //返回结果正在处理，此时可以认为支付结果是成功的，但是最终结果需要通过服务器回调
    public static final String ALI_PAY_CODE_PROCESSING = "8000";

    //返回结果失败
    public static final String ALI_PAY_CODE_FAIL = "4000";

    //返回结果重复请求
    public static final String ALI_PAY_CODE_REPEAT = "5000";

    //返回取消
    public static final String ALI_PAY_CODE_CANCEL = "6001";

    //返回网络连接出错
    public static final String ALI_PAY_CODE_NET_ERROR = "6002";

    //支付结果未知，状态未知
    public static final String ALI_PAY_CODE_UNKNOWED_RESULT = "6004";

    //预支付返回的订单字符串，交给sdk，通过支付宝支付
    public String payOrder;

    //支付回调结果，支付宝提供，服务器中的order需要与之相对应
    public String aliResultStatus;

    //支付回调结果，支付宝提供，主要内容是order
    public String aliResult;

    //支付回调结果，支付宝提供，错误描述
    public String aliMemo;

    public AliPayOrder(String uid, String pid) {
        // Pay way 0 marks this order type.
        super(uid, pid, 0);
    }

    /**
     * 解析以 ";" 分隔的 key={value} 形式的支付宝返回结果
     * @param result 表示返回结果的string
     * @return 是否解析成功
     */
    public boolean parseAliPayResult(String result) {
        boolean success = false;
        if (TextUtils.isEmpty(result)) {
            return success;
        }

        // For example, resultStatus={9000};memo={};result={...} splits into three parts, and each
        // part is tested against all three keys.
        String infos[] = result.split(";");
        for (String info : infos) {
            if (info.startsWith("resultStatus")) {
                aliResultStatus = gatValue(info, "resultStatus");
            }
            if (info.startsWith("result")) {
                aliResult = gatValue(info, "result");
            }
            if (info.startsWith("memo")) {
                aliMemo = gatValue(info, "memo");
            }
        }

        // Any non-empty input reports success, whether or not a key matched.
        return true;
    }

    /**
     * Returns the text after the first key={ and before the last }; the part must hold a closing
     * brace after that prefix.
     */
    private String gatValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(),
                content.lastIndexOf("}"));
    }
}
