/*
 * Holds five totals read by Gson, each an int that stays 0 when its key is missing from the JSON.
 * It exposes them through getters only, with no setters, so values change only by writing the
 * public fields.
 */
package com.evneren.gugu.data.model.channel;

import com.google.gson.annotations.SerializedName;

public class ChannelContribute {
    @SerializedName("audit_num")
    public int audit_num;
    @SerializedName("offer_coins")
    public int offer_coins;
    @SerializedName("offer_gold_gems")
    public int offer_gold_gems;
    @SerializedName("suc_invite_num")
    public int suc_invite_num;
    @SerializedName("suc_recommend_num")
    public int suc_recommend_num;

    public int getAudit_num() {
        return audit_num;
    }

    public int getOffer_coins() {
        return offer_coins;
    }

    public int getOffer_gold_gems() {
        return offer_gold_gems;
    }

    public int getSuc_invite_num() {
        return suc_invite_num;
    }

    public int getSuc_recommend_num() {
        return suc_recommend_num;
    }
}
