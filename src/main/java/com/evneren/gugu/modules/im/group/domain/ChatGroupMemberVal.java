package com.evneren.gugu.modules.im.group.domain;

import java.io.Serializable;

public class ChatGroupMemberVal implements Serializable {
    public String user_id;
    public int is_vip;
    public String avatar;
    public int identityLevel;
    public String nickname;
    public int userLevel;
    public int is_add;
    public int is_more;
}
