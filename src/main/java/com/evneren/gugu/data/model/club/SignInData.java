/*
 * Gson reads a club sign-in page: summary values kept as Strings, an award_list of ComicClubAward
 * entries and a sign_list of ComicClubSign member rows. Number-like values such as rank, sign_num,
 * member_num and is_first arrive as Strings, so callers must parse them or compare them as text.
 * The only int is identityLevel in ComicClubSign. No class here has a setter.
 */
package com.evneren.gugu.data.model.club;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class SignInData {
    @SerializedName("award")
    public String award;
    @SerializedName("award_list")
    public List<ComicClubAward> award_list;
    @SerializedName("is_first")
    public String is_first;
    @SerializedName("last_award")
    public String last_award;
    @SerializedName("member_num")
    public String member_num;
    @SerializedName("rank")
    public String rank;
    @SerializedName("sign_list")
    public List<ComicClubSign> sign_list;
    @SerializedName("sign_num")
    public String sign_num;

    public String getAward() {
        return award;
    }

    public List<ComicClubAward> getAward_list() {
        return award_list;
    }

    public String getIs_first() {
        return is_first;
    }

    public String getLast_award() {
        return last_award;
    }

    public String getMember_num() {
        return member_num;
    }

    public String getRank() {
        return rank;
    }

    public List<ComicClubSign> getSign_list() {
        return sign_list;
    }

    public String getSign_num() {
        return sign_num;
    }

    /**
     * One award entry holds coins and str, both as Strings taken as they are.
     */
    public static class ComicClubAward {
        @SerializedName("coins")
        public String coins;
        @SerializedName("str")
        public String str;

        public String getCoins() {
            return coins;
        }

        public String getStr() {
            return str;
        }
    }

    /**
     * One member's sign-in row. is_sign is a String, so any check against it must compare text
     * rather than a number.
     */
    public static class ComicClubSign {
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("award")
        public String award;
        @SerializedName("identity_level")
        public int identityLevel;
        @SerializedName("is_sign")
        public String is_sign;
        @SerializedName("user_id")
        public String user_id;

        public String getAvatar() {
            return avatar;
        }

        public String getAward() {
            return award;
        }

        public int getIdentityLevel() {
            return identityLevel;
        }

        public String getIs_sign() {
            return is_sign;
        }

        public String getUser_id() {
            return user_id;
        }
    }
}
