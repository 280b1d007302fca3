/*
 * Adds a side string, which Gson maps under its own field name.
 */
package com.evneren.gugu.module.movie.data;

public class ChatCharacterMenu extends ChatCharacter {

    /**
     * 方向
     */
    public String side;

}
