/*
 * Callback for operations that report only success or an error message.
 */
package com.evneren.gugu.common.api.core.interfaces;

public interface IStatusCallback {
    void onSuccess();
    void onFail(String errorMsg);
}
