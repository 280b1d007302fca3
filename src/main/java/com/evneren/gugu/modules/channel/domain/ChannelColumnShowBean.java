/*
 * A read-only holder of a list of ChannelColumnShow entries and their column_num count.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelColumnShowBean implements Serializable {

    private int column_num;
    private List<ChannelColumnShow> column_list;

    public int getColumn_num() {
        return column_num;
    }

    public List<ChannelColumnShow> getColumn_list() {
        return column_list;
    }
}
