/*
 * Serializable holder for gift ranking data: a count of people who gave gifts plus an ordered list
 * of entries, each holding a user id and an avatar string. The count and the list are set
 * separately, so nothing ties the count to the list's size.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;
import java.util.List;

public class GiftRank implements Serializable {
    private int total_gift_people;
    private List<Rank> gift_rank;

    public int getTotal_gift_people() {
        return total_gift_people;
    }

    public void setTotal_gift_people(int total_gift_people) {
        this.total_gift_people = total_gift_people;
    }

    public List<Rank> getGift_rank() {
        return gift_rank;
    }

    public void setGift_rank(List<Rank> gift_rank) {
        this.gift_rank = gift_rank;
    }

    @Override
    public String toString() {
        // A null list prints as "null"; otherwise the list's own toString calls each Rank's
        // toString below.
        return "GiftRank{" +
                "total_gift_people=" + total_gift_people +
                ", gift_rank=" + gift_rank +
                '}';
    }

    /**
     * A non-static inner class, so each Rank holds a reference to a GiftRank and must be created
     * through one (giftRank.new Rank()); serializing a Rank also serializes that enclosing
     * GiftRank.
     */
    public class Rank implements Serializable {
        private String user_id;
        private String avatar;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        @Override
        public String toString() {
            return "Rank{" +
                    "user_id='" + user_id + '\'' +
                    ", avatar='" + avatar + '\'' +
                    '}';
        }
    }
}
