package com.evneren.gugu.data.model.comment;

import com.evneren.gugu.data.model.user.UserLevel;
import com.evneren.gugu.data.model.vip.VipProductionListData;
import com.google.gson.annotations.SerializedName;

public class CommentData {
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("comic_author_id")
    public String comicAuthorId;
    @SerializedName("comic_id")
    public String comicId;
    @SerializedName("comment_type")
    public int commentType;
    @SerializedName("comment_id")
    public String comment_id;
    @SerializedName("create_time")
    public CharSequence create_time;
    @SerializedName("exception_code")
    public int exceptionCode;
    @SerializedName("extend_info")
    public ProCommentInfo extend_info;
    @SerializedName("has_accept")
    public int has_accept;
    @SerializedName("has_follow")
    public int has_follow;
    @SerializedName("has_like")
    public int has_like;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("img_list")
    public String img_list;
    @SerializedName("is_answer")
    public int is_answer;
    @SerializedName("is_vip")
    public int is_vip;
    @SerializedName("like_num")
    public boolean like_num;
    @SerializedName("member_type_id")
    public String member_type_id;
    @SerializedName("message")
    public CharSequence message;
    @SerializedName("nickname")
    public CharSequence nickname;
    @SerializedName("question_id")
    public String questionId;
    @SerializedName("reply_name_length")
    public int replyNameLength;
    @SerializedName("reply_to_user")
    public CharSequence reply_to_user;
    @SerializedName("share_obj")
    public VipProductionListData share_obj;
    @SerializedName("time")
    public CharSequence time;
    @SerializedName("user_level")
    public UserLevel userLevel;
    @SerializedName("user_id")
    public String user_id;
    @SerializedName("phase")
    public int phase;

    public CommentData() {
    }
    public CommentData(int value) {
        // MANUAL
    }

    public String getAvatar() {
        return avatar;
    }

    public String getComicAuthorId() {
        return comicAuthorId;
    }

    public String getComicId() {
        return comicId;
    }

    public int getCommentType() {
        return commentType;
    }

    public String getComment_id() {
        return comment_id;
    }

    public CharSequence getCreate_time() {
        return create_time;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }

    public ProCommentInfo getExtend_info() {
        return extend_info;
    }

    public int getHas_accept() {
        return has_accept;
    }

    public int getHas_follow() {
        return has_follow;
    }

    public int getHas_like() {
        return has_like;
    }

    public int getIdentityLevel() {
        return identityLevel;
    }

    public String getImg_list() {
        return img_list;
    }

    public int getIs_answer() {
        return is_answer;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public boolean getLike_num() {
        return like_num;
    }

    public String getMember_type_id() {
        return member_type_id;
    }

    public CharSequence getMessage() {
        return message;
    }

    public CharSequence getNickname() {
        return nickname;
    }

    public String getQuestionId() {
        return questionId;
    }

    public int getReplyNameLength() {
        return replyNameLength;
    }

    public CharSequence getReply_to_user() {
        return reply_to_user;
    }

    public VipProductionListData getShare_obj() {
        return share_obj;
    }

    public CharSequence getTime() {
        return time;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setComicAuthorId(String comicAuthorId) {
        this.comicAuthorId = comicAuthorId;
    }

    public void setComicId(String comicId) {
        this.comicId = comicId;
    }

    public void setCreate_time(CharSequence create_time) {
        this.create_time = create_time;
    }

    public void setHas_follow(int has_follow) {
        this.has_follow = has_follow;
    }

    public void setHas_like(int has_like) {
        this.has_like = has_like;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public void setLike_num(boolean like_num) {
        this.like_num = like_num;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setNickname(CharSequence nickname) {
        this.nickname = nickname;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setReplyNameLength(int replyNameLength) {
        this.replyNameLength = replyNameLength;
    }

    public void setShare_obj(VipProductionListData share_obj) {
        this.share_obj = share_obj;
    }

    public void setUserLevel(UserLevel userLevel) {
        this.userLevel = userLevel;
    }

    public void setLevel() {
        // MANUAL
    }

    public void setReply_to() {
        // MANUAL
    }
}
