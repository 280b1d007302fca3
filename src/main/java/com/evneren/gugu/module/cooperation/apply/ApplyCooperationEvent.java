/*
 * Immutable EventBus message posted after a successful application, carrying the cooperation id
 * and the server's apply id, which is null when the reply has none.
 */
package com.evneren.gugu.module.cooperation.apply;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ApplyCooperationEvent {
    @NonNull
    public final String cooperationId;
    @Nullable
    public final String applyCooperationId;

    public ApplyCooperationEvent(@NonNull String cooperationId, @Nullable String applyCooperationId) {
        this.cooperationId = cooperationId;
        this.applyCooperationId = applyCooperationId;
    }
}
