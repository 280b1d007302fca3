/*
 * Event object that carries a single show flag to its receivers.
 */
package com.evneren.gugu.modules.home.follower;

public class FollowUnreadEvent {
    public boolean show;

    public FollowUnreadEvent(boolean show) {
        this.show = show;
    }
}
