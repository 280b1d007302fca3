package com.evneren.gugu.modules.im.group.domain;

import java.io.Serializable;

public class ChatGroupListVal implements Serializable {
    public String list;
    public String counts;
}
