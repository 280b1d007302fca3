package com.evneren.gugu.data.component.im.core.contact;

public class IMGroup {
    public String avatar;
    public String desc;
    public String groupID;
    public int groupType;
    public String groupTypeName;
    public int memberCount;
    public CharSequence name;
    public boolean closure;
    public boolean forbid;
    public boolean join;
    public boolean member;
    public boolean silent;

    public IMGroup(String text) {
        // MANUAL
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDesc() {
        return desc;
    }

    public String getGroupID() {
        return groupID;
    }

    public int getGroupType() {
        return groupType;
    }

    public String getGroupTypeName() {
        return groupTypeName;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public CharSequence getName() {
        return name;
    }

    public boolean isClosure() {
        return closure;
    }

    public boolean isForbid() {
        return forbid;
    }

    public boolean isJoin() {
        return join;
    }

    public boolean isMember() {
        return member;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setClosure(boolean closure) {
        this.closure = closure;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setForbid(boolean forbid) {
        this.forbid = forbid;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setGroupTypeName(String groupTypeName) {
        this.groupTypeName = groupTypeName;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setName(CharSequence name) {
        this.name = name;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }
}
