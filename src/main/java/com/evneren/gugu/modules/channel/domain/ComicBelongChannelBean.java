package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ComicBelongChannelBean implements Serializable {

    private List list;
    private int canApple;
    private String auto_quit_str;

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }

    public int getCanApple() {
        return canApple;
    }

    public void setCanApple(int canApple) {
        this.canApple = canApple;
    }

    public String getAuto_quit_str() {
        return auto_quit_str;
    }

    public void setAuto_quit_str(String auto_quit_str) {
        this.auto_quit_str = auto_quit_str;
    }
}
