/*
 * Gson fills a comic group's details: owner data, channels, cooperation works, counts, tags, a
 * UserLevel and a MatchState. The class is Serializable, so it can pass whole through Java
 * serialization. That needs every non-null Channel, SerialsWorks, UserLevel, MatchState and Tag it
 * holds to be serializable too, or writing throws NotSerializableException. Setters cover only
 * group_id, name, summary, tags_arr and title_image.
 */
package com.evneren.gugu.data.model.comic;

import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.data.model.match.MatchState;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.model.user.UserLevel;
import com.evneren.gugu.data.model.works.SerialsWorks;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class ComicSerialGroupInfo implements Serializable {
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("can_apply")
    public int can_apply;
    /**
     * channel_info holds one Channel and channel_list holds many. Gson reads them independently,
     * and no code here keeps them in step.
     */
    @SerializedName("channel_info")
    public Channel channel_info;
    @SerializedName("channel_list")
    public List<Channel> channel_list;
    @SerializedName("coins")
    public int coins;
    @SerializedName("cooperation_list")
    public List<SerialsWorks> cooperation_list;
    @SerializedName("gems")
    public int gems;
    @SerializedName("group_id")
    public String group_id;
    @SerializedName("has_follow")
    public int has_follow;
    @SerializedName("is_vip")
    public int is_vip;
    /**
     * like and views are Strings while coins and gems are ints, so count-like fields come in both
     * forms.
     */
    @SerializedName("like")
    public String like;
    @SerializedName("name")
    public String name;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("summary")
    public String summary;
    @SerializedName("title_image")
    public String title_image;
    @SerializedName("user_level")
    public UserLevel userLevel;
    @SerializedName("user_id")
    public String user_id;
    @SerializedName("views")
    public String views;
    /**
     * vote_status is read into a MatchState object, not an int.
     */
    @SerializedName("vote_status")
    public MatchState vote_status;
    /**
     * tags_arr has a setter but no getter, so code reads it through the public field.
     */
    @SerializedName("tags_arr")
    public List<Tag> tags_arr;

    public String getAvatar() {
        return avatar;
    }

    public int getCan_apply() {
        return can_apply;
    }

    public Channel getChannel_info() {
        return channel_info;
    }

    public List<Channel> getChannel_list() {
        return channel_list;
    }

    public int getCoins() {
        return coins;
    }

    public List<SerialsWorks> getCooperation_list() {
        return cooperation_list;
    }

    public int getGems() {
        return gems;
    }

    public String getGroup_id() {
        return group_id;
    }

    public int getHas_follow() {
        return has_follow;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public String getLike() {
        return like;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle_image() {
        return title_image;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getViews() {
        return views;
    }

    public MatchState getVote_status() {
        return vote_status;
    }

    /**
     * Each setter changes only this object, and nothing here sends the edit onward.
     */
    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTags_arr(List<Tag> tags_arr) {
        this.tags_arr = tags_arr;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }
}
