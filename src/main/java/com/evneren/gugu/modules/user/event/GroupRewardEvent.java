/*
 * Event value carrying a name, user id and group id.
 */
package com.evneren.gugu.modules.user.event;

public class GroupRewardEvent {
    private String name;
    private String userId;
    private String groupId;

    /**
     * All three values are set only here, since the class has no setters.
     */
    public GroupRewardEvent(String name, String userId, String groupId) {
        this.name = name;
        this.userId = userId;
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public String getGroupId() {
        return groupId;
    }
}
