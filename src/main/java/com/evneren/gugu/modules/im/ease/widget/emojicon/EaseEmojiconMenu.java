package com.evneren.gugu.modules.im.ease.widget.emojicon;

public class EaseEmojiconMenu {
}
