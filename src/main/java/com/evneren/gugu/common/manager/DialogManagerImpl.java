/*
 * Shows and hides one loading dialog for a single activity, which it holds only through a weak
 * reference. The three showLoadingDialog overloads all lead to the three-argument one. When that
 * is called off the main thread, it posts the work to the shared main handler.
 * showLoadingDialogImpl then checks that the activity is still usable, creates the dialog on first
 * use, and shows it with or without its timer. The same dialog instance is reused on later calls,
 * so an earlier message stays in place unless a new non-empty one is given.
 */
package com.evneren.gugu.common.manager;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.widget.CustomProgressDialog;

import java.lang.ref.WeakReference;

public class DialogManagerImpl implements IDialogManager {
    private WeakReference<Activity> actRef;
    /**
     * Null until the first successful show, then kept and reused for every later show and dismiss.
     */
    private CustomProgressDialog     loadingDialog;

    public DialogManagerImpl(Activity act) {
        actRef = new WeakReference<>(act);
    }

    @Override
    public void showLoadingDialog() {
        // Defaults are no message override, not cancelable, and timer on.
        showLoadingDialog(null, false);
    }

    @Override
    public void showLoadingDialog(final String msg, final boolean isCancelable) {
        showLoadingDialog(msg, isCancelable, true);
    }

    @Override
    public void showLoadingDialog(final String msg, final boolean isCancelable, final boolean isUsingTimer) {
        // Dialog work has to run on the UI thread, so callers on other threads are re-posted, and
        // the dialog then appears after this method has already returned.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            GuGuContextUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialogImpl(msg, isCancelable, isUsingTimer);
                }
            });
        } else {
            showLoadingDialogImpl(msg, isCancelable, isUsingTimer);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        // Does nothing if no dialog has been created yet or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public Activity getActivity() {
        // Returns null if the reference was never set, the activity has been garbage collected, or
        // it is finishing.
        if (actRef == null || actRef.get() == null || actRef.get().isFinishing()) {
            return null;
        } else {
            return actRef.get();
        }
    }

    private void showLoadingDialogImpl(String msg, boolean isCancelable, boolean isUsingTimer) {
        Activity act = getActivity();
        if (act == null) {
            return;
        }
        // isDestroyed only exists from API 17, so older devices can check only isFinishing, while
        // newer ones also reject a destroyed activity.
        if (Build.VERSION.SDK_INT < 17 && act.isFinishing()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 17 && act.isDestroyed()) {
            return;
        }
        // A show request while the dialog is visible is ignored, including its message, cancelable
        // flag and timer choice.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = CustomProgressDialog.createDialog(act);
        }
        // A null or empty message leaves the reused dialog's previous text unchanged.
        if (!TextUtils.isEmpty(msg)) {
            loadingDialog.setMessage(msg);
        }
        loadingDialog.setCancelable(isCancelable);
        if (isUsingTimer) {
            loadingDialog.show();
        } else {
            loadingDialog.showWithoutTimer();
        }
    }
}
