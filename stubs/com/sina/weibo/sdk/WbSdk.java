// Stand-in for the Sina Weibo SDK 4.x (com.sina.weibo.sdk): reaches no Weibo service; sign-in ends in WbAuthListener.onFailure.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public final class WbSdk {
    private static AuthInfo authInfo;

    private WbSdk() {}

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    /** No Weibo client is present, so it takes no multi-image shares. */
    public static boolean supportMultiImage(Context context) {
        return false;
    }
}
