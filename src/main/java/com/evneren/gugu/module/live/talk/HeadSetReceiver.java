package com.evneren.gugu.module.live.talk;

public class HeadSetReceiver {
}
