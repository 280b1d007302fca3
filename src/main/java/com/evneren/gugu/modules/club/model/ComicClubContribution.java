/*
 * Holds activity figures for a club together with a per-member list. The outer object has the
 * club's activity value and rank. Each ComicClubContributionItem has a member's value, rank, type
 * code, id, nickname and avatar. Only an item's value and rank have setters, so those two can be
 * rewritten after loading.
 */
package com.evneren.gugu.modules.club.model;

import java.util.List;
import java.io.Serializable;

public class ComicClubContribution implements Serializable {
    /**
     * Value and rank are kept as strings, so arithmetic or sorting needs parsing first.
     */
    private String active_value;
    private String active_rank;
    /**
     * This is null when the payload omits it, so check it before iterating.
     */
    private List<ComicClubContributionItem> member_list;

    public String getActive_value() {
        return active_value;
    }

    public String getActive_rank() {
        return active_rank;
    }

    public List<ComicClubContributionItem> getMember_list() {
        return member_list;
    }

    public static class ComicClubContributionItem implements Serializable {
        private String active_value;
        private String active_rank;
        private int type;
        private String user_id;
        private String nick_name;
        private String avatar;

        public String getActive_value() {
            return active_value;
        }

        public void setActive_value(String active_value) {
            this.active_value = active_value;
        }

        public String getActive_rank() {
            return active_rank;
        }

        public void setActive_rank(String active_rank) {
            this.active_rank = active_rank;
        }

        public int getType() {
            return type;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
