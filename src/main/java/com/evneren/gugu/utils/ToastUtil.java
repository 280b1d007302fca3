/*
 * Shows short, vertically centred toasts built from a custom TextView layout, and separately keeps
 * one Toast created by initialize.
 */
package com.evneren.gugu.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evneren.gugu.R;

public class ToastUtil {

    private static Toast _instance;
    private static Context _context;

    private ToastUtil() {
    }

    /**
     * Only the first call stores the context and creates the Toast; later calls change nothing.
     */
    public static void initialize(Context ctx) {
        if (_instance == null) {
            _context = ctx;
            _instance = new Toast(_context);
        }
    }

    public static Toast getInstance() {
        return _instance;
    }

    /**
     * Each call builds a fresh Toast from ContextUtils.getInstance(), independent of _instance.
     */
    public static void makeToast(Context mContext, String text) {
        Toast toast = new Toast(ContextUtils.getInstance());

        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        TextView view = (TextView) View.inflate(ContextUtils.getInstance(), R.layout.dialog_toast, null);
        // The text view is fixed at 200dp wide and wraps its height.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenUtil.dpToPx(200.0F), FrameLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        view.setText(text);
        toast.setView(view);
        toast.show();
    }
}
