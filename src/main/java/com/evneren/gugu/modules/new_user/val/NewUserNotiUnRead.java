/*
 * Unread notification counts held as three strings, one each for greeting, official and system
 * messages, nested under noti_unread.
 */
package com.evneren.gugu.modules.new_user.val;

public class NewUserNotiUnRead {
    public NewUserNotiUnReadVal noti_unread;

    public class NewUserNotiUnReadVal {
        public String greet;//问候
        public String official;//官方
        public String system;//系统
    }
}
