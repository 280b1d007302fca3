/*
 * Serializable bean for a comment to be posted: a target ID, the message text, a reply ID, and an
 * int type plus a string ID for the VIP object, each with a plain getter and setter.
 */
package com.evneren.gugu.modules.comment.domain;

import java.io.Serializable;

public class PostCommentData implements Serializable {
    private String ID;
    private String message;
    private String replyID;
    /**
     * Defaults to 0 if never set, while the string fields default to null.
     */
    private int vipObjType;
    private String vipObjID;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReplyID() {
        return replyID;
    }

    public void setReplyID(String replyID) {
        this.replyID = replyID;
    }

    public int getVipObjType() {
        return vipObjType;
    }

    public void setVipObjType(int vipObjType) {
        this.vipObjType = vipObjType;
    }

    public String getVipObjID() {
        return vipObjID;
    }

    public void setVipObjID(String vipObjID) {
        this.vipObjID = vipObjID;
    }
}
