/*
 * Holds one answer to a reward question as read from JSON: its author, text, images, counters,
 * comments and several int flags. Most field names match the JSON keys directly. The answer list
 * screen fills these objects and updates some of them in place.
 */
package com.evneren.gugu.modules.new_offer_reward.domain;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.user.UserLevel;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;

import java.io.Serializable;
import java.util.List;

public class NewOfferRewardAnswers implements Serializable {

    public boolean is_detail = false;
    public int is_vip;
    public int has_like;
    public int allow_accept;
    public int allow_edit;
    public int is_accept;
    /**
     * The answer list fragment overwrites this with 1 when its user id matches the signed-in user,
     * and 0 otherwise.
     */
    public int is_rewarder;
    public int type;
    public UserLevel userLevel;
    public String answer_id;
    public String reward_question_id;
    public String user_id;
    public String avatar;
    public String nickname;
    public String content;
    public String comment_num;
    /**
     * Kept as text. After a like, the fragment parses it, adds one and stores it back as a string.
     */
    public String like_num;
    public String create_time;
    public List<WeiboInfoItemVal.ImgObjList> img_obj_list;
    public List<CommentData> comments;
    /**
     * The JSON key differs from the field name, so the annotation maps it.
     */
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("identity_desc")
    public String identityDesc;
}
