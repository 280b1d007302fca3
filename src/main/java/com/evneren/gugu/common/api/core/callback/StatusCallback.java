/*
 * Reports only whether a call succeeded. The ApiResult payload is ignored, and failures reach the
 * subclass as a message.
 */
package com.evneren.gugu.common.api.core.callback;

import android.app.Activity;

import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;

public abstract class StatusCallback extends RequestCallback implements IStatusCallback {
    public StatusCallback(Activity activity) {
        super(activity);
    }

    @Override
    protected void onSuccess(ApiResult result) {
        onSuccess();
    }

    @Override
    protected void onFail(Exception e, String errorMsg) {
        onFail(errorMsg);
    }
}
