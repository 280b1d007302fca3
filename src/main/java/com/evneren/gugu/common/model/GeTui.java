/*
 * Carries one push message as read from its payload, mostly through getters only. After parsing,
 * the values are fixed except flag, datetime and guguUserId, which have setters and can be filled
 * in afterwards. Text fields read null and numeric ones 0 when the payload leaves them out.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;

/**
 * A push message: its type, the object it points to and the texts of the notification.
 */
public class GeTui implements Serializable {
    /**
     * Fixed at 1 so a message saved before fields were added still reads back, with the new fields
     * at their defaults.
     */
    private static final long serialVersionUID = 1L;

    private String messageType;
    private boolean flag;
    private String title;
    private String message;
    private String nickname;
    private String avatar;
    private String obj_id;
    private String target_id;
    private String noti_id;
    private String news_id;
    private String type_id;
    private String url;
    /**
     * 1 for a single chat, 2 for a group chat.
     */
    private String imtype;
    private String imid;
    private String groupid;
    private String cGroupId;
    private String name;
    private String extra;
    /**
     * Sending time in seconds.
     */
    private long time;
    /**
     * Numeric, unlike most fields here, so a missing value reads as 0.
     */
    private int toastType;
    private String eventId;
    private String eventKey;
    private String eventValue;
    private String datetime;
    private String guguUserId;

    public String getMessageType() {
        return messageType;
    }

    /**
     * flag can be written but has no getter, so its value only travels with the object, for
     * example when it is serialized.
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getObj_id() {
        return obj_id;
    }

    public String getTarget_id() {
        return target_id;
    }

    public String getNoti_id() {
        return noti_id;
    }

    public String getNews_id() {
        return news_id;
    }

    public String getType_id() {
        return type_id;
    }

    public String getUrl() {
        return url;
    }

    public String getImtype() {
        return imtype;
    }

    public String getImid() {
        return imid;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getcGroupId() {
        return cGroupId;
    }

    public String getName() {
        return name;
    }

    public String getExtra() {
        return extra;
    }

    public long getTime() {
        return time;
    }

    public int getToastType() {
        return toastType;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventKey() {
        return eventKey;
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setGuguUserId(String guguUserId) {
        this.guguUserId = guguUserId;
    }

}
