/*
 * Read-only pairing of a date string with the ChannelWorks listed under it; the fields are private
 * with no setters, so only reflection, such as deserialization, can fill them.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelHistory implements Serializable {

    private String date;
    private List<ChannelWorks> content_list;

    public String getDate() {
        return date;
    }

    public List<ChannelWorks> getContent_list() {
        return content_list;
    }
}
