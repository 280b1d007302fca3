// Stand-in for the Tencent QQ open SDK (com.tencent.tauth / com.tencent.connect): reaches no QQ service; sign-in and shares end in IUiListener.onError.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
