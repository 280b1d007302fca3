/*
 * Two transition effects, each with a display label; Gson reads and writes them as "none" and
 * "dark_curtain", and toggle flips one into the other.
 */
package com.evneren.gugu.module.movie.data.enums;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public enum PassEffectType {
    @SerializedName("none")
    NONE("瞬变"),
    @SerializedName("dark_curtain")
    DARK_CURTAIN("翻页");

    public final @NonNull String label;

    PassEffectType(@NonNull String label) {
        this.label = label;
    }

    public @NonNull PassEffectType toggle() {
        return this == NONE ? DARK_CURTAIN : NONE;
    }
}
