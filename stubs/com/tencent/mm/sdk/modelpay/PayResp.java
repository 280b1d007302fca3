// Stand-in for the old WeChat SDK (com.tencent.mm.sdk) used for payment: takes no payment; WeChat is never installed and sendReq returns false.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;
    public String returnKey;
    public String extData;

    @Override
    public int getType() { return 5; }
}
