package com.evneren.gugu.modules.im.ease.model;

public class EaseDefaultEmojiconData {
}
