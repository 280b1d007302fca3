/*
 * Response for club sign-in: a status plus data with the sign list, first-sign flag, rank, award,
 * award list, last award, and sign and member counts. ComicClubSign is one member's entry with id,
 * avatar, signed flag and award. ComicClubAward is a label paired with a coin amount. Every value
 * is a String, including counts and flags, so numeric use needs parsing.
 */
package com.evneren.gugu.modules.club.model;

import java.util.List;
import java.io.Serializable;

public class ComicClubSignin implements Serializable {
    private String status;
    private ComicClubSigninData data;

    public String getStatus() {
        return status;
    }

    public ComicClubSigninData getData() {
        return data;
    }

    public static class ComicClubAward implements Serializable {
        private String str;
        /**
         * coins is text, so a value such as "5" must be parsed before it is added up.
         */
        private String coins;

        public String getStr() {
            return str;
        }

        public String getCoins() {
            return coins;
        }
    }

    public static class ComicClubSign implements Serializable {
        private String user_id;
        private String avatar;
        /**
         * The sign flag is text; compare it with equals.
         */
        private String is_sign;
        private String award;

        public String getUser_id() {
            return user_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getIs_sign() {
            return is_sign;
        }

        public String getAward() {
            return award;
        }
    }

    public static class ComicClubSigninData implements Serializable {
        private List<ComicClubSign> sign_list;
        /**
         * is_first is also a text flag, not a boolean.
         */
        private String is_first;
        private String rank;
        private String award;
        private List<ComicClubAward> award_list;
        private String last_award;
        /**
         * Both counts are text; for example, sign_num "12" and member_num "30" give 12 of 30
         * members signed only after parsing.
         */
        private String sign_num;
        private String member_num;

        public List<ComicClubSign> getSign_list() {
            return sign_list;
        }

        public String getIs_first() {
            return is_first;
        }

        public String getRank() {
            return rank;
        }

        public String getAward() {
            return award;
        }

        public List<ComicClubAward> getAward_list() {
            return award_list;
        }

        public String getLast_award() {
            return last_award;
        }

        public String getSign_num() {
            return sign_num;
        }

        public String getMember_num() {
            return member_num;
        }
    }
}
