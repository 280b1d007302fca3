package com.evneren.gugu.modules.im.group.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A page of group members (or friends) and the total count.
 */
public class ChatGroupMemberListVal implements Serializable {
    public int counts;
    public List<ChatGroupMemberVal> list;
}
