// Stand-in for the Alibaba YW (Baichuan) IM SDK: reaches no IM server; logins and sends fail through IWxCallback.onError.
package com.alibaba.mobileim;

import android.app.Application;

public final class YWAPI {
    private YWAPI() {}

    public static void init(Application application, String appKey) {
    }

    public static YWIMCore createIMCore(String userId, String appKey) {
        return new YWIMCore(userId);
    }
}
