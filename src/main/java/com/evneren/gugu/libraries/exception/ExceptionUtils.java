/*
 * Maps a Throwable to a Chinese message for display. A null throwable gets an unknown-error text,
 * a JsonParserException gets a fixed retry text, and an AnyException supplies its own message.
 * Anything else, or an empty message, falls back to a generic network-busy text.
 */
package com.evneren.gugu.libraries.exception;

import android.support.annotation.Nullable;
import android.text.TextUtils;

public class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * 获取错误信息描述
     */
    public static String getDescription(@Nullable Throwable e) {
        String result;
        if (e != null) {
            result = null;
            if (e instanceof AnyException) {
                // This uses getMessage, not getDescription, so the class-name fallback in
                // FatalException and NormalException is never reached here.
                result = e.getMessage();
            }
            // Checked after AnyException, so this text wins even for a parser exception that also
            // implements AnyException.
            if (e instanceof JsonParserException) {
                result = "网络繁忙，再试一次吧！";
            }

            if (TextUtils.isEmpty(result)) {
                result = "网络繁忙，请稍后再试~";
            }
        } else {
            result = "未知错误";
        }
        return result;
    }

}
