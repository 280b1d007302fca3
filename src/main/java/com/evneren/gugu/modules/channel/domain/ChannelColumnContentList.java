/*
 * A read-only page of ChannelWorks items together with show_num, a list of select strings and a
 * counts value.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelColumnContentList implements Serializable {

    private List<ChannelWorks> list;
    private int show_num;
    private List<String> select_list;
    private int counts;

    public List<ChannelWorks> getList() {
        return list;
    }

    public int getShow_num() {
        return show_num;
    }

    public List<String> getSelect_list() {
        return select_list;
    }

    public int getCounts() {
        return counts;
    }
}
