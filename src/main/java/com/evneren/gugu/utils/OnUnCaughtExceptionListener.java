/*
 * Single callback that takes no arguments, so listeners get no exception details.
 */
package com.evneren.gugu.utils;

/**
 * <p/>
 * 是用来提供给非正常捕获的异常信息
 */
public interface OnUnCaughtExceptionListener {
    public void dispatchException();
}
