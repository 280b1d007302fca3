package com.evneren.gugu.data.model.vip;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Collection;

public class BuyVipReward implements Serializable {
    @SerializedName("recharge_reward")
    public Object rechargeReward;
    @SerializedName("year_vip_reward_list")
    public Collection yearVipRewardList;

    public Object getRechargeReward() {
        return rechargeReward;
    }

    public Collection getYearVipRewardList() {
        return yearVipRewardList;
    }

    public static class YearVipReward {
        @SerializedName("img")
        public String img;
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
}
