/*
 * Checked exception whose message is meant for a toast. Unlike the other bases, its description
 * has no fallback and can be null.
 */
package com.evneren.lib.core.exception;

import android.support.annotation.StringRes;

import com.evneren.lib.core.app.ResourcesUtils;

/**
 * 用于Toast提示的异常
 */
public class ToastException extends Exception implements AnyException {

    private static final long serialVersionUID = 6244448553257249868L;

    public ToastException(@StringRes int resId) {
        // The resource id is resolved to text at construction time, not when the message is read.
        this(ResourcesUtils.getString(resId));
    }

    public ToastException(String message) {
        super(message);
    }

    @Override
    public String getDescription() {
        return getMessage();
    }
}
