/*
 * Mutable description of one emoticon group: an icon value, its emoticon list, their type and a
 * name. The two-argument constructor sets the type to NORMAL, and the three-argument one takes the
 * type as given. Neither constructor sets the name, and each keeps the passed list reference as
 * is.
 */
package com.evneren.gugu.modules.im.ease.domain;

import java.util.List;

public class EaseEmoticonGroupEntity {
    private int icon;
    private List<EaseEmoticon> emojiconList;
    private EaseEmoticon.Type type;
    private String name;

    /**
     * This leaves the list and type null until their setters are called.
     */
    public EaseEmoticonGroupEntity() {}

    public EaseEmoticonGroupEntity(int icon, List<EaseEmoticon> data) {
        this.icon = icon;
        emojiconList = data;
        type = EaseEmoticon.Type.NORMAL;
    }

    public EaseEmoticonGroupEntity(int icon, List<EaseEmoticon> data, EaseEmoticon.Type type) {
        this.icon = icon;
        emojiconList = data;
        this.type = type;
    }

    public List<EaseEmoticon> getEmojiconList() {
        return emojiconList;
    }

    public void setEmojiconList(List<EaseEmoticon> data) {
        this.emojiconList = data;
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
