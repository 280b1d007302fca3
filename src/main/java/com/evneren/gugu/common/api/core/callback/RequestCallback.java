/*
 * Adds shared error handling to callbacks. API error codes can trigger global handling through the
 * error object, and local failures show a network-broken toast. The activity is held weakly.
 */
package com.evneren.gugu.common.api.core.callback;

import android.app.Activity;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.data.DataLayer;

import java.lang.ref.WeakReference;

public abstract class RequestCallback extends AbsRequestCallback {

    /**
     * A weak reference, so a pending call does not keep the Activity alive; getActivity returns
     * null once the Activity is collected.
     */
    private WeakReference<Activity> weakActivity;

    public RequestCallback() {
        this(null);
    }

    public RequestCallback(Activity activity) {
        weakActivity = new WeakReference<>(activity);
    }

    protected Activity getActivity() {
        return weakActivity != null ? weakActivity.get() : null;
    }

    @Override
    void beforeApiFailProcessor(ApiResult result) {
        if (result == null) return;
        // The handler is asked again with the same key. Only when a handler exists, declines, and
        // isHandleErrorCode is true does the error's handleGlobalError run. With no handler,
        // nothing happens here.
        if (DataLayer.getGlobalErrorCodeHandler() != null &&
                !DataLayer.getGlobalErrorCodeHandler().onGlobalErrorCodeHandle(result.getMessage().getKey(), result.getMessage().getMessage())) {
            if (isHandleErrorCode()) {
                // global error code process
                result.getError().handleGlobalError(isGlobalHandleUnknownErrorCode(),
                        result.getMessage().getMessage());
            }
        }
    }

    @Override
    void beforeExceptionProcessor(Exception e) {
        // Any exception other than ApiException is treated as a local failure and shows the toast.
        if (!(e instanceof ApiException)) {
            // is local error
            ToastUtils.show(R.string.error_network_broken);
        }
    }

    /**
     * Both default to true; rx overrides them with its arguments.
     */
    protected boolean isHandleErrorCode() {
        return true;
    }

    protected boolean isGlobalHandleUnknownErrorCode() {
        return true;
    }

}
