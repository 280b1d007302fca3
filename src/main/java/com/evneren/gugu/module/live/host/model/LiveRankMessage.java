package com.evneren.gugu.module.live.host.model;

import com.evneren.gugu.data.model.user.User;

import java.util.List;

/**
 * 钻石榜消息: the users at the top of the diamond rank.
 */
public class LiveRankMessage extends LiveMessage {
    public List<User> rankUsers;
}
