package com.evneren.gugu.module.live.host.model;

public class LivePopularityMessage {
}
