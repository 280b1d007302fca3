// Stand-in for the QQ wallet pay SDK (com.tencent.mobileqq.openpay): takes no payment; QQ is never installed and execApi returns false.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public final class OpenApiFactory {
    private OpenApiFactory() {}

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            /** QQ never answers, so an intent carries no response for the listener. */
            @Override public boolean handleIntent(Intent intent, IOpenApiListener listener) { return false; }

            @Override public boolean isMobileQQInstalled() { return false; }

            @Override public boolean isMobileQQSupportApi(String api) { return false; }

            @Override public boolean execApi(PayApi api) { return false; }
        };
    }
}
