/*
 * Holds a group's details in plain mutable fields, keyed by a group ID that is set only in the
 * constructor and has no setter. The name, type, avatar, description, member count and the join,
 * member, silent, forbid and closure flags are each set on their own; nothing here ties one flag
 * to another or checks a value.
 */
package com.evneren.gugu.data.component.im.core.contact;

/**
 * 聊天群: the IM group ID and what the cache and the server know about that group.
 */
public class IMGroup {
    private String groupID;
    private String name;
    private int groupType;
    private String groupTypeName;
    private String avatar;
    private String desc;
    private int memberCount;
    private boolean join;
    private boolean member;
    private boolean silent;
    private boolean forbid;
    private boolean closure;

    /**
     * Only the ID is set here; the other fields stay null, 0 or false until their setters are
     * called.
     */
    public IMGroup(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getGroupTypeName() {
        return groupTypeName;
    }

    public void setGroupTypeName(String groupTypeName) {
        this.groupTypeName = groupTypeName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        // The count is stored as given, with no check against the number of members known
        // elsewhere.
        this.memberCount = memberCount;
    }

    public boolean isJoin() {
        return join;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    public boolean isMember() {
        return member;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isForbid() {
        return forbid;
    }

    public void setForbid(boolean forbid) {
        this.forbid = forbid;
    }

    public boolean isClosure() {
        return closure;
    }

    public void setClosure(boolean closure) {
        this.closure = closure;
    }
}
