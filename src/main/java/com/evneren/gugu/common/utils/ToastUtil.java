/*
 * Forwards toast text to the library's ToastUtils.show.
 */
package com.evneren.gugu.common.utils;

import com.evneren.lib.core.common.ToastUtils;

@Deprecated
public class ToastUtil {

	private ToastUtil() {}

	public static void makeToast(String content) {
		ToastUtils.show(content);
	}
}
