/*
 * Immutable event holding one non-null ArtSerialInfo, set only in the constructor.
 */
package com.evneren.gugu.modules.drama.event;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.art.ArtSerialInfo;

public class SerialDescDataChangeEvent {
    @NonNull
    public final ArtSerialInfo serialInfo;

    public SerialDescDataChangeEvent(@NonNull ArtSerialInfo serialInfo) {
        this.serialInfo = serialInfo;
    }
}
