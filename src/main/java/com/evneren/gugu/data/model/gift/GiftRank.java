/*
 * Gson fills this with a gift ranking: the ranked users, each with avatar, identity level and user
 * id, and the total number of people who gave gifts. The list keeps the JSON's order; nothing here
 * sorts it. Each getter returns its public field unchanged.
 */
package com.evneren.gugu.data.model.gift;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class GiftRank {
    @SerializedName("gift_rank")
    public List<GiftRank.Rank> gift_rank;
    @SerializedName("total_gift_people")
    public int total_gift_people;

    public List<GiftRank.Rank> getGift_rank() {
        return gift_rank;
    }

    public int getTotal_gift_people() {
        return total_gift_people;
    }

    public static class Rank {
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("identity_level")
        public int identityLevel;
        @SerializedName("user_id")
        public String user_id;

        public String getAvatar() {
            return avatar;
        }

        public int getIdentityLevel() {
            return identityLevel;
        }

        public String getUser_id() {
            return user_id;
        }
    }
}
