/*
 * An immutable event pairing a tab position with a count string, both fixed at construction.
 */
package com.evneren.gugu.modules.channel.event;

public class TabPointEvent {
    public final int position;
    public final String countStr;

    public TabPointEvent(int position, String countStr) {
        this.position = position;
        this.countStr = countStr;
    }
}
