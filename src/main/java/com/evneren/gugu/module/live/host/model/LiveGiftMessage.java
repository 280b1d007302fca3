/*
 * Gift event in a live room: an int type code, ids, display urls and a count. Fields are public
 * and mutable.
 */
package com.evneren.gugu.module.live.host.model;

import android.support.v4.util.ObjectsCompat;

/**
 * 直播礼物消息
 */

public class LiveGiftMessage extends LiveMessage {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_SVGA = 2;

    /**
     * Stays TYPE_UNKNOWN unless the builder of the message sets a type.
     */
    public int type = TYPE_UNKNOWN;
    public String id;
    public String name;
    public String imageThumbUrl;
    public String svgaUrl;
    public int count;

    /**
     * Compares all six gift fields but not the inherited sender, so identical gifts from different
     * users are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LiveGiftMessage that = (LiveGiftMessage) o;
        return type == that.type &&
                count == that.count &&
                ObjectsCompat.equals(id, that.id) &&
                ObjectsCompat.equals(name, that.name) &&
                ObjectsCompat.equals(imageThumbUrl, that.imageThumbUrl) &&
                ObjectsCompat.equals(svgaUrl, that.svgaUrl);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(type, id, name, imageThumbUrl, svgaUrl, count);
    }
}
