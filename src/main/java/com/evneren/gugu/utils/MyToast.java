/*
 * Shows text or a given view as an overlay added straight to the WindowManager, not through a
 * platform Toast. Static fields hold one current text view and one current custom view, so each
 * text show removes the earlier text first and hide removes both. Nothing here removes an overlay
 * on a timer; it stays until the next text show or a hide call.
 */
package com.evneren.gugu.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * <p/>
 * 自定义的Toast类
 */
public class MyToast {
    public static WindowManager wm;
    private static TextView tv;
    private static View mView;
    private static WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
    private static Handler _handler;

    public static void show(String message, Context context) {
        if (wm != null && tv != null) {
            wm.removeView(tv);
            tv = null;
        }
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        tv = new TextView(context);
        tv.setText(message);
        tv.setTextSize(20);

        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度自适应
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;// 宽度自适应
        mParams.format = PixelFormat.TRANSLUCENT;// 效果为背景透明
        // A toast-type window that takes neither focus nor touches, so input goes to whatever is
        // underneath, while FLAG_KEEP_SCREEN_ON keeps the display awake as long as it is shown.
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;// Toast 类型的窗口
        mParams.setTitle("Toast");
        mParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON // 保持屏幕常亮
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE// 不能获取焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;// 不能触摸事件

        wm.addView(tv, mParams);
    }

    public static void show(String message, Context context, int textViewResid, WindowManager.LayoutParams mParams2) {
        if (wm != null && tv != null) {
            wm.removeView(tv);
            tv = null;
        }
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        tv = new TextView(context);
        tv.setText(message);
        tv.setTextAppearance(context, textViewResid);

        wm.addView(tv, mParams2);
    }

    /**
     * Uses the WindowManager and params passed in, not the static ones, so hide must be given a
     * manager that can remove this view.
     */
    public static void show(View view, Context context, WindowManager.LayoutParams mParams, WindowManager wm) {
        mView = view;
        wm.addView(mView, mParams);

    }

    public static void hide(WindowManager wm) {
        if (wm != null) {
            if (tv != null) {
                wm.removeView(tv);
                tv = null;
            }
            if (mView != null) {
                wm.removeView(mView);
                mView = null;
            }
            if (tv == null && mView == null) {

            }
        }
    }
}
