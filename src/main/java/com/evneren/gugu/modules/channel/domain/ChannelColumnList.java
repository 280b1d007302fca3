/*
 * A read-only holder of a column list and its counts value.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelColumnList implements Serializable {

    private int counts;
    private List<ChannelColumnShow> list;

    public int getCounts() {
        return counts;
    }

    public List<ChannelColumnShow> getList() {
        return list;
    }
}
