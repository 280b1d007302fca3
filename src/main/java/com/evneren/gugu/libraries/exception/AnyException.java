/*
 * Marks exceptions that can supply an error description suitable for display.
 */
package com.evneren.gugu.libraries.exception;

public interface AnyException {
    /** 获取错误信息描述 */
    String getDescription();
}
