package com.evneren.gugu.module.live.host;

public class LiveHostModelFactory {
}
