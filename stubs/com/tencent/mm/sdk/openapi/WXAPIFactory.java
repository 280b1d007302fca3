// Stand-in for the old WeChat SDK (com.tencent.mm.sdk) used for payment: takes no payment; WeChat is never installed and sendReq returns false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class WXAPIFactory {
    private WXAPIFactory() {}

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override public boolean registerApp(String id) { return false; }

            @Override public boolean isWXAppInstalled() { return false; }

            @Override public int getWXAppSupportAPI() { return 0; }

            @Override public boolean sendReq(BaseReq req) { return false; }

            /** WeChat never answers, so an intent carries no response for the handler. */
            @Override public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) { return false; }
        };
    }
}
