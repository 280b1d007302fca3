/*
 * Payload for a list of club notes. Each ComicClubMsgItem records a type, a target given by type,
 * id and status, and the user who caused it with id, type, avatar and nickname. It also holds a
 * time, text and a dispose field, all read-only.
 */
package com.evneren.gugu.modules.club.model;

import java.util.List;
import java.io.Serializable;

public class ComicClubMsg implements Serializable {
    /**
     * This is null when the payload omits the key.
     */
    private List<ComicClubMsgItem> note_list;

    public List<ComicClubMsgItem> getNote_list() {
        return note_list;
    }

    public static class ComicClubMsgItem implements Serializable {
        private int type;
        private int target_type;
        private String target_id;
        private int target_status;
        /**
         * user_id is an int here, while target_id is a String.
         */
        private int user_id;
        private int user_type;
        private String avatar;
        private String nickname;
        /**
         * mtime is raw text; no date parsing happens here.
         */
        private String mtime;
        private String content;
        /**
         * dispose is text, so its state must be compared with equals.
         */
        private String dispose;

        public int getType() {
            return type;
        }

        public int getTarget_type() {
            return target_type;
        }

        public String getTarget_id() {
            return target_id;
        }

        public int getTarget_status() {
            return target_status;
        }

        public int getUser_id() {
            return user_id;
        }

        public int getUser_type() {
            return user_type;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getMtime() {
            return mtime;
        }

        public String getContent() {
            return content;
        }

        public String getDispose() {
            return dispose;
        }
    }
}
