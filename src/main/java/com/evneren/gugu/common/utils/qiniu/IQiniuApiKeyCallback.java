/*
 * Receives the result of an upload token request, either the token or a failure.
 */
package com.evneren.gugu.common.utils.qiniu;

/**
 * 获取key回调
 */
public interface IQiniuApiKeyCallback {
    void onGetKeySuccess(String key);

    void onGetKeyFail();
}
