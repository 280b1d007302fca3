/*
 * Reads and writes a view's layout-param width through a weak reference, and does nothing once the
 * view is gone.
 */
package com.evneren.lib.app.animation;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class ViewWidthProxy {
    private WeakReference<View> proxy;

    public ViewWidthProxy(View view) {
        proxy = new WeakReference<>(view);
    }

    public int getWidth(){
        if(proxy != null && proxy.get() != null){
            ViewGroup.LayoutParams layoutParams = proxy.get().getLayoutParams();

            if(layoutParams != null){
                // This is the requested width, which can be MATCH_PARENT (-1) or WRAP_CONTENT (-2)
                // rather than a measured pixel width.
                return layoutParams.width;
            }
        }
        return 0;
    }

    public void setWidth(int width){
        if(proxy != null && proxy.get() != null){
            View v = proxy.get();
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();

            if(layoutParams != null){
                layoutParams.width = width;
                // Setting the params back makes the view lay out again with the new width.
                v.setLayoutParams(layoutParams);
            }
        }
    }
}
