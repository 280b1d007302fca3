// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.connect): reaches no QQ service; sign-in and shares end in IUiListener.onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        Tencent.fail(listener);
    }
}
