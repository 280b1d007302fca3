/*
 * A mutable bean for one chat user: an ID fixed at construction plus display, level and
 * relationship fields that callers fill in through setters. Nothing here validates, derives or
 * locks any field, so what each value means is decided by whoever fills the instance.
 */
package com.evneren.gugu.data.component.im.core.contact;

import com.evneren.gugu.data.model.user.UserLevel;

/**
 * 聊天用户: the IM user ID and what the cache and the server know about that user.
 */
public class IMUser {
    /**
     * The only field without a setter, so an instance stays tied to one user; a different user
     * needs a new IMUser.
     */
    private String userID;
    private String nickname;
    private String avatar;
    /**
     * Kept as a raw int with no range check; an unset value reads as 0.
     */
    private int sex;
    private boolean vip;
    private int identityLevel;
    private String identityDesc;
    /**
     * Stays null until setUserLevel runs, so readers must cope with a user whose level was never
     * filled in.
     */
    private UserLevel userLevel;
    private int tag;
    /**
     * Like every boolean flag here, this reads false until its setter runs, so an instance built
     * from the ID alone has all flags off.
     */
    private boolean friend;
    private boolean taFriend;
    private boolean block;
    private boolean taBlock;
    private boolean silent;
    private boolean forbid;

    /**
     * Takes only the ID; a null ID is stored as is, and every other field keeps its Java default.
     */
    public IMUser(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public int getIdentityLevel() {
        return identityLevel;
    }

    public void setIdentityLevel(int identityLevel) {
        this.identityLevel = identityLevel;
    }

    public String getIdentityDesc() {
        return identityDesc;
    }

    public void setIdentityDesc(String identityDesc) {
        this.identityDesc = identityDesc;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(UserLevel userLevel) {
        this.userLevel = userLevel;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public boolean isTaFriend() {
        return taFriend;
    }

    public void setTaFriend(boolean taFriend) {
        this.taFriend = taFriend;
    }

    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public boolean isTaBlock() {
        return taBlock;
    }

    public void setTaBlock(boolean taBlock) {
        this.taBlock = taBlock;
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
}
