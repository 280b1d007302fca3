/*
 * Called with the object that was cancelled, whose type is T.
 */
package com.evneren.gugu.common.interfaces;

public interface OnCancelListener<T> {

    void onCancel(T t);

}
