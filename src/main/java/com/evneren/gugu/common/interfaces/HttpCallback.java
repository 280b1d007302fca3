/*
 * Receives an HTTP call's outcome: a response of type T, or the exception on failure.
 */
package com.evneren.gugu.common.interfaces;

public interface HttpCallback<T> {

    void onSuccess(T response);

    void onFailed(Exception e);

}
