// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.connect): reaches no QQ service; sign-in and shares end in IUiListener.onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** No QQ request was started, so no result is read. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static void fail(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, "QQ is not available", "QQ service stand-in"));
            }
        });
    }

    public boolean isSessionValid() { return token.isSessionValid(); }

    public QQToken getQQToken() { return token; }

    public String getAccessToken() { return token.getAccessToken(); }

    public String getOpenId() { return token.getOpenId(); }

    public void setAccessToken(String accessToken, String expiresIn) { token.setAccessToken(accessToken, expiresIn); }

    public void setOpenId(String openId) { token.setOpenId(openId); }

    /**
     * Starts no sign-in. It always returns -1 and posts onError to the main thread, whereas the
     * real SDK opens QQ or a web page where the user authorizes.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        fail(listener);
        return -1;
    }

    public void logout(Context context) {
        token.setAccessToken(null, null);
        token.setOpenId(null);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) { fail(listener); }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) { fail(listener); }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) { fail(listener); }
}
