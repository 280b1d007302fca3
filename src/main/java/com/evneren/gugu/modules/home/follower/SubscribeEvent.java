/*
 * Immutable event that pairs an art id with its new subscribed state.
 */
package com.evneren.gugu.modules.home.follower;

public class SubscribeEvent {
    public final String artId;
    public final boolean isSubscribed;

    public SubscribeEvent(String artId, boolean isSubscribed) {
        this.artId = artId;
        this.isSubscribed = isSubscribed;
    }
}
