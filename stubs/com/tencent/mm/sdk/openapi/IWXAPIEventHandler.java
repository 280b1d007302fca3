// Stand-in for the old WeChat SDK (com.tencent.mm.sdk) used for payment: takes no payment; WeChat is never installed and sendReq returns false.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
