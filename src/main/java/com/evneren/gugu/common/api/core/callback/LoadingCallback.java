/*
 * Shows a loading dialog in onStart and dismisses it in onFinally, only when the activity is still
 * alive and implements IDialogManager. Because onFinally runs on success, on global handling and
 * on failure, the dialog closes in each of those paths.
 */
package com.evneren.gugu.common.api.core.callback;

import android.app.Activity;

import com.evneren.gugu.common.interfaces.IDialogManager;

public abstract class LoadingCallback extends RequestCallback {
    public LoadingCallback(Activity activity) {
        super(activity);
    }

    @Override
    protected void onStart() {
        if (getActivity() != null &&
                getActivity() instanceof IDialogManager) {
            ((IDialogManager) getActivity()).showLoadingDialog();
        }
    }

    @Override
    protected void onFinally() {
        if (getActivity() != null &&
                getActivity() instanceof IDialogManager) {
            ((IDialogManager) getActivity()).dismissLoadingDialog();
        }
    }
}
