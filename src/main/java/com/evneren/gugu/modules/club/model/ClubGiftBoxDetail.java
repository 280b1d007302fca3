/*
 * Holds a club gift box result: the reward currency, the amount the current user received, a
 * first-visit flag, overall box progress in ClubGiftRewardInfo, and the users who have claimed
 * rewards as ClubGiftRewardUser entries. Gson matches the snake_case fields to JSON keys by their
 * names. The identity fields of ClubGiftRewardUser are the exception: @SerializedName maps their
 * camelCase names to snake_case keys. All three types are Serializable and only hold values behind
 * getters and setters.
 */
package com.evneren.gugu.modules.club.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ClubGiftBoxDetail implements Serializable {

    /**
     * Values of reward_type: compare getReward_type() with these to choose between gold and
     * diamond; any other value, including 0 when unset, matches neither.
     */
    public static final int REWARD_TYPE_GOLD = 1;
    public static final int REWARD_TYPE_DIAMOND = 2;

    /**
     * 1金币 2钻石
     */
    private int reward_type;

    /**
     * 我获得的奖励数别
     */
    private int user_reward;

    /**
     * 1:首次来 2:不是首次
     */
    private int first_time;

    /**
     * 奖励情况
     */
    private ClubGiftRewardInfo reward_info;

    /**
     * 领奖人列表
     */
    private List<ClubGiftRewardUser> draw_list;

    public int getReward_type() {
        return reward_type;
    }

    public void setReward_type(int reward_type) {
        this.reward_type = reward_type;
    }

    public int getUser_reward() {
        return user_reward;
    }

    public void setUser_reward(int user_reward) {
        this.user_reward = user_reward;
    }

    /**
     * Returns the raw int flag rather than a boolean; 0, the int default, is neither of the two
     * documented cases.
     */
    public int getFirst_time() {
        return first_time;
    }

    public void setFirst_time(int first_time) {
        this.first_time = first_time;
    }

    public ClubGiftRewardInfo getReward_info() {
        return reward_info;
    }

    public void setReward_info(ClubGiftRewardInfo reward_info) {
        this.reward_info = reward_info;
    }

    public List<ClubGiftRewardUser> getDraw_list() {
        return draw_list;
    }

    public void setDraw_list(List<ClubGiftRewardUser> draw_list) {
        this.draw_list = draw_list;
    }

    /**
     * Both percentages and the time range are kept as strings, so no number parsing or date
     * formatting happens in this class.
     */
    public static class ClubGiftRewardInfo implements Serializable {

        /**
         * 部落礼盒领取百分比
         */
        private String drawn_percent;

        /**
         * 部落送礼百分比
         */
        private String reward_percent;

        /**
         * 活动时间  如  07-02~08-01
         **/
        private String end_time_format;

        public String getDrawn_percent() {
            return drawn_percent;
        }

        public void setDrawn_percent(String drawn_percent) {
            this.drawn_percent = drawn_percent;
        }

        public String getReward_percent() {
            return reward_percent;
        }

        public void setReward_percent(String reward_percent) {
            this.reward_percent = reward_percent;
        }

        public String getEnd_time_format() {
            return end_time_format;
        }

        public void setEnd_time_format(String end_time_format) {
            this.end_time_format = end_time_format;
        }
    }

    public static class ClubGiftRewardUser implements Serializable {

        /**
         * The user id is kept as text, not as a number.
         */
        private String user_id;

        private String user_name;

        private String user_avatar;

        /**
         * 领奖的时间
         */
        private String time_format;

        /**
         * 奖励数量
         */
        private int reward_num;

        /**
         * 用户等级
         */
        private int user_level;

        /**
         * 身份等级
         */
        @SerializedName("identity_level")
        private int identityLevel;

        /**
         * 身份说明
         */
        @SerializedName("identity_desc")
        private String identityDesc;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_avatar() {
            return user_avatar;
        }

        public void setUser_avatar(String user_avatar) {
            this.user_avatar = user_avatar;
        }

        /**
         * The count of the reward the user claimed, in the box's reward currency.
         */
        public int getReward_num() {
            return reward_num;
        }

        public void setReward_num(int reward_num) {
            this.reward_num = reward_num;
        }

        public String getTime_format() {
            return time_format;
        }

        public void setTime_format(String time_format) {
            this.time_format = time_format;
        }

        public int getUser_level() {
            return user_level;
        }

        public void setUser_level(int user_level) {
            this.user_level = user_level;
        }

        public int getIdentityLevel() {
            return identityLevel;
        }

        public void setIdentityLevel(int identityLevel) {
            this.identityLevel = identityLevel;
        }

        /**
         * Filled from the identity_desc key in the same way.
         */
        public String getIdentityDesc() {
            return identityDesc;
        }

        public void setIdentityDesc(String identityDesc) {
            this.identityDesc = identityDesc;
        }
    }

}
