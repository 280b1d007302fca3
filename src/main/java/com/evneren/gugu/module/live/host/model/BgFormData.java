/*
 * Immutable background form value built only through static factories that choose between a still
 * and an effect type. Equality and hashing cover all three fields, so instances work as map keys
 * or for change checks.
 */
package com.evneren.gugu.module.live.host.model;

import android.support.annotation.Nullable;
import android.support.v4.util.ObjectsCompat;

/**
 * 背景表单数据
 */

public class BgFormData {

    public static final int TYPE_STILL = 0;
    public static final int TYPE_EFFECT = 1;

    public final int type;
    public final String name;
    @Nullable
    public final String url;

    /**
     * The private constructor leaves the factories as the only way in, so name is always the empty
     * string.
     */
    private BgFormData(int type, String name, @Nullable String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BgFormData that = (BgFormData) o;
        return type == that.type &&
                ObjectsCompat.equals(name, that.name) &&
                ObjectsCompat.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(type, name, url);
    }

    public static BgFormData newStillBgData(String url) {
        return new BgFormData(TYPE_STILL, "", url);
    }

    public static BgFormData newEffectBgData(String url) {
        return new BgFormData(TYPE_EFFECT, "", url);
    }

    /**
     * Keeps the effect type with a null url, which marks the effect as removed.
     */
    public static BgFormData clearEffectBgData() {
        return new BgFormData(TYPE_EFFECT, "", null);
    }
}
