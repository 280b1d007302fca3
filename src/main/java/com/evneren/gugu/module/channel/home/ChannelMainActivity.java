package com.evneren.gugu.module.channel.home;

public class ChannelMainActivity {
}
