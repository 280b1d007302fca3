/*
 * Gson reads one single comic: ids, titles, counts, a nickname and two JSON texts, data_json and
 * motion_json, which stay as unparsed Strings. Setters cover hasLike, like_num, published,
 * single_id and type, so callers can update like and publish state in place, and those edits stay
 * in this object.
 */
package com.evneren.gugu.data.model.comic;

import com.google.gson.annotations.SerializedName;

public class UserSingleComic {
    /**
     * comicType and type come from different keys, comic_type and type, and are separate ints.
     */
    @SerializedName("comic_type")
    public int comicType;
    /**
     * This holds JSON as plain text. Parsing happens in whatever code reads it, so a malformed
     * value only fails there.
     */
    @SerializedName("data_json")
    public String data_json;
    @SerializedName("has_like")
    public int hasLike;
    @SerializedName("last_update")
    public String last_update;
    @SerializedName("like_num")
    public int like_num;
    @SerializedName("motion_json")
    public String motion_json;
    @SerializedName("nick_name")
    public String nickName;
    @SerializedName("plays_word_count")
    public int playsWordCount;
    @SerializedName("published")
    public int published;
    @SerializedName("single_id")
    public String single_id;
    @SerializedName("title")
    public String title;
    @SerializedName("title_image")
    public String title_image;
    @SerializedName("type")
    public int type;
    @SerializedName("type_name")
    public String type_name;

    public int getComicType() {
        return comicType;
    }

    public String getData_json() {
        return data_json;
    }

    public int getHasLike() {
        return hasLike;
    }

    public String getLast_update() {
        return last_update;
    }

    public int getLike_num() {
        return like_num;
    }

    public String getMotion_json() {
        return motion_json;
    }

    public String getNickName() {
        return nickName;
    }

    public int getPlaysWordCount() {
        return playsWordCount;
    }

    public int getPublished() {
        return published;
    }

    public String getSingle_id() {
        return single_id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_image() {
        return title_image;
    }

    public int getType() {
        return type;
    }

    public String getType_name() {
        return type_name;
    }

    public void setHasLike(int hasLike) {
        this.hasLike = hasLike;
    }

    /**
     * Setting like_num does not change hasLike, so a caller toggling a like must set both.
     */
    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public void setPublished(int published) {
        this.published = published;
    }

    public void setSingle_id(String single_id) {
        this.single_id = single_id;
    }

    public void setType(int type) {
        this.type = type;
    }
}
