/*
 * Serializable data holder for one work entered in a match: its id and name, its author's id and
 * name, its vote count, a flag for whether the current user has voted, its cover image and a
 * summary. MatchWorkData.GroupListData carries a List of these, one per work in the list. Each
 * field has a plain getter and setter whose names keep the snake_case of the field.
 */
package com.evneren.gugu.modules.match.domain;

import java.io.Serializable;

public class GroupList implements Serializable {

    /** 作品id	*/
    private int group_id;
    /** 作品名称	*/
    private String group_name;
    /** 作者id	*/
    private int author_id;
    /** 作者名称	*/
    private String author_name;
    /** 投票数	*/
    private int vote;
    /** 是否投过票：1为已投	*/
    private int has_vote;
    /** 表情封面	*/
    private String title_image;
    /** 描述 */
    private String summary;


    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    /**
     * The ids, the vote count and the voted flag are primitive ints, so a field that was never set
     * reads as 0, not null.
     */
    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public int getHas_vote() {
        return has_vote;
    }

    public void setHas_vote(int has_vote) {
        this.has_vote = has_vote;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public int getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    /**
     * Every value, numeric ones included, is printed wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "GroupList{" +
                "group_id='" + group_id + '\'' +
                ", group_name='" + group_name + '\'' +
                ", author_id='" + author_id + '\'' +
                ", author_name='" + author_name + '\'' +
                ", vote='" + vote + '\'' +
                ", has_vote='" + has_vote + '\'' +
                ", title_image='" + title_image + '\'' +
                '}';
    }
}
