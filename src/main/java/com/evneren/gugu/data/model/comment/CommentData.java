/*
 * Gson maps a comment from JSON into private fields. exceptionCode and replyNameLength have no
 * SerializedName, so Gson matches them only by their Java names. Derived values come from methods:
 * getComment_id chooses between two id keys, getCommentType ranks share_obj, extend_info,
 * is_answer and reply_to_user into a number, and getTime trims created. setLevel and setReply_to
 * copy from other fields, so each must run after its source is filled. Being Serializable, the
 * object needs any non-null UserLevel, ProCommentInfo and VipProductionListData it holds to be
 * serializable too.
 */
package com.evneren.gugu.data.model.comment;

import android.text.TextUtils;

import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.user.UserLevel;
import com.evneren.gugu.data.model.vip.VipProductionListData;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentData implements Serializable {
    public CommentData() {
        super();
    }

    /**
     * Carries only an exception code; every other field keeps its default.
     */
    public CommentData(int exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    /**
     * Gson would fill this only from a key named exceptionCode. Otherwise it stays 0 unless the
     * int constructor sets it.
     */
    private int exceptionCode;
    @SerializedName("id")
    private String id;
    @SerializedName("comment_id")
    private String comment_id;
    @SerializedName("comic_id")
    private String comicId;
    @SerializedName("comic_author_id")
    private String comicAuthorId;
    @SerializedName("question_id")
    private String questionId;
    @SerializedName("has_like")
    private int has_like;
    @SerializedName("has_follow")
    private int has_follow;
    @SerializedName("like_num")
    private int like_num;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("avatar")
    private String avatar;
    /**
     * level is a String while userLevel holds a UserLevel object. setLevel writes into this field,
     * and no getter reads it.
     */
    @SerializedName("level")
    private String level;
    @SerializedName("message")
    private String message;
    /**
     * reply_to has no getter, and outside Gson only setReply_to writes it.
     */
    @SerializedName("reply_to")
    private String reply_to;
    @SerializedName("reply_to_user")
    private String reply_to_user;
    /**
     * Two time keys are kept: create_time has a getter and a setter, while created feeds only
     * getTime.
     */
    @SerializedName("create_time")
    private String create_time;
    @SerializedName("created")
    private String created;
    @SerializedName("has_accept")
    private int has_accept;
    @SerializedName("is_answer")
    private int is_answer;
    /**
     * This is null when the key is missing. getImg_list returns the array itself, so writes into
     * it change this object.
     */
    @SerializedName("img_list")
    private String[] img_list;
    @SerializedName("userLevel")
    private UserLevel userLevel;
    @SerializedName("identity_level")
    private int identityLevel;
    @SerializedName("member_type_id")
    private int member_type_id;
    @SerializedName("user_id")
    private String user_id;
    @SerializedName("extend_info")
    private ProCommentInfo extend_info;
    @SerializedName("share_obj")
    private VipProductionListData share_obj;
    @SerializedName("is_vip")
    private int is_vip;
    /**
     * Gson would fill this only from a key named replyNameLength. Otherwise only
     * setReplyNameLength sets it, and it is read back unchanged.
     */
    private int replyNameLength;
    @SerializedName("phase")
    private int phase;

    public int getExceptionCode() {
        return exceptionCode;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getComicId() {
        return comicId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public String getComicAuthorId() {
        return comicAuthorId;
    }

    public void setComicAuthorId(String comicAuthorId) {
        this.comicAuthorId = comicAuthorId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getHas_accept() {
        return has_accept;
    }

    public int getIs_answer() {
        return is_answer;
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

    public String getUser_id() {
        return user_id;
    }

    public void setUserLevel(UserLevel userLevel) {
        this.userLevel = userLevel;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public int getIdentityLevel() {
        return identityLevel;
    }

    public int getHas_like() {
        return has_like;
    }

    /**
     * Setting has_like does not change like_num, so callers must update both to keep them
     * matching.
     */
    public void setHas_like(int has_like) {
        this.has_like = has_like;
    }

    public int getHas_follow() {
        return has_follow;
    }

    public void setHas_follow(int has_follow) {
        this.has_follow = has_follow;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    /**
     * Prefers comment_id and falls back to id. If both are empty, the original comment_id is
     * returned, which is null or "".
     */
    public String getComment_id() {
        // TextUtils.isEmpty is true for both null and "". For example, comment_id "" with id "42"
        // returns "42".
        if (!TextUtils.isEmpty(comment_id))
            return comment_id;
        else if (!TextUtils.isEmpty(id))
            return id;
        return this.comment_id;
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

    public int getMember_type_id() {
        return member_type_id;
    }

    public ProCommentInfo getExtend_info() {
        return extend_info;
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
     * Checks run in priority order. Non-empty share_obj id gives 4, extend_info gives 3,
     * is_answer 1 gives 2, empty reply_to_user gives 0, and anything else gives 1.
     */
    public int getCommentType() {
        // Starts at 1, so a comment with a non-empty reply_to_user and no share_obj id, no
        // extend_info and is_answer not 1 keeps type 1.
        int type = 1;
        // A share_obj with an empty obj_id does not count, and the chain moves on to extend_info.
        // For example, share_obj with obj_id "" and is_answer 1 gives 2.
        if (share_obj != null && !TextUtils.isEmpty(share_obj.getObj_id())) {
            type = 4;
        } else if (extend_info != null) {
            type = 3;
        } else if (is_answer == 1) {
            type = 2;
        } else if (TPUtil.isStrEmpty(reply_to_user)) {
            type = 0;
        }
        return type;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    /**
     * Keeps the text after the first '-' and before the last ':'. For example "yyyy-MM-dd
     * HH:mm:ss" becomes "MM-dd HH:mm". A null created, or one with no ':', is swallowed and
     * returns "".
     */
    public String getTime() {
        String s = "";
        try {
            // indexOf returns -1 when there is no '-', so start + 1 is 0 and the text is kept from
            // its beginning.
            int start = created.indexOf("-");
            int end = created.lastIndexOf(":");
            // If end falls before start + 1, as in "a:b-c" where start is 3 and end is 1,
            // substring throws and the catch returns "".
            s = created.substring(start + 1, end);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Requires setUserLevel to have been called with a non-null value, or getUserLevel()
     * dereferences null.
     */
    public void setLevel() {
        // String.valueOf turns whatever getTotal_level returns into text for level.
        level = String.valueOf(getUserLevel().getTotal_level());
    }

    /**
     * Copies the current reply_to_user into reply_to. Later changes to reply_to_user are not
     * reflected.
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
