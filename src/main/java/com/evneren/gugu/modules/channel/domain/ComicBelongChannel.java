/*
 * A channel that a comic belongs to: title image, channel type, title, description and id,
 * fans_num as a string, the ints quit_act_time and quit_st, and is_recommended. showQuit is the
 * only field with a setter, so it is the one value a caller can change in place; the rest stay as
 * loaded.
 */
package com.evneren.gugu.modules.channel.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ComicBelongChannel implements Serializable {

    private String title_image;
    private int channel_type;
    private String title;
    private String desc;
    private String channel_id;
    /**
     * Gson reads the key show_quit into this camel-case field; it reads false when the key is
     * absent.
     */
    @SerializedName("show_quit")
    private boolean showQuit;
    private String fans_num;
    private int quit_act_time;
    private int quit_st;
    private int is_recommended;

    public String getTitle_image() {
        return title_image;
    }

    public int getChannel_type() {
        return channel_type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public boolean isShowQuit() {
        return showQuit;
    }

    public void setShowQuit(boolean showQuit) {
        this.showQuit = showQuit;
    }

    public String getFans_num() {
        return fans_num;
    }

    public int getQuit_act_time() {
        return quit_act_time;
    }

    public int getQuit_st() {
        return quit_st;
    }

    public int getIs_recommended() {
        return is_recommended;
    }
}
