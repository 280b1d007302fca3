/*
 * Read-only wrapper around a list of ComicBelongChannel entries, with an int canApple and an
 * auto_quit_str text.
 */
package com.evneren.gugu.modules.channel.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ComicBelongChannelBean implements Serializable {

    private List<ComicBelongChannel> list;
    /**
     * Gson maps the key can_apple onto canApple; the annotation must keep that key whatever the
     * field is named.
     */
    @SerializedName("can_apple")
    private int canApple;
    private String auto_quit_str;

    public List<ComicBelongChannel> getList() {
        return list;
    }

    public int getCanApple() {
        return canApple;
    }

    public String getAuto_quit_str() {
        return auto_quit_str;
    }
}
