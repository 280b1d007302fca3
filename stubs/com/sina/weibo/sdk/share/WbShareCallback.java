// Stand-in for the Sina Weibo SDK 4.x (com.sina.weibo.sdk): reaches no Weibo service; sign-in ends in WbAuthListener.onFailure.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
