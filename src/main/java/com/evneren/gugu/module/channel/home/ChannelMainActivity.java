package com.evneren.gugu.module.channel.home;

/**
 * The channel's main page under this package's name; it is the same screen as
 * {@link com.evneren.gugu.modules.channel.ChannelMainActivity}, whose open(Context, String) it
 * inherits.
 */
public class ChannelMainActivity extends com.evneren.gugu.modules.channel.ChannelMainActivity {
}
