/*
 * Wraps one OkHttp Call behind ICancel, so callers can cancel it or ask whether it was cancelled
 * without touching OkHttp types.
 */
package com.evneren.gugu.common.api.core.okhttp;

import com.evneren.gugu.common.api.core.interfaces.ICancel;

import okhttp3.Call;

/**
 * Cancels an OkHttp call in flight.
 */
public class OkHttpCancel implements ICancel {
    private final Call call;

    public OkHttpCancel(Call call) {
        this.call = call;
    }

    @Override
    public boolean isCanceled() {
        return call.isCanceled();
    }

    @Override
    public void cancel() {
        call.cancel();
    }
}
