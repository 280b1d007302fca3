/*
 * Holds one user row of the friend search results, parsed from the "user_list" entries of the
 * search response.
 */
package com.evneren.gugu.modules.im.add_friend.domain;

import com.evneren.gugu.data.model.user.UserLevel;

public class ChatSearchUserVal {
    public String user_id;
    public String avatar;
    public String nickname;
    public int is_vip;
    public String work_num;
    public String fans_num;
    public int friend_status;
    public int has_follow;
    public UserLevel userLevel;
}
