package com.evneren.gugu.modules.im.domain;

public class EaseEmoticon {
}
