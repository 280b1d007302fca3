/*
 * Local follow request that holds only a reason string.
 */
package com.evneren.gugu.module.live.host.model;

public class LiveRequestFollowMessage extends LiveMessage {
    public String reason;
}
