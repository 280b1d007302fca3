// Stand-in for the old WeChat SDK (com.tencent.mm.sdk) used for payment: takes no payment; WeChat is never installed and sendReq returns false.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();
}
