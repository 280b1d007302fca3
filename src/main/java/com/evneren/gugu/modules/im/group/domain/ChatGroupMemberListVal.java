package com.evneren.gugu.modules.im.group.domain;

import java.io.Serializable;

public class ChatGroupMemberListVal implements Serializable {
    public String list;
    public String counts;
}
