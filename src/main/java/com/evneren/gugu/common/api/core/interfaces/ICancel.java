/*
 * Cancel handle for a started request, with a query for its canceled state.
 */
package com.evneren.gugu.common.api.core.interfaces;

public interface ICancel {
    boolean isCanceled();
    void cancel();
}
