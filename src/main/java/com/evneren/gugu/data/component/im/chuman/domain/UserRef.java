/*
 * Carries a user record decoded by Gson from JSON keys and converts it into the core IMUser model.
 * Most fields are strings or integer flags; parseIMUser copies them into a new IMUser keyed by
 * userId, mapping each flag to a boolean and passing the level, tag and identity values through
 * unchanged.
 */
package com.evneren.gugu.data.component.im.chuman.domain;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.model.user.UserLevel;

import java.io.Serializable;

public class UserRef implements Serializable {

  private static final long serialVersionUID = -3212091964318273662L;
  @SerializedName("im_id")    private String      imId;
  @SerializedName("user_id")  private String      userId;
  @SerializedName("nickname") private String      nickname;
  @SerializedName("avatar")   private String      avatar;
  /**
   * Unlike the snake_case keys around it, this key is camelCase, so the JSON must spell it exactly
   * userLevel or the field stays null.
   */
  @SerializedName("userLevel") private UserLevel  userLevel;
  /**
   * Like the other is_ and in_ flags, parseIMUser treats this as true only when it equals 1.
   */
  @SerializedName("is_vip")   private int         isVip;
  /**
   * tag is an integer copied as-is into IMUser, not converted to a boolean.
   */
  @SerializedName("tag")      private int         tag;
  /**
   * 1 : muted (no reminders)
   */
  @SerializedName("no_remind") private int        noRemind;
  @SerializedName("is_friend") private int        isFriend;
  @SerializedName("in_black")  private int        inBlack;
  @SerializedName("is_ta_friend") private int     isTaFriend;
  @SerializedName("in_ta_black") private int      inTaBlack;
  @SerializedName("is_forbid") private int        isForbid;
  /**
   * identityLevel and identityDesc are copied raw into the IMUser, with no mapping.
   */
  @SerializedName("identity_level") private int   identityLevel;
  @SerializedName("identity_desc") private String identityDesc;

  public String getImId() {
    return imId;
  }

  public void setImId(String imId) {
    this.imId = imId;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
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

  public UserLevel getUserLevel() {
    return userLevel;
  }

  public void setUserLevel(UserLevel userLevel) {
    this.userLevel = userLevel;
  }

  public int getIsVip() {
    return isVip;
  }

  public void setIsVip(int isVip) {
    this.isVip = isVip;
  }

  public int getTag() {
    return tag;
  }

  public void setTag(int tag) {
    this.tag = tag;
  }

  public int getNoRemind() {
    return noRemind;
  }

  public void setNoRemind(int noRemind) {
    this.noRemind = noRemind;
  }

  public int getIsFriend() {
    return isFriend;
  }

  public void setIsFriend(int isFriend) {
    this.isFriend = isFriend;
  }

  public int getInBlack() {
    return inBlack;
  }

  public void setInBlack(int inBlack) {
    this.inBlack = inBlack;
  }

  public int getIsTaFriend() {
    return isTaFriend;
  }

  public void setIsTaFriend(int isTaFriend) {
    this.isTaFriend = isTaFriend;
  }

  public int getInTaBlack() {
    return inTaBlack;
  }

  public void setInTaBlack(int inTaBlack) {
    this.inTaBlack = inTaBlack;
  }

  public int getIsForbid() {
    return isForbid;
  }

  public void setIsForbid(int isForbid) {
    this.isForbid = isForbid;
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

  /**
   * Creates a new IMUser on every call, identified by userId; imId plays no part in the result.
   */
  public IMUser parseIMUser() {
    IMUser user = new IMUser(userId);
    user.setNickname(nickname);
    user.setAvatar(avatar);
    user.setUserLevel(userLevel);
    // Example: isVip 1 gives vip true, while isVip 0 or 2 gives false; the same rule applies to
    // every flag below.
    user.setVip(isVip == 1);
    user.setTag(tag);
    user.setFriend(isFriend == 1);
    user.setTaFriend(isTaFriend == 1);
    // noRemind maps to silent and inBlack to block, so the names differ between this record and
    // IMUser.
    user.setSilent(noRemind == 1);
    user.setBlock(inBlack == 1);
    user.setTaBlock(inTaBlack == 1);
    user.setForbid(isForbid == 1);
    user.setIdentityLevel(identityLevel);
    user.setIdentityDesc(identityDesc);
    return user;
  }
}
