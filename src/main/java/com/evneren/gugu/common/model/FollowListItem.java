/*
 * Serializable model of one follow-feed entry: the outer item carries ids, time, two level
 * strings, and type and jump_type codes, and it nests owner, target object and interaction counts
 * in static classes. Constants give the known type and jump_type values that callers compare
 * against. Every nested class implements Serializable, so the whole item can go through Java
 * serialization. The classes hold only fields and accessors, with no checks, so any value a caller
 * sets is kept as given.
 */
package com.evneren.gugu.common.model;

import com.evneren.gugu.data.model.user.UserLevel;

import java.io.Serializable;

public class FollowListItem implements Serializable {

    /**
     * Target the entry points to; all identifiers are kept as strings, and only obj_status is an
     * int, which defaults to 0 when unset.
     */
    public static class FollowListObj implements Serializable {
        private String obj_id;
        private String obj_img;
        private String obj_title;
        private String obj_desc;
        private String obj_reward_id;
        private int obj_status;

        public int getObj_status() {
            return obj_status;
        }

        public void setObj_status(int obj_status) {
            this.obj_status = obj_status;
        }

        public String getObj_reward_id() {
            return obj_reward_id;
        }

        public void setObj_reward_id(String obj_reward_id) {
            this.obj_reward_id = obj_reward_id;
        }

        public String getObj_id() {
            return obj_id;
        }

        public void setObj_id(String obj_id) {
            this.obj_id = obj_id;
        }

        public String getObj_img() {
            return obj_img;
        }

        public void setObj_img(String obj_img) {
            this.obj_img = obj_img;
        }

        public String getObj_title() {
            return obj_title;
        }

        public void setObj_title(String obj_title) {
            this.obj_title = obj_title;
        }

        public String getObj_desc() {
            return obj_desc;
        }

        public void setObj_desc(String obj_desc) {
            this.obj_desc = obj_desc;
        }
    }

    /**
     * Counters default to 0 when unset; is_like is a String, not a boolean, and is null until set.
     */
    public static class FollowListInteractiveData implements Serializable {
        private int comment_num;
        private int like_num;
        private String is_like;

        public int getComment_num() {
            return comment_num;
        }

        public void setComment_num(int comment_num) {
            this.comment_num = comment_num;
        }

        public int getLike_num() {
            return like_num;
        }

        public void setLike_num(int like_num) {
            this.like_num = like_num;
        }

        public String getIs_like() {
            return is_like;
        }

        public void setIs_like(String is_like) {
            this.is_like = is_like;
        }
    }

    /**
     * Author data; serializing an owner with a non-null userLevel also requires UserLevel to be
     * Serializable, or writeObject throws NotSerializableException.
     */
    public static class FollowListOwner implements Serializable {
        private String owner_id;
        private String owner_img;
        private String owner_name;
        private int owner_level;
        private int is_vip;
        private int phase;
        private UserLevel userLevel;

        public String getOwner_id() {
            return owner_id;
        }

        public void setOwner_id(String owner_id) {
            this.owner_id = owner_id;
        }

        public String getOwner_img() {
            return owner_img;
        }

        public void setOwner_img(String owner_img) {
            this.owner_img = owner_img;
        }

        public String getOwner_name() {
            return owner_name;
        }

        public void setOwner_name(String owner_name) {
            this.owner_name = owner_name;
        }

        public int getOwner_level() {
            return owner_level;
        }

        public void setOwner_level(int owner_level) {
            this.owner_level = owner_level;
        }

        public int getIs_vip() {
            return is_vip;
        }

        public void setIs_vip(int is_vip) {
            this.is_vip = is_vip;
        }

        public int getPhase() {
            return phase;
        }

        public void setPhase(int phase) {
            this.phase = phase;
        }

        public UserLevel getUserLevel() {
            return userLevel;
        }

        public void setUserLevel(UserLevel userLevel) {
            this.userLevel = userLevel;
        }
    }

    /**
     * Raw text kept as received; create_time is a String, so no date parsing happens here.
     */
    private String log_id;
    private String create_time;
    private String level_one;
    private String level_two;
    private FollowListOwner owner;
    private FollowListObj obj;
    /**
     * Compared with the JUMP_TYPE_ constants, which cover 2 to 12 with no entry for 0 or 1, so an
     * unset field, which defaults to 0, matches none of them.
     */
    private int jump_type;
    /**
     * Compared with the TYPE_ constants 1 to 3; it is 0 when the field was never set.
     */
    private int type;
    /**
     * Null until set, so callers reading counts through it must handle a missing block.
     */
    private FollowListInteractiveData interactive_data;
    /**
     * Type codes for the entry; TYPE_SERIALIZE and JUMP_TYPE_SERIALIZE differ (2 and 3), so the
     * two fields cannot share constants.
     */
    public static final int TYPE_USER = 1;
    public static final int TYPE_SERIALIZE = 2;
    public static final int TYPE_COMIC_CLUB = 3;
    public static final int JUMP_TYPE_STAGING = 8;

    public static final int JUMP_TYPE_MAGAZINE = 2;//杂志
    public static final int JUMP_TYPE_SERIALIZE = 3;//连载
    public static final int JUMP_TYPE_COMIC = 4;//漫画
    public static final int JUMP_TYPE_NEWS = 5;//资讯
    public static final int JUMP_TYPE_TOPIC = 6;//话题
    public static final int JUMP_TYPE_MATCH = 7;//大赛
    public static final int JUMP_TYPE_WEIBO = 9;

    /**
     * The three plan jump types 10 to 12 follow WEIBO at 9, keeping all jump codes unique.
     */
    public static final int JUMP_TYPE_PLAN_DETAILS = 10;//企划详情页
    public static final int JUMP_TYPE_PLAN_COMIC = 11;//企划漫画详情页
    public static final int JUMP_TYPE_PLAN_COMMENT = 12;//企划吐槽详情页

    /**
     * Values 1 and 2 for a plan's jump permission; they share numbers with TYPE_USER and
     * TYPE_SERIALIZE, so a value must be compared only against the constant group meant for its
     * field.
     */
    public static final int PLAN_STATUS_CAN_JUMP = 1;//可以跳转
    public static final int PLAN_STATUS_NOT_JUMP = 2;//不能跳转

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getLevel_one() {
        return level_one;
    }

    public void setLevel_one(String level_one) {
        this.level_one = level_one;
    }

    public String getLevel_two() {
        return level_two;
    }

    public void setLevel_two(String level_two) {
        this.level_two = level_two;
    }

    public FollowListOwner getOwner() {
        return owner;
    }

    public void setOwner(FollowListOwner owner) {
        this.owner = owner;
    }

    public FollowListObj getObj() {
        return obj;
    }

    public void setObj(FollowListObj obj) {
        this.obj = obj;
    }

    public int getJump_type() {
        return jump_type;
    }

    public void setJump_type(int jump_type) {
        this.jump_type = jump_type;
    }

    public FollowListInteractiveData getInteractive_data() {
        return interactive_data;
    }

    public void setInteractive_data(FollowListInteractiveData interactive_data) {
        this.interactive_data = interactive_data;
    }
}
