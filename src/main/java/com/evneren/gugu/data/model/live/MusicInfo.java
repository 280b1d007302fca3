/*
 * Gson model of one song, whose identity for equality and hashing is its id, url and name.
 */
package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;

public class MusicInfo {
    //歌曲id
    @SerializedName("id")
    public String id;
    //歌曲路径
    @SerializedName("url")
    public String url;
    //歌曲名字
    @SerializedName("song_name")
    public String name;
    //歌曲时间
    @SerializedName("song_time")
    public String duration;
    //歌手
    @SerializedName("singer")
    public String singer;


    /**
     * Only id, url and name are compared, so two entries that differ only in duration or singer
     * are equal. getClass is used rather than instanceof, so a subclass instance never equals a
     * MusicInfo.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MusicInfo musicInfo = (MusicInfo) o;

        if (id != null ? !id.equals(musicInfo.id) : musicInfo.id != null) return false;
        if (url != null ? !url.equals(musicInfo.url) : musicInfo.url != null) return false;
        return name != null ? name.equals(musicInfo.name) : musicInfo.name == null;

    }

    /**
     * Combines the same three fields as equals, with null counting as 0, so equal objects get
     * equal hashes.
     */
    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
