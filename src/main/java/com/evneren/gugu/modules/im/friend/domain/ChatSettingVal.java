/*
 * Plain holder for one chat setting row: an id, a display name, an on/off value stored as 1 or 0,
 * a description, and the show_right_arrow and has_on_off display flags. The ID_ constants name the
 * id values 1 to 7.
 */
package com.evneren.gugu.modules.im.friend.domain;

public class ChatSettingVal {

    public static final int ID_CHAT_NOTIFY = 1;// 聊天通知
    public static final int ID_GETUI_MSG = 2;// 新消息通知
    public static final int ID_CALL_NOTIFY = 3;// 来电提示
    public static final int ID_LIVE_NOTIFY = 4;// 加关心/直播通知
    public static final int ID_CHANNEL_INVITE = 5;// 贺卡邀请
    public static final int ID_CLUB_INVITE = 6;// 公会邀请
    public static final int ID_FRIEND_GREET = 7;// 好友招呼

    public int id;
    public String name;
    public int is_on_off;//  1打开，0关闭
    public String desc;
    public boolean show_right_arrow;
    public boolean has_on_off;
}
