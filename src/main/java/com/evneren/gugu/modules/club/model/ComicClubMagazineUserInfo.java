/*
 * Response wrapper for a user's magazine page. It holds a status, then data with the user's
 * profile (ComicClubUserInfo) and their groups (ComicClubGroupList). Each group has a cover,
 * title, comic count, id and a has_magazine text flag. That flag is the only field with a setter,
 * so it can be changed after loading.
 */
package com.evneren.gugu.modules.club.model;

import java.util.List;
import java.io.Serializable;

public class ComicClubMagazineUserInfo implements Serializable {
    private String status;
    private ComicClubMagazineUserInfoData data;

    public String getStatus() {
        return status;
    }

    public ComicClubMagazineUserInfoData getData() {
        return data;
    }

    public static class ComicClubGroupList implements Serializable {
        private String title_image;
        private int comic_count;
        private String title;
        /**
         * Because it is a String, compare it with equals.
         */
        private String has_magazine;
        private String group_id;

        public String getTitle_image() {
            return title_image;
        }

        public int getComic_count() {
            return comic_count;
        }

        public String getTitle() {
            return title;
        }

        public String getHas_magazine() {
            return has_magazine;
        }

        public void setHas_magazine(String has_magazine) {
            this.has_magazine = has_magazine;
        }

        public String getGroup_id() {
            return group_id;
        }
    }

    public static class ComicClubMagazineUserInfoData implements Serializable {
        private ComicClubUserInfo user_info;
        /**
         * The group list may be null when the payload omits it.
         */
        private List<ComicClubGroupList> group_list;

        public ComicClubUserInfo getUser_info() {
            return user_info;
        }

        public List<ComicClubGroupList> getGroup_list() {
            return group_list;
        }
    }

    public static class ComicClubUserInfo implements Serializable {
        private String avatar;
        private String nickname;
        /**
         * sex is text here, whereas ClubUser keeps it as an int.
         */
        private String sex;
        /**
         * An int here, while ComicClubMagaineShowUserList carries the same count as text.
         */
        private int group_count;

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getSex() {
            return sex;
        }

        public int getGroup_count() {
            return group_count;
        }
    }
}
