/*
 * Shows one custom-styled toast at a time from any thread. show cancels the last toast, then
 * either builds and shows a new one on the main thread or posts the text and duration to a lazily
 * created main-looper Handler, which calls show again there. makeText builds a centered white
 * TextView on a drawable background and wraps it in ToastCompat on API 25 and up, or in a plain
 * Toast below that.
 */
package com.evneren.gugu.libraries.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.annotation.StringRes;
import android.util.Pair;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evneren.gugu.libraries.R;
import com.evneren.gugu.libraries.app.AppUtils;
import com.evneren.gugu.libraries.app.DisplayUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import me.drakeet.support.toast.ToastCompat;

/**
 * 消息提示工具类
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    /**
     * SOURCE retention means the IntDef is checked only by lint and is gone at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({LENGTH_SHORT, LENGTH_LONG})
    public @interface Duration {
    }

    /**
     * Holds the last toast shown on the main thread so that the next show or hide can cancel it.
     */
    private static Toast sToast;
    private static Handler sUiHandler;

    public static void show(@StringRes int resId) {
        show(getText(resId));
    }

    public static void show(CharSequence text) {
        show(text, LENGTH_SHORT);
    }

    public static synchronized void show(@StringRes int resId, @Duration int duration) {
        show(getText(resId), duration);
    }

    public synchronized static void show(CharSequence text, @Duration int duration) {
        // The cancel runs on the calling thread even when the new toast is posted, and the posted
        // show cancels again on the main thread.
        if (sToast != null) {
            sToast.cancel();
        }
        if (isMainThread()) {
            sToast = makeText(text, duration);
            sToast.show();
        } else {
            // The Pair carries both the text and the duration, and only the handler built in
            // getUiHandler unpacks this message shape.
            Message msg = new Message();
            msg.obj = new Pair<>(text, duration);
            getUiHandler().sendMessage(msg);
        }
    }

    public static Toast makeText(@StringRes int resId, @Duration int duration) {
        return makeText(getText(resId), duration);
    }

    public static Toast makeText(CharSequence text, @Duration int duration) {
        Context context = AppUtils.getApplication();
        TextView textView = new TextView(context);
        // The width is fixed at 200dp and the height wraps the text.
        textView.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.dp2px(200), FrameLayout.LayoutParams.WRAP_CONTENT));
        int padding = DisplayUtils.dp2px(16);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundResource(R.drawable.gugu_toast_bg);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        textView.setText(text);

        Toast result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            result = ToastCompat.makeText(context, text, duration);
        } else {
            // A bare Toast has no view of its own, so the setView call below is required before it
            // can be shown.
            result = new Toast(context);
            result.setDuration(duration);
        }
        result.setGravity(Gravity.CENTER, 0, 0);
        // On both paths the custom TextView replaces the toast's default view.
        result.setView(textView);
        return result;
    }

    public static void hide() {
        if (sToast != null) {
            sToast.cancel();
        }
    }

    private static CharSequence getText(@StringRes int resId) {
        // toString drops any styling spans from the resource text.
        return AppUtils.getApplication().getResources().getText(resId).toString();
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private static Handler getUiHandler() {
        // Created once, on the first show from a thread other than main, with a second check under
        // the class lock.
        if (sUiHandler == null) {
            synchronized (ToastUtils.class) {
                if (sUiHandler == null) {
                    sUiHandler = new Handler(Looper.getMainLooper()) {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void handleMessage(Message msg) {
                            Pair<CharSequence, Integer> obj = (Pair<CharSequence, Integer>) msg.obj;
                            // This re-enters show on the main thread, where it takes the direct
                            // path.
                            ToastUtils.show(obj.first, obj.second);
                        }
                    };
                }
            }
        }
        return sUiHandler;
    }

}
