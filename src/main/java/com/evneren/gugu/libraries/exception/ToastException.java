/*
 * Checked exception whose message is meant to be shown to the user directly. The resource-id
 * constructor resolves the string at construction time.
 */
package com.evneren.gugu.libraries.exception;

import android.support.annotation.StringRes;

import com.evneren.gugu.libraries.app.ResourcesUtils;

public class ToastException extends Exception implements AnyException {
    public ToastException(@StringRes int resId) {
        this(ResourcesUtils.getString(resId));
    }

    public ToastException(String message) {
        super(message);
    }

    @Override
    public String getDescription() {
        // Unlike FatalException there is no fallback, so a null message yields a null description.
        return getMessage();
    }
}
