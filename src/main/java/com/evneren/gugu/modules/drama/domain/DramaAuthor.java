package com.evneren.gugu.modules.drama.domain;

import com.google.gson.annotations.SerializedName;

/**
 * 漫剧作者
 */
public class DramaAuthor {
    /**
     * 作者id
     */
    @SerializedName(value = "author_id")
    public String id;
    /**
     * 是否已经关注
     */
    public boolean isFollow;
    /**
     * 昵称
     */
    @SerializedName(value = "nickname")
    public String nickName;
    /**
     * 头像路径
     */
    @SerializedName(value = "avatar")
    public String avatarUrl;
}
