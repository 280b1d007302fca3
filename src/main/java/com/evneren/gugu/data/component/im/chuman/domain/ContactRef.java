/*
 * Holds one contact entry decoded by Gson from the JSON keys chat_type, friend_info and
 * group_info, nesting a UserRef and a GroupRef; it only stores and returns them, so which nested
 * object is present depends on the incoming data.
 */
package com.evneren.gugu.data.component.im.chuman.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContactRef implements Serializable {
  private static final long serialVersionUID = -3193238493856901200L;
  @SerializedName("chat_type")  private int      chatType;
  @SerializedName("friend_info") private UserRef  friendInfo;
  @SerializedName("group_info")  private GroupRef groupInfo;

  public int getChatType() {
    return chatType;
  }

  public void setChatType(int chatType) {
    this.chatType = chatType;
  }

  public UserRef getFriendInfo() {
    return friendInfo;
  }

  public void setFriendInfo(UserRef friendInfo) {
    this.friendInfo = friendInfo;
  }

  public GroupRef getGroupInfo() {
    return groupInfo;
  }

  public void setGroupInfo(GroupRef groupInfo) {
    this.groupInfo = groupInfo;
  }
}
