/*
 * Message carried on the EventBus between invite screens: an event type string, a result flag, a
 * paging flag and an optional invite payload.
 */
package com.evneren.gugu.modules.invite_activity.event;

import com.evneren.gugu.modules.invite_activity.value.InviteResultVal;

public class InviteInfoEvent {
    /**
     * Defaults to false, so posters that do not set it mean a normal load.
     */
    public boolean loadMore = false;
    public boolean actionResult;
    public String eventType;
    public InviteResultVal inviteInfo;
}
