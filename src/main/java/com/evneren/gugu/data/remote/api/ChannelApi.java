package com.evneren.gugu.data.remote.api;

public class ChannelApi {
}
