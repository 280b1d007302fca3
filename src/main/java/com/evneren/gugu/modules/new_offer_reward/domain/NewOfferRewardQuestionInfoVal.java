/*
 * Holds the detail of one reward question under info and a permission entry under permiss, both
 * read from JSON. The outer type and both nested types implement Serializable, so the whole value
 * can be serialized together.
 */
package com.evneren.gugu.modules.new_offer_reward.domain;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;
import com.evneren.gugu.data.model.works.ShareObj;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;

import java.io.Serializable;
import java.util.List;

public class NewOfferRewardQuestionInfoVal implements Serializable {

    public NewOfferRewardInfo info;
    /**
     * There is no SerializedName annotation, so this field's name must match the JSON key exactly.
     */
    public NewOfferRewardPerMiss permiss;

    public class NewOfferRewardPerMiss implements Serializable {
        public int type; // 0:所有人、1:参与过回答的人、2:没参与过回答的人
        public String answer_id;
    }

    /**
     * This type is static, unlike NewOfferRewardPerMiss, so it can be created without an outer
     * NewOfferRewardQuestionInfoVal.
     */
    public static class NewOfferRewardInfo implements Serializable {
        public int status;
        public int type;
        public int reward_type;
        public int award_num;
        public int is_vip;
        /**
         * Reference images arrive as a plain array of strings, while question_img_list holds
         * parsed image objects.
         */
        public String[] reference_img;
        public String reward_question_id;
        public String user_id;
        public String avatar;
        public String nickname;
        public String title;
        public String exp_value;
        public String question_desc;
        public String accept_value; // 精彩答案
        public String answer_num;
        public String show_time;
        public String publish_time;
        public ShareObj share_obj;
        public List<WeiboInfoItemVal.ImgObjList> question_img_list;
        public UserLevel userLevel;
        /**
         * The annotation maps the snake_case JSON key onto the camelCase field.
         */
        @SerializedName("identity_level")
        public int identityLevel;
        @SerializedName("identity_desc")
        public String identityDesc;
    }
}
