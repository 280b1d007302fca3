/*
 * Turns system call events into callbacks on one TelPhoneStateListener. Outgoing-call broadcasts
 * go straight to callStateDialing. Any other broadcast makes the receiver fetch the
 * TelephonyManager and subscribe its own PhoneStateListener, which then maps idle, off-hook and
 * ringing states to the matching callbacks. The manager is kept so that setTelePhonyWorkListener
 * can later resubscribe or unsubscribe. Until the first non-dialing broadcast arrives the manager
 * is null, and setting a callback only stores it.
 */
package com.evneren.gugu.module.live.talk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class PhoneStateReceiver extends BroadcastReceiver {

    /**
     * Passing null both clears the callback and, once a manager has been captured, switches the
     * subscription to LISTEN_NONE so call-state events stop arriving.
     */
    public void setTelePhonyWorkListener(TelPhoneStateListener listener) {
        this.telePhonyWorkListener = listener;
        if (telephonyManager != null) {
            telephonyManager.listen(this.listener,
                    listener == null ? PhoneStateListener.LISTEN_NONE : PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private TelPhoneStateListener telePhonyWorkListener;

    private TelephonyManager telephonyManager;

    /**
     * A single final instance is passed to every listen call, so a later LISTEN_NONE call cancels
     * the same subscription that onReceive made.
     */
    private final PhoneStateListener listener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Any state other than these three is ignored, and no callback fires while the
            // callback field is null.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (telePhonyWorkListener != null) {
                        telePhonyWorkListener.callStateIdle();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (telePhonyWorkListener != null) {
                        telePhonyWorkListener.callStateOffHook();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (telePhonyWorkListener != null) {
                        telePhonyWorkListener.callStateRinging();
                    }
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_NEW_OUTGOING_CALL)) {
            if (telePhonyWorkListener != null) {
                telePhonyWorkListener.callStateDialing();
            }
        } else {
            // Each such broadcast calls listen again with the same listener and keeps the latest
            // manager for setTelePhonyWorkListener.
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
                telephonyManager = manager;
            }
        }
    }

    public interface TelPhoneStateListener {
        void callStateIdle();
        void callStateOffHook();
        void callStateRinging();
        void callStateDialing();
    }

}
