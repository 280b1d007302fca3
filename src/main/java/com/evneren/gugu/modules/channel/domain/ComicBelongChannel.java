package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ComicBelongChannel implements Serializable {

    private String title_image;
    private int channel_type;
    private String title;
    private String desc;
    private String channel_id;
    private boolean showQuit;
    private String fans_num;
    private int quit_act_time;
    private int quit_st;
    private String is_recommended;

    public String getTitle_image() {
        return title_image;
    }

    public void setTitle_image(String title_image) {
        this.title_image = title_image;
    }

    public int getChannel_type() {
        return channel_type;
    }

    public void setChannel_type(int channel_type) {
        this.channel_type = channel_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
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

    public void setFans_num(String fans_num) {
        this.fans_num = fans_num;
    }

    public int getQuit_act_time() {
        return quit_act_time;
    }

    public void setQuit_act_time(int quit_act_time) {
        this.quit_act_time = quit_act_time;
    }

    public int getQuit_st() {
        return quit_st;
    }

    public void setQuit_st(int quit_st) {
        this.quit_st = quit_st;
    }

    public String getIs_recommended() {
        return is_recommended;
    }

    public void setIs_recommended(String is_recommended) {
        this.is_recommended = is_recommended;
    }
}
