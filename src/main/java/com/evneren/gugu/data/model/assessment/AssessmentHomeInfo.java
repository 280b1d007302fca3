/*
 * Gson model of the assessment home screen: the assessment items with their prestige progress, the
 * list of prestige levels, a ranking comment message and the user.
 */
package com.evneren.gugu.data.model.assessment;

import com.evneren.gugu.data.model.user.PrestigeLevel;
import com.evneren.gugu.data.model.user.User;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class AssessmentHomeInfo {
    @SerializedName("assessment_items")
    public List<AssessmentItem> assessmentItems;
    @SerializedName("prestige_levels")
    public List<PrestigeLevel> prestigeLevels;
    @SerializedName("rank_comment_message")
    public RankCommentMessage rankCommentMessage;
    @SerializedName("user")
    public User user;
}
