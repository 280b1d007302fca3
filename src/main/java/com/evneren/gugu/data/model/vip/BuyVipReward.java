/*
 * Serializable Gson model of rewards tied to buying VIP: one recharge reward page and a list of
 * yearly VIP rewards. Both nested types are Serializable too, so Java serialization of the outer
 * object can reach them.
 */
package com.evneren.gugu.data.model.vip;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class BuyVipReward implements Serializable {
    @SerializedName("recharge_reward")
    public RechargeReward rechargeReward;
    @SerializedName("year_vip_reward_list")
    public List<YearVipReward> yearVipRewardList;

    public RechargeReward getRechargeReward() {
        return rechargeReward;
    }

    public List<YearVipReward> getYearVipRewardList() {
        return yearVipRewardList;
    }

    /**
     * One yearly VIP reward with an image, a title and a num value.
     */
    public static class YearVipReward implements Serializable {
        @SerializedName("img")
        public String img;
        /**
         * num is a String, not an int, so getNum() returns it exactly as sent.
         */
        @SerializedName("num")
        public String num;
        @SerializedName("title")
        public String title;

        public String getImg() {
            return img;
        }

        public String getNum() {
            return num;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * The recharge reward page: status 1 while it is on, and its url.
     */
    public static class RechargeReward implements Serializable {
        @SerializedName("status")
        public int status;
        @SerializedName("url")
        public String url;

        public int getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }
    }
}
