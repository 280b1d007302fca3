package com.evneren.gugu.modules.im.domain;

/**
 * The emoticon of the chat, under the name the Easemob helper uses.
 */
public class EaseEmoticon extends com.evneren.gugu.modules.im.ease.domain.EaseEmoticon {
}
