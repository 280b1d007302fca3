/*
 * Holds one shop notification: type, avatar, title, content, creation time, read state and link.
 * Every value is kept exactly as set. The time and the read state are Strings, so callers parse
 * them before sorting or branching.
 */
package com.evneren.gugu.modules.home.model;

/**
 * One notification of the shop notification list.
 */
public class ShopNotificationItem {

    // 3 官方通知
    private int type;
    private String avatar;
    private String title;
    private String content;
    // yyyy-MM-dd HH:mm:ss
    private String created;
    // 0 未读 1 已读
    private String status;
    // 点击打开的网页
    private String url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    /**
     * To sort by time, parse it with SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); the text order only
     * matches the time order while every value uses this padded format.
     */
    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * A String, not an int. Testing "1".equals(status) treats a null status as unread.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * May be null, meaning there is no page to open.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
