package com.evneren.gugu.modules.channel.award.adapter;

public class ChannelGrantAwardAdapter {
}
