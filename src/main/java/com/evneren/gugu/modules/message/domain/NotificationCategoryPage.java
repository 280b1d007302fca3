/*
 * Serializable model of one page of a notification category: NotificationCategoryPageData wraps a
 * list of NotificationList entries. Each entry is a flat set of fields named as in the server
 * reply. Every field has a plain getter and setter with no checks or defaults, so unset strings
 * and the list stay null and unset ints stay 0. The outer class has no members of its own and only
 * groups the two nested types.
 */
package com.evneren.gugu.modules.message.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a notification category.
 */
public class NotificationCategoryPage implements Serializable {


    /**
     * One notification: sp_type says what it is about, data names the object it opens.
     */
    public static class NotificationList implements Serializable {

        // 消息子类型
        private String sp_type;
        // "0" 已读
        private String status;
        // 1 需要评分
        private int need_grade;
        // 申诉状态 0 未申诉 1 申诉中
        private int appeal_status;
        // 消息指向的对象id
        private String data;
        /**
         * Title, content, created time and avatar are kept as raw strings; nothing here parses the
         * time.
         */
        private String title;
        private String content;
        private String created;
        private String avatar;
        /**
         * Sender and user are separate ids, and both are strings like every id below.
         */
        private String sender_id;
        private String user_id;
        /**
         * There is one id field per kind of target (comic, drama, drama group, relation, news,
         * weibo, work, reward question); nothing here checks which of them is set.
         */
        private String comic_id;
        private String drama_id;
        private String drama_group_id;
        private String relation_id;
        private String news_id;
        private String weibo_id;
        private String work_id;
        private String reward_question_id;

        public String getSp_type() {
            return sp_type;
        }

        public void setSp_type(String sp_type) {
            this.sp_type = sp_type;
        }

        /**
         * Status is a string, so a read check has to compare with equals("0"), not ==.
         */
        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * This is an int with default 0, so a reply without the field looks the same as one that
         * sends 0.
         */
        public int getNeed_grade() {
            return need_grade;
        }

        public void setNeed_grade(int need_grade) {
            this.need_grade = need_grade;
        }

        /**
         * The same default of 0 applies here, which by the field's note reads as not appealed.
         */
        public int getAppeal_status() {
            return appeal_status;
        }

        public void setAppeal_status(int appeal_status) {
            this.appeal_status = appeal_status;
        }

        /**
         * The target id is kept as a string whatever kind of object it points to; reading it as a
         * number is up to the caller.
         */
        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getSender_id() {
            return sender_id;
        }

        public void setSender_id(String sender_id) {
            this.sender_id = sender_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getComic_id() {
            return comic_id;
        }

        public void setComic_id(String comic_id) {
            this.comic_id = comic_id;
        }

        public String getDrama_id() {
            return drama_id;
        }

        public void setDrama_id(String drama_id) {
            this.drama_id = drama_id;
        }

        public String getDrama_group_id() {
            return drama_group_id;
        }

        public void setDrama_group_id(String drama_group_id) {
            this.drama_group_id = drama_group_id;
        }

        public String getRelation_id() {
            return relation_id;
        }

        public void setRelation_id(String relation_id) {
            this.relation_id = relation_id;
        }

        public String getNews_id() {
            return news_id;
        }

        public void setNews_id(String news_id) {
            this.news_id = news_id;
        }

        public String getWeibo_id() {
            return weibo_id;
        }

        public void setWeibo_id(String weibo_id) {
            this.weibo_id = weibo_id;
        }

        public String getWork_id() {
            return work_id;
        }

        public void setWork_id(String work_id) {
            this.work_id = work_id;
        }

        public String getReward_question_id() {
            return reward_question_id;
        }

        public void setReward_question_id(String reward_question_id) {
            this.reward_question_id = reward_question_id;
        }
    }

    /**
     * A page of notifications as the server sends it.
     */
    public static class NotificationCategoryPageData implements Serializable {

        // 本页消息
        private List<NotificationList> notification_list;

        /**
         * Returns the list as stored; it stays null until set, so callers must handle null as well
         * as empty.
         */
        public List<NotificationList> getNotification_list() {
            return notification_list;
        }

        /**
         * Stores the caller's list itself, so later changes to that list show through this page.
         */
        public void setNotification_list(List<NotificationList> notification_list) {
            this.notification_list = notification_list;
        }
    }
}
