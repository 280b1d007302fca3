/*
 * Event object carrying an int type; the class defines two constant values, 52 and 53, for it.
 */
package com.evneren.gugu.modules.serials.event;

public class ComicSerialsEvent {
    public static final int SERIALS_MATCH_UPDATE = 52;
    public static final int SERIALS_MATCH_SHARE = 53;

    public int type;

    public ComicSerialsEvent(int type) {
        this.type = type;
    }
}
