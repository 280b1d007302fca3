/*
 * Room message that carries a background type code and an optional url. Its mutable public fields
 * are filled in by the code that builds it.
 */
package com.evneren.gugu.module.live.host.model;

import android.support.annotation.Nullable;
import android.support.v4.util.ObjectsCompat;

/**
 * 直播背景消息
 */

public class LiveBgMessage extends LiveMessage {

    /**
     * 官方背景
     */
    public static final int TYPE_STILL_OFFICIAL = 0;
    /**
     * 官方特效
     */
    public static final int TYPE_EFFECT = 1;
    /**
     * 用户自定义背景
     */
    public static final int TYPE_STILL_USER = 2;

    // 类型
    public int type;
    @Nullable
    // 背景地址
    public String url;

    /**
     * Equality uses only type and url, not the inherited sender, so the same background from two
     * senders compares equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LiveBgMessage that = (LiveBgMessage) o;
        return type == that.type &&
                ObjectsCompat.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(type, url);
    }

}
