/*
 * Pairs a count with a list of friend entries received together.
 */
package com.evneren.gugu.modules.im.add_friend.domain;

import java.util.List;

public class ChatContactsFriend {
    public int counts;
    public List<ChatAddFriendVal> list;
}
