/*
 * Holds one comment on a post as Gson reads it from JSON: its author, content, media, counters and
 * a preview of replies. Keys missing from the JSON leave fields at null, 0 or false. There is a
 * getter for every field. Setters exist only for the comment count, like state, like count, reply
 * flag and reply list, so those are the only values callers can change through methods after
 * parsing.
 */
package com.evneren.gugu.data.model.comment;

import com.evneren.gugu.data.model.square.SquarePostVideoInfo;
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.gugu.data.model.user.UserLevel;
import com.evneren.gugu.data.model.works.ShareObj;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class PostComment {
    /**
     * Flags such as has_follow, has_like and is_vip are ints, not booleans. Compare them with the
     * JSON's numbers rather than treating them as true or false.
     */
    @SerializedName("has_follow")
    public int hasFollow;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("comment_id")
    public String commentId;
    @SerializedName("comment_num")
    public int commentNum;
    @SerializedName("create_time")
    public String createTime;
    /**
     * The comment's position in the thread is taken as given by the JSON; nothing here computes
     * it.
     */
    @SerializedName("floor")
    public int floor;
    @SerializedName("has_like")
    public int hasLike;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("img_obj_list")
    public List<ImgObj> imgObjList;
    @SerializedName("is_vip")
    public int isVip;
    @SerializedName("like_num")
    public int likeNum;
    @SerializedName("message")
    public String message;
    @SerializedName("nick_name")
    public String nickName;
    /**
     * Kept apart from commentNum; nothing here ties the size of this list to that count.
     */
    @SerializedName("reply_comment_list")
    public List<ReplyComment> replyCommentList;
    @SerializedName("reply_nickname")
    public String replyNickname;
    @SerializedName("share_obj")
    public ShareObj shareObj;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("user_level")
    public UserLevel userLevel;
    @SerializedName("video_info")
    public SquarePostVideoInfo videoInfo;
    /**
     * reply is the only boolean flag among the int flags above; isReply reads it.
     */
    @SerializedName("reply")
    public boolean reply;

    public String getAvatar() {
        return avatar;
    }

    public String getCommentId() {
        return commentId;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getFloor() {
        return floor;
    }

    public int getHasLike() {
        return hasLike;
    }

    public int getIdentityLevel() {
        return identityLevel;
    }

    public List<ImgObj> getImgObjList() {
        return imgObjList;
    }

    public int getIsVip() {
        return isVip;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public String getMessage() {
        return message;
    }

    public String getNickName() {
        return nickName;
    }

    public List<ReplyComment> getReplyCommentList() {
        return replyCommentList;
    }

    public String getReplyNickname() {
        return replyNickname;
    }

    public ShareObj getShareObj() {
        return shareObj;
    }

    public String getUserId() {
        return userId;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public SquarePostVideoInfo getVideoInfo() {
        return videoInfo;
    }

    public boolean isReply() {
        return reply;
    }

    /**
     * Each setter only writes the public field, so calling it or assigning the field directly has
     * the same effect.
     */
    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public void setHasLike(int hasLike) {
        this.hasLike = hasLike;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public void setReply(boolean reply) {
        this.reply = reply;
    }

    /**
     * Stores the passed list reference as is, so later changes to that list show through
     * getReplyCommentList.
     */
    public void setReplyCommentList(List<ReplyComment> replyCommentList) {
        this.replyCommentList = replyCommentList;
    }
}
