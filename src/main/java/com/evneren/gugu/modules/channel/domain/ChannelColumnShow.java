/*
 * A Serializable column entry holding server fields and view flags together. The id, type, name,
 * channelId, is_public and the select, out, tiTleHead and drag flags can all be set after parsing,
 * so one object carries both data and state. content_num, content_list and content_new have
 * getters only, and columnNum has only a setter.
 */
package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelColumnShow implements Serializable {

    private String column_id;
    private boolean select;
    private String name;
    private int content_num;
    private List<ChannelWorks> content_list;
    private String channelId;
    private boolean out;
    private boolean tiTleHead;
    private int type;
    private int is_public;
    private boolean drag;
    private int content_new;
    private int columnNum;

    /**
     * Leaves every field at its default value.
     */
    public ChannelColumnShow() {
    }

    /**
     * Sets only the id and type; every other field keeps its default value.
     */
    public ChannelColumnShow(String column_id, int type) {
        this.column_id = column_id;
        this.type = type;
    }

    public String getColumn_id() {
        return column_id;
    }

    public void setColumn_id(String column_id) {
        this.column_id = column_id;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getContent_num() {
        return content_num;
    }

    public List<ChannelWorks> getContent_list() {
        return content_list;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public boolean isOut() {
        return out;
    }

    public void setOut(boolean out) {
        this.out = out;
    }

    public boolean isTiTleHead() {
        return tiTleHead;
    }

    public void setTiTleHead(boolean tiTleHead) {
        this.tiTleHead = tiTleHead;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIs_public() {
        return is_public;
    }

    public void setIs_public(int is_public) {
        this.is_public = is_public;
    }

    public boolean isDrag() {
        return drag;
    }

    public void setDrag(boolean drag) {
        this.drag = drag;
    }

    public int getContent_new() {
        return content_new;
    }

    public void setColumnNum(int columnNum) {
        this.columnNum = columnNum;
    }
}
