/*
 * Wraps a system conversation response decoded by Gson: a has_friend integer and a list of
 * SysConversationRef entries, the list staying null if its key is absent.
 */
package com.evneren.gugu.data.component.im.chuman.domain;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SysConversationWrap {
  @SerializedName("has_friend") private int                      hasFriend;
  @SerializedName("list")       private List<SysConversationRef> list;

  public int getHasFriend() {
    return hasFriend;
  }

  public void setHasFriend(int hasFriend) {
    this.hasFriend = hasFriend;
  }

  public List<SysConversationRef> getList() {
    return list;
  }

  public void setList(List<SysConversationRef> list) {
    this.list = list;
  }
}
