package com.evneren.gugu.modules.im.group.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A page of my group chats and the total count.
 */
public class ChatGroupListVal implements Serializable {
    public int counts;
    public List<ChatGroupInfoVal.GroupInfo> list;
}
