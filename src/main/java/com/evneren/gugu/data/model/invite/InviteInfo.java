/*
 * Summarises invitations: invite and invitee counts, gem totals, an is_activity flag, notice text,
 * and lists of award grades and rules.
 */
package com.evneren.gugu.data.model.invite;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class InviteInfo {
    @SerializedName("award_grade")
    public List<InviteAwardGrade> awardGrade;
    /**
     * Gem amounts here are ints, while each InviteAwardGrade keeps its gem values as strings.
     */
    @SerializedName("gold_gems")
    public int goldGems;
    @SerializedName("invite_num")
    public int inviteNum;
    @SerializedName("invitee_num")
    public int inviteeNum;
    @SerializedName("is_activity")
    public int isActivity;
    @SerializedName("normal_gems")
    public int normalGems;
    @SerializedName("notice")
    public String notice;
    @SerializedName("rules")
    public List<InviteRule> rules;
    @SerializedName("total_gems")
    public int totalGems;
    @SerializedName("total_gold_gems")
    public int totalGoldGems;
}
