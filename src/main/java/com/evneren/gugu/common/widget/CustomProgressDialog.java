/*
 * Builds its content in code, a centred vertical spinner above a message text, and arms a one-shot
 * timeout on a main-looper Handler. show and showWithoutTimer both clear any pending timeout
 * first. Only show posts a new timeout, and dismiss clears it again.
 */
package com.evneren.gugu.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog: a spinner with a message. show() closes it again by itself after
 * {@link #TIMEOUT_MILLIS}, so a request that never answers can't leave it up; showWithoutTimer()
 * keeps it until dismiss().
 */
public class CustomProgressDialog extends Dialog {
    private static final long TIMEOUT_MILLIS = 30 * 1000;

    private final TextView mMessage;
    /**
     * Bound to the main looper, so the timeout runs on the UI thread whichever thread created the
     * dialog.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            // The dialog may already be closed when the timeout fires, and this check stops a
            // second dismiss.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public CustomProgressDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.addView(new ProgressBar(context));
        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        root.addView(mMessage);
        setContentView(root);
    }

    public static CustomProgressDialog createDialog(Activity activity) {
        return new CustomProgressDialog(activity);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    @Override
    public void show() {
        super.show();
        // Removing before posting restarts the timer when show is called again, so at most one
        // timeout is pending. For example, show at 0 s and again at 20 s closes the dialog at 50
        // s.
        mHandler.removeCallbacks(mTimeout);
        mHandler.postDelayed(mTimeout, TIMEOUT_MILLIS);
    }

    public void showWithoutTimer() {
        // Clears a timeout left by an earlier show, so switching to this mode keeps the dialog
        // open until dismiss.
        mHandler.removeCallbacks(mTimeout);
        super.show();
    }

    @Override
    public void dismiss() {
        // The timeout itself ends in this method, so every dismissal, by hand or by timer, leaves
        // no callback on the handler.
        mHandler.removeCallbacks(mTimeout);
        super.dismiss();
    }
}
