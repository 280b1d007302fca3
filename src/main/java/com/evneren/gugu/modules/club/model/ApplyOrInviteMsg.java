/*
 * Holds one club join message, either a user's application or an invitation, with the users
 * involved, the club, the text, the tags and a nested status. The type field tells the two kinds
 * apart through TYPE_APPLY and TYPE_INVITE. Status pairs a numeric id, matched against its STATUS_
 * constants, with a readable name. Both classes are Serializable, but serializing a message also
 * requires the referenced users, club and tags to be serializable.
 */
package com.evneren.gugu.modules.club.model;

import com.evneren.gugu.data.model.club.ClubInfo;
import com.evneren.gugu.data.model.tag.Tag;

import java.io.Serializable;
import java.util.List;

/**
 * 申请或邀请消息
 */

public class ApplyOrInviteMsg implements Serializable {

    /**
     * getType() is compared against these two; nothing here checks that type holds either, and a
     * message never filled in reads 0, which matches neither.
     */
    public static final int TYPE_APPLY = 1;
    public static final int TYPE_INVITE = 2;

    /**
     * 1.申请加入部落 2.邀请加入
     */
    private int type;

    /**
     * 申请用户
     */
    private ClubUser join_user;

    /**
     * 邀请人
     */
    private ClubUser invite_by;

    /**
     * 处理用户
     */
    private ClubUser deal_by;

    /**
     * 部落信息
     */
    private ClubInfo club;

    /**
     * id
     */
    private int join_id;

    /**
     * 申请或者邀请的时间
     */
    private String create_time;

    /**
     * 申请信息
     */
    private String content;

    /**
     * 标签列表
     */
    private List<Tag> tags;

    /**
     * 状态
     */
    private Status status;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ClubUser getInvite_by() {
        return invite_by;
    }

    public void setInvite_by(ClubUser invite_by) {
        this.invite_by = invite_by;
    }

    public ClubInfo getClub() {
        return club;
    }

    public void setClub(ClubInfo club) {
        this.club = club;
    }

    public int getJoin_id() {
        return join_id;
    }

    public void setJoin_id(int join_id) {
        this.join_id = join_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ClubUser getJoin_user() {
        return join_user;
    }

    public void setJoin_user(ClubUser join_user) {
        this.join_user = join_user;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ClubUser getDeal_by() {
        return deal_by;
    }

    public void setDeal_by(ClubUser deal_by) {
        this.deal_by = deal_by;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    /**
     *  申请信息状态
     */
    public static class Status implements Serializable {
        /**
         * Values for join_status_id, running from waiting to be handled through agree, refuse,
         * remove and dismiss.
         */
        public static final int STATUS_WAITING_HANDLE = 1;
        public static final int STATUS_AGREE = 2;
        public static final int STATUS_REFUSE = 3;
        public static final int STATUS_REMOVE = 4;
        public static final int STATUS_DISMISS = 5;

        /**
         * 加入状态id
         */
        private int join_status_id;

        /**
         * 状态说明
         */
        private String name;

        /**
         * Callers compare this id with the STATUS_ constants; the text for it comes separately
         * from getName, and nothing here converts one into the other.
         */
        public int getJoin_status_id() {
            return join_status_id;
        }

        public void setJoin_status_id(int join_status_id) {
            this.join_status_id = join_status_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
