// Stand-in for the Sina Weibo SDK 4.x (com.sina.weibo.sdk): reaches no Weibo service; sign-in ends in WbAuthListener.onFailure.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    public SsoHandler(Activity activity) {
    }

    public void authorize(WbAuthListener listener) { fail(listener); }

    public void authorizeClientSso(WbAuthListener listener) { fail(listener); }

    public void authorizeWeb(WbAuthListener listener) { fail(listener); }

    /** No authorization was started, so there is no result to read. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private static void fail(final WbAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(new WbConnectErrorMessage("-1", "Weibo sign-in is not available"));
            }
        });
    }
}
