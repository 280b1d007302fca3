/*
 * A field-less marker event whose type alone is the message.
 */
package com.evneren.gugu.modules.channel.event;

public class ChannelHomeShowEvent {
}
