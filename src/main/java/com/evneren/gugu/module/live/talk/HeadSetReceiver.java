package com.evneren.gugu.module.live.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports whether a wired headset is plugged in, on every headset plug broadcast.
 */
public class HeadSetReceiver extends BroadcastReceiver {

    public interface OnHeadSetChangeListener {
        void onHeadSetChanged(boolean isPlugInHeadset);
    }

    private final OnHeadSetChangeListener listener;

    public HeadSetReceiver(OnHeadSetChangeListener listener) {
        this.listener = listener;
    }

    public static IntentFilter getIntentFilter() {
        return new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        // state: 0 unplugged, 1 plugged
        if (listener != null) {
            listener.onHeadSetChanged(intent.getIntExtra("state", 0) == 1);
        }
    }
}
