// Stand-in for the QQ wallet pay SDK (com.tencent.mobileqq.openpay): takes no payment; QQ is never installed and execApi returns false.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    public String serialNumber;
    public String callbackUrl;
    public String payTime;
    public String spData;
    public String totalFee;
    public String transactionId;

    public boolean isPayByWeChat() { return false; }
}
