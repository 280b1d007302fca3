/*
 * Holds one comic: author and follow state, title, images, group, topic, location, counts,
 * comments, tags, font face, body and its data_json string. Most fields have a getter, and many
 * also have a setter. Counts such as views, likes, comments and block_count are ints, while
 * published, group_index and allow_edit are strings. The comic carries two id fields, id and
 * comic_id, and syncIds fills comic_id from id when comic_id is unset. checked is the only boolean
 * and is read through isChecked.
 */
package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class comics implements Serializable {
    /**
     * has_follow, has_like and has_favorite are ints here, whereas CloudComicData keeps has_like
     * and has_favorite as strings.
     */
    private int has_follow;
    private int author_id;
    private String title;
    private String created;
    private String title_image;
    private int group_id;
    /**
     * Read by isChecked and written by setIsChecked, rather than by a setChecked method.
     */
    private boolean checked;
    /**
     * Set directly by setComic_id or filled from id by syncIds; syncIds treats 0 as unset.
     */
    private int comic_id;
    private int views;
    private int likes;
    private String published;
    /**
     * A string, although its name speaks of an index, so callers must parse it before using it as
     * a number.
     */
    private String group_index;
    /**
     * Read and written as a whole string through getData_json and setData_json; this class never
     * parses it.
     */
    private String data_json;
    private String nickname;
    /**
     * Has no setter, so it is filled only from outside; syncIds copies it into comic_id.
     */
    private int id;
    private int comments;
    /**
     * list_comment and comment_list are two separate lists of comment. Only list_comment has a
     * setter, and nothing here copies one list into the other.
     */
    private List<comment> list_comment;
    private String share;
    private String tags;
    private String groupName;
    private int has_like;
    private int has_favorite;
    private List<comment> comment_list;
    private String avatar;
    /**
     * sex is a String here, while characters keeps sex as an int.
     */
    private String sex;
    private String font_face;
    private String allow_edit;
    private int topic_id;
    private String body;
    /**
     * Getter only, like body, topic_name, location, group_image, intro and pos_comics_created;
     * these values come only from outside the class.
     */
    private int block_count;
    private String topic_name;
    private String location;
    private int type;
    private String group_image;
    private String intro;
    private String state;
    private String pos_comics_created;

    public int getHas_follow() {
        return has_follow;
    }

    public void setHas_follow(int has_follow) {
        this.has_follow = has_follow;
    }

    public int getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreated() {
        return created;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getComic_id() {
        return comic_id;
    }

    public void setComic_id(int comic_id) {
        this.comic_id = comic_id;
    }

    public void setIsChecked(boolean isChecked) {
        this.checked = isChecked;
    }

    public int getViews() {
        return views;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public String getGroup_index() {
        return group_index;
    }

    public String getData_json() {
        return data_json;
    }

    public void setData_json(String data_json) {
        this.data_json = data_json;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getId() {
        return id;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public List<comment> getList_comment() {
        return list_comment;
    }

    public void setList_comment(List<comment> list_comment) {
        this.list_comment = list_comment;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getHas_like() {
        return has_like;
    }

    public void setHas_like(int has_like) {
        this.has_like = has_like;
    }

    public int getHas_favorite() {
        return has_favorite;
    }

    public List<comment> getComment_list() {
        return comment_list;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSex() {
        return sex;
    }

    public String getFont_face() {
        return font_face;
    }

    public void setFont_face(String font_face) {
        this.font_face = font_face;
    }

    public String getAllow_edit() {
        return allow_edit;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public String getBody() {
        return body;
    }

    public int getBlock_count() {
        return block_count;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public String getLocation() {
        return location;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroup_image() {
        return group_image;
    }

    public String getIntro() {
        return intro;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPos_comics_created() {
        return pos_comics_created;
    }

    /** A comic read from the server may carry its id only in id; comic_id takes it while unset. */
    public void syncIds() {
        // Zero is the only value treated as unset. For example, comic_id 0 with id 15 becomes 15,
        // while comic_id 8 stays 8 even when id differs.
        if (comic_id == 0) {
            comic_id = id;
        }
    }
}
