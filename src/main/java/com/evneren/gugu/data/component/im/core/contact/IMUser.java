package com.evneren.gugu.data.component.im.core.contact;

import com.evneren.gugu.data.model.user.UserLevel;

public class IMUser {
    public String avatar;
    public String identityDesc;
    public int identityLevel;
    public CharSequence nickname;
    public int sex;
    public int tag;
    public String userID;
    public UserLevel userLevel;
    public boolean block;
    public boolean forbid;
    public boolean friend;
    public boolean silent;
    public boolean taBlock;
    public boolean taFriend;
    public boolean vip;

    public IMUser(String text) {
        // MANUAL
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIdentityDesc() {
        return identityDesc;
    }

    public int getIdentityLevel() {
        return identityLevel;
    }

    public CharSequence getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public int getTag() {
        return tag;
    }

    public String getUserID() {
        return userID;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isForbid() {
        return forbid;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isTaBlock() {
        return taBlock;
    }

    public boolean isTaFriend() {
        return taFriend;
    }

    public boolean isVip() {
        return vip;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public void setForbid(boolean forbid) {
        this.forbid = forbid;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setIdentityDesc(String identityDesc) {
        this.identityDesc = identityDesc;
    }

    public void setIdentityLevel(int identityLevel) {
        this.identityLevel = identityLevel;
    }

    public void setNickname(CharSequence nickname) {
        this.nickname = nickname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setTaBlock(boolean taBlock) {
        this.taBlock = taBlock;
    }

    public void setTaFriend(boolean taFriend) {
        this.taFriend = taFriend;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setUserLevel(UserLevel userLevel) {
        this.userLevel = userLevel;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
