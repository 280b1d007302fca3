/*
 * Same as StatusCallback, except that LoadingCallback shows and hides a loading dialog around the
 * call.
 */
package com.evneren.gugu.common.api.core.callback;

import android.app.Activity;

import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;

public abstract class StatusLoadingCallback extends LoadingCallback implements IStatusCallback {
    public StatusLoadingCallback(Activity activity) {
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
