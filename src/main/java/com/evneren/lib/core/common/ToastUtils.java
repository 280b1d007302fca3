/*
 * Shows toasts that use a custom centered text view and tracks the last shown one in a static
 * field, cancelling it before each new toast. Calls from a background thread are handed as a
 * text/duration pair to a lazily created main-looper Handler, which calls show again on the main
 * thread. makeText only builds and returns a toast, while hide cancels the toast last recorded by
 * show.
 */
package com.evneren.lib.core.common;

import android.app.Application;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.annotation.StringRes;
import android.util.Pair;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evneren.lib.core.R;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.DisplayUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import me.drakeet.support.toast.ToastCompat;

public class ToastUtils {

    /**
     * These match the values of Toast.LENGTH_SHORT and Toast.LENGTH_LONG, so they pass straight
     * through to the platform.
     */
    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    private static Toast sToast;
    private static Handler sUiHandler;

    private ToastUtils() {
    }

    public static void show(@StringRes int resId) {
        show(getText(resId));
    }

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static synchronized void show(@StringRes int resId, @Duration int duration) {
        show(getText(resId), duration);
    }

    public static synchronized void show(CharSequence text, @Duration int duration) {
        // The previous toast is cancelled on the calling thread. When the call is posted to the
        // handler, the re-entered call cancels again on the main thread.
        if(sToast != null) sToast.cancel();

        if (isMainThread()) {
            sToast = makeText(text, duration);
            sToast.show();
        } else {
            // Off the main thread no toast is built here, so sToast changes only once the handler
            // re-enters this method.
            Message msg = new Message();
            msg.obj = new Pair<>(text, duration);
            getUiHandler().sendMessage(msg);
        }
    }

    public static Toast makeText(@StringRes int resId, @Duration int duration) {
        return makeText(getText(resId), duration);
    }

    public static Toast makeText(CharSequence text, @Duration int duration) {
        Application context = AppUtils.getApplication();

        TextView contextView = new TextView(context);
        // Fixes the width at 200dp with wrapped height, then applies 16dp padding on every side,
        // the library toast background and 14sp white centered text.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtils.dp2px(200), ViewGroup.LayoutParams.WRAP_CONTENT);
        contextView.setLayoutParams(layoutParams);
        int defaultPadding = DisplayUtils.dp2px(16);
        contextView.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        contextView.setBackgroundResource(R.drawable.lib_core_toast_bg);
        contextView.setGravity(Gravity.CENTER);
        contextView.setTextColor(Color.WHITE);
        contextView.setTextSize(14);
        contextView.setText(text);

        // This local variable shadows the static field, so a toast built here is not recorded.
        // Only show stores one for hide and for the next cancel.
        Toast sToast;
        // On API 25 and above the toast comes from ToastCompat.makeText, and its view is replaced
        // below. On older versions a bare Toast is created and given the duration directly.
        if(Build.VERSION.SDK_INT >= 25) {
            sToast = ToastCompat.makeText(context, text, duration);
        } else {
            sToast = new Toast(context);
            sToast.setDuration(duration);
        }

        sToast.setGravity(Gravity.CENTER, 0, 0);
        sToast.setView(contextView);
        return sToast;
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

    /**
     * 判断当前线程是否是主线程
     */
    private static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private static Handler getUiHandler() {
        // The handler is created on first use and checked again under the class lock before being
        // assigned.
        if (sUiHandler == null) {
            synchronized (ToastUtils.class) {
                if (sUiHandler == null) {
                    sUiHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            Pair<CharSequence, Integer> obj = (Pair<CharSequence, Integer>) msg.obj;
                            // This runs on the main thread, so show takes its direct branch here.
                            show(obj.first, obj.second);
                        }
                    };
                }
            }
        }
        return sUiHandler;
    }

    /**
     * A source-only IntDef that lets lint restrict duration arguments to the two constants.
     */
    @IntDef(flag = false, value = {
            LENGTH_SHORT,
            LENGTH_LONG
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Duration {}
}
