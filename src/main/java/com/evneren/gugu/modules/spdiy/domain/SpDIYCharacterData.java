/*
 * Serializable holder pairing a list of Character records with a count kept as a String; the count
 * is set separately and is not derived from the list, so the two can disagree.
 */
package com.evneren.gugu.modules.spdiy.domain;

import com.evneren.gugu.data.model.clothing.Character;

import java.io.Serializable;
import java.util.List;

/**
 * SpDIY角色数据
 */
public class SpDIYCharacterData implements Serializable {
    private static final long serialVersionUID = 7024785109321412606L;
    private List<Character> characters;
    private String count;

    public List<Character> getCharacters() {
        return characters;
    }

    public void setCharacters(List<Character> characters) {
        this.characters = characters;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
