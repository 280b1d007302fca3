/*
 * Holds one group of emoticons: an icon resource id, an optional name, the emoticon list and a
 * type. The two-argument constructor defaults the type to NORMAL, the three-argument one takes it
 * explicitly, and the no-argument constructor leaves every field at its default.
 */
package com.evneren.gugu.modules.im.domain;

import java.util.List;

public class EaseEmoticonGroupEntity {
    private int icon;
    private String name;
    private List<EaseEmoticon> emojiconList;
    private EaseEmoticon.Type type;

    public EaseEmoticonGroupEntity() {
    }

    public EaseEmoticonGroupEntity(int icon, List<EaseEmoticon> emojiconList) {
        this.icon = icon;
        this.emojiconList = emojiconList;
        // Without a given type the group counts as plain emoticons; name stays null until setName
        // is called.
        this.type = EaseEmoticon.Type.NORMAL;
    }

    public EaseEmoticonGroupEntity(int icon, List<EaseEmoticon> emojiconList, EaseEmoticon.Type type) {
        this.icon = icon;
        this.emojiconList = emojiconList;
        this.type = type;
    }

    public List<EaseEmoticon> getEmojiconList() {
        return emojiconList;
    }

    public void setEmojiconList(List<EaseEmoticon> emojiconList) {
        this.emojiconList = emojiconList;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EaseEmoticon.Type getType() {
        return type;
    }

    public void setType(EaseEmoticon.Type type) {
        this.type = type;
    }
}
