/*
 * Reads and writes a uniform scale on a view it holds weakly, so the proxy does not keep the view
 * alive.
 */
package com.evneren.lib.app.animation;

import android.support.annotation.NonNull;
import android.view.View;

import java.lang.ref.WeakReference;

public class ViewScaleProxy {
    private WeakReference<View> proxy;

    public ViewScaleProxy(@NonNull View view) {
        proxy = new WeakReference<>(view);
    }

    public float getScale(){
        if(proxy != null && proxy.get() != null){
            // Averages both axes, so scaleX 1.0 and scaleY 0.5 read as 0.75. Returns 1 once the
            // view is gone.
            return (proxy.get().getScaleX() + proxy.get().getScaleY()) / 2;
        }
        return 1;
    }

    public void setScale(float scale){
        if(proxy != null && proxy.get() != null){
            proxy.get().setScaleX(scale);
            proxy.get().setScaleY(scale);
        }
    }
}
