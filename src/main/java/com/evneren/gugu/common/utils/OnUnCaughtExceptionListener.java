/*
 * Declares one no-argument callback, dispatchException, for implementers to supply.
 */
package com.evneren.gugu.common.utils;

/*
 * 异常处理接口
 */
public interface OnUnCaughtExceptionListener {
	void dispatchException();
}
