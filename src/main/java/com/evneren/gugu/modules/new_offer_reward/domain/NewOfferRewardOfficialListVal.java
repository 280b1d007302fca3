/*
 * Carries a date and the list of questions from one JSON response. Each question is a QuestionObj.
 */
package com.evneren.gugu.modules.new_offer_reward.domain;

import java.util.List;

public class NewOfferRewardOfficialListVal {
    public String date;
    public List<QuestionObj> questions;

    /**
     * Counts and times are strings, while the kind, state and reward type are ints.
     */
    public class QuestionObj {
        public int reward_type;
        public String reward_question_id;
        public String question_desc;
        public String question_img;
        public String comment_num;
        public String accept_value; // 精彩答案
        public String show_time;
        public int type;
        public int status;
    }
}
