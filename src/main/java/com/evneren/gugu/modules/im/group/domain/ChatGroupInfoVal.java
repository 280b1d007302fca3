/*
 * Holds the data for a group: permission flags, group details and the member list. Fields use
 * JSON-style names exactly as written, with no mapping annotations.
 */
package com.evneren.gugu.modules.im.group.domain;

import java.util.List;

public class ChatGroupInfoVal {

    public Permiss permiss;
    public GroupInfo obj_info;
    /**
     * ChatGroupSettingMemberItem reads this list's size and elements without checking it, so it
     * must not be null there.
     */
    public List<ChatGroupMemberVal> member_list;

    public static class Permiss {

        public int allow_add; // 是否允许添加成员
        public int allow_quit; // 是否允许退出群聊
    }

    public static class GroupInfo {
        public String im_id;
        public int no_remind; // 是否免打扰
        public String obj_id;
        public String obj_img;
        public int obj_member_num;
        public String obj_name;
        public int obj_type;
        public String obj_type_name;
    }

}
