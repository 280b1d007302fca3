package com.evneren.gugu.modules.im.message.domain;

import com.evneren.gugu.data.model.chat.ChatGroupInfo;

public class ChatMessageUserGreetVal {

    public String greet_id;
    /**
     * 1 未处理, 2 已同意, 3 直接已加入群
     */
    public int status;
    public int type; //1,好友,2,加群,3,cp 好友
    public int is_receiver; //0 否,1 是
    /**
     * Seconds as a string; the item multiplies it by 1000 before formatting.
     */
    public String time;
    public String message;
    /**
     * Empty or "0" means nothing unread.
     */
    public String unread_num;
    public ChatGroupInfo.GroupInfo obj_info; //目标对象 群/好友
    /**
     * 是否在聊天
     */
    public boolean is_in_chat = false;
}
