/*
 * Called with the object that was dismissed, whose type is T.
 */
package com.evneren.gugu.common.interfaces;

public interface OnDismissListener<T> {

    void onDismiss(T t);

}
