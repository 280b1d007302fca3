package com.evneren.gugu.modules.im.ease.domain;

public class EaseEmoticon {
}
