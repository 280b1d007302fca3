/*
 * Carries every ChannelReadApi reply: endpoint in type, success in action, payload in data.
 */
package com.evneren.gugu.modules.channel_read.event;

public class ChannelReadEvent {
    public String type;
    public Object data;
    public boolean action;
}
