/*
 * Gson reads a reward summary: the group name, the my_ avatar, rank and gift totals, the group
 * totals and a list of RewardListData rows. The my_ gift totals are longs while the group totals
 * are ints, so mixing them in arithmetic widens the result to long. setList lets callers replace
 * the rows after loading.
 */
package com.evneren.gugu.data.model.comic;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class RewardInfo {
    @SerializedName("group_name")
    public String group_name;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("list")
    public List<RewardListData> list;
    @SerializedName("my_avatar")
    public String my_avatar;
    @SerializedName("my_gift_coins")
    public long my_gift_coins;
    @SerializedName("my_gift_gems")
    public long my_gift_gems;
    @SerializedName("my_rank")
    public int my_rank;
    @SerializedName("total_gift_coins")
    public int total_gift_coins;
    @SerializedName("total_gift_gems")
    public int total_gift_gems;

    public String getGroup_name() {
        return group_name;
    }

    public int getIdentityLevel() {
        return identityLevel;
    }

    public List<RewardListData> getList() {
        return list;
    }

    public String getMy_avatar() {
        return my_avatar;
    }

    public long getMy_gift_coins() {
        return my_gift_coins;
    }

    public long getMy_gift_gems() {
        return my_gift_gems;
    }

    public int getMy_rank() {
        return my_rank;
    }

    public int getTotal_gift_coins() {
        return total_gift_coins;
    }

    public int getTotal_gift_gems() {
        return total_gift_gems;
    }

    /**
     * Replaces the list reference and leaves the old list unchanged.
     */
    public void setList(List<RewardListData> list) {
        this.list = list;
    }
}
