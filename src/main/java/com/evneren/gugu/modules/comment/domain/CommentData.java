/*
 * Serializable comment record whose fields mirror snake_case keys. Besides plain accessors, it
 * derives a display type, a shortened timestamp and an id with a fallback, and it fills level and
 * reply_to from other fields when asked. An instance built with only an exception code carries no
 * comment content, just that code for getExceptionCode.
 */
package com.evneren.gugu.modules.comment.domain;

import android.text.TextUtils;

import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.user.domain.UserLevel;

import java.io.Serializable;

public class CommentData implements Serializable {
    public CommentData() {
        super();
    }

    /**
     * Leaves every content field at its default of null or 0; only exceptionCode is set.
     */
    public CommentData(int exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }

    private int exceptionCode;
    private String id;
    private String comment_id;
    private String commenter_id;
    private int has_like;
    private int like_num;
    private String nickname;
    private String avatar;
    private String level;
    private String message;
    private String reply_to;
    private String reply_to_user;
    private String create_time;
    private String created;
    private int has_accept;
    private int is_answer;
    private String[] img_list;
    private UserLevel userLevel;
    private int user_level;
    private int member_type_id;
    private String user_id;
    private ProCommentInfo extend_info;
    private VipProductionListData share_obj;
    private int is_vip;
    /**
     * Stored only through its getter and setter; nothing here computes it.
     */
    private int replyNameLength;
    private int phase;
    /**
     * Public and starting at 1; no method here reads or changes it.
     */
    public int isProComment = 1;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCommenter_id() {
        return commenter_id;
    }

    public void setCommenter_id(String commenter_id) {
        this.commenter_id = commenter_id;
    }

    public int getHas_accept() {
        return has_accept;
    }

    public void setHas_accept(int has_accept) {
        this.has_accept = has_accept;
    }

    public int getIs_answer() {
        return is_answer;
    }

    public void setIs_answer(int is_answer) {
        this.is_answer = is_answer;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getReply_to_user() {
        return reply_to_user;
    }

    public void setReply_to_user(String reply_to_user) {
        this.reply_to_user = reply_to_user;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUserLevel(UserLevel userLevel) {
        this.userLevel = userLevel;
    }

    public int getHas_like() {
        return has_like;
    }

    public void setHas_like(int has_like) {
        this.has_like = has_like;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    /**
     * Prefers comment_id and falls back to id when comment_id is null or empty. When both are
     * empty it returns comment_id as stored, which may be null or empty.
     */
    public String getComment_id() {
        if (!TextUtils.isEmpty(comment_id))
            return comment_id;
        else if (!TextUtils.isEmpty(id))
            return id;
        return this.comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String[] getImg_list() {
        return img_list;
    }

    public void setImg_list(String[] img_list) {
        this.img_list = img_list;
    }

    public int getUser_level() {
        return user_level;
    }

    public void setUser_level(int user_level) {
        this.user_level = user_level;
    }

    public int getMember_type_id() {
        return member_type_id;
    }

    public void setMember_type_id(int member_type_id) {
        this.member_type_id = member_type_id;
    }

    public ProCommentInfo getExtend_info() {
        return extend_info;
    }

    public void setExtend_info(ProCommentInfo extend_info) {
        this.extend_info = extend_info;
    }

    public VipProductionListData getShare_obj() {
        return share_obj;
    }

    public void setShare_obj(VipProductionListData share_obj) {
        this.share_obj = share_obj;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    /**
     * Checks in priority order: a share_obj with a non-empty obj_id gives 4, else an extend_info
     * with a non-empty level gives 3, else is_answer == 1 gives 2, else an empty reply_to_user, as
     * TPUtil.isStrEmpty judges it, gives 0, and otherwise 1. A comment that is an answer and also
     * replies to a user is still type 2.
     */
    public int getCommentType() {
        int type = 1;
        if (share_obj != null && !TextUtils.isEmpty(share_obj.getObj_id())) {
            type = 4;
        } else if (extend_info != null && !TextUtils.isEmpty(extend_info.getLevel())) {
            type = 3;
        } else if (is_answer == 1) {
            type = 2;
        } else if (TPUtil.isStrEmpty(reply_to_user)) {
            type = 0;
        }
        return type;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    /**
     * Returns the text between the first '-' and the last ':' of created, so a value shaped like
     * yyyy-MM-dd HH:mm:ss yields MM-dd HH:mm. A null created, or one with no ':', throws inside
     * the try and leaves the empty string.
     */
    public String getTime() {
        String s = "";
        try {
            int start = created.indexOf("-");
            int end = created.lastIndexOf(":");
            s = created.substring(start + 1, end);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Needs userLevel set first; if it is null this throws NullPointerException. level becomes the
     * decimal text of getTotal_level.
     */
    public void setLevel() {
        level = String.valueOf(getUserLevel().getTotal_level());
    }

    /**
     * Copies the current reply_to_user; later changes to reply_to_user do not show here until this
     * is called again.
     */
    public void setReply_to() {
        reply_to = reply_to_user;
    }

    public int getReplyNameLength() {
        return replyNameLength;
    }

    public void setReplyNameLength(int replyNameLength) {
        this.replyNameLength = replyNameLength;
    }
}
