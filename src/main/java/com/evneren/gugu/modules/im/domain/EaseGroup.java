package com.evneren.gugu.modules.im.domain;

/**
 * A chat group as reported when I leave it or it is dissolved: its id and name.
 */
public class EaseGroup {
    private String groupId;
    private String groupName;

    public EaseGroup(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
}
