/*
 * Response wrapper that goes from status to data to user_list, where each user has an avatar,
 * nickname, group count and id. Either data or user_list can be null when absent, so both need
 * checks before use.
 */
package com.evneren.gugu.modules.club.model;

import java.util.List;
import java.io.Serializable;

public class ComicClubMagaineShowList implements Serializable {
    private String status;
    private ComicClubMagazineShowListData data;

    public String getStatus() {
        return status;
    }

    public ComicClubMagazineShowListData getData() {
        return data;
    }

    public static class ComicClubMagaineShowUserList implements Serializable {
        private String avatar;
        private String nickname;
        /**
         * group_count is text here, while ComicClubUserInfo keeps the same count as an int.
         */
        private String group_count;
        private String user_id;

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getGroup_count() {
            return group_count;
        }

        public String getUser_id() {
            return user_id;
        }
    }

    public static class ComicClubMagazineShowListData implements Serializable {
        private List<ComicClubMagaineShowUserList> user_list;

        public List<ComicClubMagaineShowUserList> getUser_list() {
            return user_list;
        }
    }
}
