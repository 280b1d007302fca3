/*
 * Serializable bean that gathers one search response, split by category. It holds a separate list
 * of users, comics, comic tags, dramas, drama tags, channels and clubs, plus a standalone result
 * count. Any list may be null when nothing has set it.
 */
package com.evneren.gugu.modules.home.domain;

import java.io.Serializable;
import java.util.List;

public class SearchBean implements Serializable {

    // 标签搜索结果条数
    private int group_num;

    // 标签创建人列表
    private List<SearchAuthorEntity> user_list;

    // 相关漫画列表
    private List<SearchComicEntity> comic_list;

    // 相关标签列表
    private List<SearchGroupEntity> comic_group_list;

    // 相关剧列表
    private List<SearchComicPlaysEntity> drama_list;

    // 相关剧标签列表
    private List<SearchGroupPlaysEntity> drama_group_list;

    // 相关话题详情列表
    private List<SearchChannelEntity> channel_list;

    // 相关公会列表
    private List<SearchClubEntity> club_list;

    /**
     * group_num is stored on its own and is not derived from comic_group_list, so the count and
     * that list's size can differ.
     */
    public int getGroup_num() {
        return group_num;
    }

    public void setGroup_num(int group_num) {
        this.group_num = group_num;
    }

    /**
     * Each getter returns the stored list itself, so changes made through the returned list show
     * up in this bean.
     */
    public List<SearchAuthorEntity> getUser_list() {
        return user_list;
    }

    /**
     * Setters store the reference they are given. Passing null leaves that category null, and the
     * getter will then return null.
     */
    public void setUser_list(List<SearchAuthorEntity> user_list) {
        this.user_list = user_list;
    }

    public List<SearchComicEntity> getComic_list() {
        return comic_list;
    }

    public void setComic_list(List<SearchComicEntity> comic_list) {
        this.comic_list = comic_list;
    }

    public List<SearchGroupEntity> getComic_group_list() {
        return comic_group_list;
    }

    public void setComic_group_list(List<SearchGroupEntity> comic_group_list) {
        this.comic_group_list = comic_group_list;
    }

    public List<SearchComicPlaysEntity> getDrama_list() {
        return drama_list;
    }

    public void setDrama_list(List<SearchComicPlaysEntity> drama_list) {
        this.drama_list = drama_list;
    }

    public List<SearchGroupPlaysEntity> getDrama_group_list() {
        return drama_group_list;
    }

    public void setDrama_group_list(List<SearchGroupPlaysEntity> drama_group_list) {
        this.drama_group_list = drama_group_list;
    }

    public List<SearchChannelEntity> getChannel_list() {
        return channel_list;
    }

    public void setChannel_list(List<SearchChannelEntity> channel_list) {
        this.channel_list = channel_list;
    }

    public List<SearchClubEntity> getClub_list() {
        return club_list;
    }

    public void setClub_list(List<SearchClubEntity> club_list) {
        this.club_list = club_list;
    }
}
