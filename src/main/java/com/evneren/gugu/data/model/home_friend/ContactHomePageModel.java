/*
 * Data holder for a home page response: unread counts as strings, an int red-point value, and
 * nested club and action info.
 */
package com.evneren.gugu.data.model.home_friend;

import com.evneren.gugu.data.model.subscribed.CircleOfConcernActionInfo;

public class ContactHomePageModel {

    public String noti_unread_num;
    public String official_unread_num;
    public String find_friend_unread_num;
    public int game_house_red_point;
    public ClubInfo club_info;
    public CircleOfConcernActionInfo action_info;

    /**
     * Non-static inner class, so each instance belongs to an enclosing ContactHomePageModel.
     */
    public class ClubInfo {
        public String club_id;
        public String name;
        public String logo_url;
        public int logo_frame;
        public String unread_num;
    }
}
