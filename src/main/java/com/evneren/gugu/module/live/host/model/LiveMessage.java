/*
 * Abstract base for all room messages. It holds only an optional sender.
 */
package com.evneren.gugu.module.live.host.model;

import android.support.annotation.Nullable;

/**
 * 直播间消息
 */
public abstract class LiveMessage {
    @Nullable
    public LiveUser sender;
}
