package com.evneren.gugu.module.live.audience;

public class LiveAudienceModelFactory {
}
