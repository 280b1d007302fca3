package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelColumnContentList implements Serializable {

    private List list;
    private String show_num;
    private List select_list;
    private String counts;

    public List getList() {
        return list;
    }

    public void setList(List list) {
        this.list = list;
    }

    public String getShow_num() {
        return show_num;
    }

    public void setShow_num(String show_num) {
        this.show_num = show_num;
    }

    public List getSelect_list() {
        return select_list;
    }

    public void setSelect_list(List select_list) {
        this.select_list = select_list;
    }

    public String getCounts() {
        return counts;
    }

    public void setCounts(String counts) {
        this.counts = counts;
    }
}
