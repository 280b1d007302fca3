package com.evneren.gugu.modules.channel.event;

/**
 * Message to the list of channels a comic belongs to: the type says what happened and data
 * carries the channel id where one is concerned.
 */
public class ComicBelongChannelEvent {

    private int type;
    private Object data;

    public ComicBelongChannelEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
