/*
 * Receives one result of type T through onResult.
 */
package com.evneren.gugu.common.interfaces;

public interface OnResultCallback<T> {
    void onResult(T t);
}
