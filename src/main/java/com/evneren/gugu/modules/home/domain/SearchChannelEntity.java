/*
 * Holds one channel search result as four strings with plain getters and setters that do no
 * checks. Any field stays null if it is never set. Because the class implements Serializable, an
 * instance can be put into an Intent or Bundle as a serializable extra.
 */
package com.evneren.gugu.modules.home.domain;

import java.io.Serializable;

/**
 * 相关话题. A search hit for one channel.
 */
public class SearchChannelEntity implements Serializable {

    // 话题id
    private String channel_id;
    // 封面图
    private String title_image;
    // 标题
    private String title;
    // 作者昵称
    private String nickname;

    /**
     * Kept as a String, so callers that need a number have to parse it.
     */
    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    /**
     * The raw cover address as stored, which may be null.
     */
    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
