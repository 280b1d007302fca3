/*
 * Holds a group-chat invite list: a count plus its member entries.
 */
package com.evneren.gugu.modules.im.contact.apply.data;

import com.evneren.gugu.modules.im.group.domain.ChatGroupMemberVal;

import java.util.List;

/**
 * 群聊 邀请
 */
public class InviteList {
    public int counts;
    public List<ChatGroupMemberVal> list;
}
