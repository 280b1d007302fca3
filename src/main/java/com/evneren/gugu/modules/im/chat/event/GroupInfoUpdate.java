/*
 * Immutable event carrying a group ID and its new isSlient flag.
 */
package com.evneren.gugu.modules.im.chat.event;

public class GroupInfoUpdate {
    public final String groupId;
    public final boolean isSlient;

    public GroupInfoUpdate(String groupId, boolean isSlient) {
        this.groupId = groupId;
        this.isSlient = isSlient;
    }

}
