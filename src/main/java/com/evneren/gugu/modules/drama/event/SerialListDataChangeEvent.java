/*
 * Immutable event holding one non-null ArtSerialInfo fixed at construction; only its class sets it
 * apart from SerialDescDataChangeEvent.
 */
package com.evneren.gugu.modules.drama.event;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.art.ArtSerialInfo;

public class SerialListDataChangeEvent {
    @NonNull
    public final ArtSerialInfo serialInfo;

    public SerialListDataChangeEvent(@NonNull ArtSerialInfo serialInfo) {
        this.serialInfo = serialInfo;
    }
}
