/*
 * Holds a list of club request entries. Each entry carries club details, member counts, several
 * ids, a time string and a status, all set and read through plain getters and setters. The outer
 * class and the nested item both implement Serializable, so the whole structure can be serialized
 * as long as the list implementation can be.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;
import java.util.List;

public class NoAddClubMsg implements Serializable {

    /**
     * Null until setNote_list is called. The getter returns this same list object, so changes made
     * through it show up here.
     */
    private List<NoAddClubMsgItem> note_list;

    public List<NoAddClubMsgItem> getNote_list() {
        return note_list;
    }

    public void setNote_list(List<NoAddClubMsgItem> note_list) {
        this.note_list = note_list;
    }

    /**
     * One entry of note_list. Every int field starts at zero and every String at null until its
     * setter runs.
     */
    public static class NoAddClubMsgItem implements Serializable {

        /**
         * These three values are the ones defined for status, but setStatus stores any int without
         * checking it against them.
         */
        public static final int STATE_PROCESSING = 0;
        public static final int STATE_AGREE = 1;
        public static final int STATE_REFUSE = 2;

        private String img;
        private int allow_member_num;
        private String mtime;
        private int status;
        private String dispose_name;
        private int member_num;
        private String club_name;
        private int invite_id;
        private int club_id;
        private int apply_id;

        public String getClub_name() {
            return club_name;
        }

        public void setClub_name(String club_name) {
            this.club_name = club_name;
        }

        public int getInvite_id() {
            return invite_id;
        }

        public void setInvite_id(int invite_id) {
            this.invite_id = invite_id;
        }

        public int getClub_id() {
            return club_id;
        }

        public void setClub_id(int club_id) {
            this.club_id = club_id;
        }

        public int getApply_id() {
            return apply_id;
        }

        public void setApply_id(int apply_id) {
            this.apply_id = apply_id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getDispose_name() {
            return dispose_name;
        }

        public void setDispose_name(String dispose_name) {
            this.dispose_name = dispose_name;
        }

        public int getMember_num() {
            return member_num;
        }

        public void setMember_num(int member_num) {
            this.member_num = member_num;
        }

        public int getAllow_member_num() {
            return allow_member_num;
        }

        public void setAllow_member_num(int allow_member_num) {
            this.allow_member_num = allow_member_num;
        }

        public String getMtime() {
            return mtime;
        }

        public void setMtime(String mtime) {
            this.mtime = mtime;
        }
    }
}
