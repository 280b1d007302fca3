package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class UnReadClubMsgCount implements Serializable {

    private int post_unread_num;
    private int club_unread_num;
    private int weibo_unread_num;
    private int recruitment_unread_num;
    private int work_unread_num;

    public int getPost_bar_unread_num() {
        return post_unread_num;
    }

    public void setPost_bar_unread_num(int post_bar_unread_num) {
        this.post_unread_num = post_bar_unread_num;
    }

    public int getClub_unread_num() {
        return club_unread_num;
    }

    public void setClub_unread_num(int club_unread_num) {
        this.club_unread_num = club_unread_num;
    }

    public int getWeibo_unread_num() {
        return weibo_unread_num;
    }

    public void setWeibo_unread_num(int weibo_unread_num) {
        this.weibo_unread_num = weibo_unread_num;
    }

    public int getRecruitment_unread_num() {
        return recruitment_unread_num;
    }

    public void setRecruitment_unread_num(int recruitment_unread_num) {
        this.recruitment_unread_num = recruitment_unread_num;
    }

    public int getWork_unread_num() {
        return work_unread_num;
    }

    public void setWork_unread_num(int work_unread_num) {
        this.work_unread_num = work_unread_num;
    }
}
