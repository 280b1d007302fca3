/*
 * Holds a tip's type and the string resource the row shows.
 */
package com.evneren.gugu.modules.im.message.domain;

/**
 * 消息页底部提示
 */
public class ChatMessageBottomTipVal {
    public int type;
    // 字符串资源 id
    public int str_id;
}
