/*
 * Callback with one typed result on success or an error message on failure.
 */
package com.evneren.gugu.common.api.core.interfaces;

public interface ISingleTypeCallback<T> {
    void onSuccess(T result);
    void onFail(String errorMsg);
}
