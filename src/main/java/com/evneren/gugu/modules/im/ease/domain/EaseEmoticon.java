package com.evneren.gugu.modules.im.ease.domain;

/**
 * One emoticon: a small one is shown inline in text through its emoji text (e.g. "[:D]"); a big
 * expression is sent as its own message by name and identity code.
 */
public class EaseEmoticon {

    public enum Type {
        /**
         * 普通表情, shown inline in text
         */
        NORMAL,
        /**
         * 大表情, sent as its own message
         */
        BIG_EXPRESSION
    }

    private int icon;
    private String emojiText;
    private String name;
    private Type type;
    private String identityCode;

    public EaseEmoticon() {
    }

    public EaseEmoticon(int icon, String emojiText) {
        this(icon, emojiText, Type.NORMAL);
    }

    public EaseEmoticon(int icon, String emojiText, Type type) {
        this.icon = icon;
        this.emojiText = emojiText;
        this.type = type;
    }

    public int getIcon() {
        return icon;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Type getType() {
        return type;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }
}
