/*
 * Data-binding model for one comment: commenter identity, level, text, like count, creation time
 * and the answer, like and accept flags. The constructor sets every field except is_vip, which
 * stays 0 until setIs_vip is called. Layouts can reference the getters marked @Bindable. The
 * setters only change the stored value and call no notifyPropertyChanged, so a bound view shows
 * the new value only after it rebinds.
 */
package com.evneren.gugu.modules.offer_reward_detail.vaule;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import com.evneren.gugu.data.model.user.UserLevel;
import com.evneren.lib.core.common.TypeParseUtil;

public class OfferRewardDetailComment extends BaseObservable {
    private String id;
    private int commenter_id;
    private String nickname;
    private String avatar;
    private UserLevel userLevel;
    private String user_id;
    private String reply_to_user;
    private String comments;
    /**
     * The like count is held as a String, so any increment has to parse and re-format it outside
     * this class.
     */
    private String like_num;
    private String created;
    private int is_answer;
    private int has_like;
    /**
     * Stored as the raw String; getHas_accept converts it to int on each read.
     */
    private String has_accept;
    private String message;
    private int is_vip;

    public OfferRewardDetailComment(String id, int commenter_id, String nickname, String avatar, UserLevel userLevel, String user_id, String reply_to_user, String comments, String like_num, String created, int is_answer, int has_like, String has_accept,String message) {
        this.id = id;
        this.commenter_id = commenter_id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.userLevel = userLevel;
        this.user_id = user_id;
        this.reply_to_user = reply_to_user;
        this.comments = comments;
        this.like_num = like_num;
        this.created = created;
        this.is_answer = is_answer;
        this.has_like = has_like;
        this.has_accept=has_accept;
        this.message=message;
    }

    @Bindable
    public String getId() {
        return id;
    }

    @Bindable
    public String getNickname() {
        return nickname;
    }

    @Bindable
    public String getAvatar() {
        return avatar;
    }

    @Bindable
    public UserLevel getUserLevel() {
        return userLevel;
    }

    @Bindable
    public String getUser_id() {
        return user_id;
    }

    @Bindable
    public String getReply_to_user() {
        return reply_to_user;
    }

    @Bindable
    public String getComments() {
        return comments;
    }

    @Bindable
    public String getLike_num() {
        return like_num;
    }

    public void setLike_num(String like_num) {
        this.like_num = like_num;
    }

    @Bindable
    public String getCreated() {
        return created;
    }

    @Bindable
    public int getIs_answer() {
        return is_answer;
    }

    @Bindable
    public int getHas_like() {
        return has_like;
    }

    public void setHas_like(int has_like) {
        this.has_like = has_like;
    }

    @Bindable
    public int getCommenter_id() {
        return commenter_id;
    }

    /**
     * Parses has_accept on every call through TypeParseUtil.parseInt, so bindings receive an int
     * while setHas_accept still takes the raw text. The result for non-numeric text depends on
     * that helper.
     */
    @Bindable
    public int getHas_accept() {
        return TypeParseUtil.parseInt(has_accept);
    }

    public void setHas_accept(String has_accept) {
        this.has_accept = has_accept;
    }

    @Bindable
    public String getMessage() {
        return message;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }
}
