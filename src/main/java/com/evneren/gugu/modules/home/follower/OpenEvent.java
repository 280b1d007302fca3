/*
 * Event object carrying a single integer index, set when it is constructed.
 */
package com.evneren.gugu.modules.home.follower;

public class OpenEvent {
    public int index;

    public OpenEvent(int index) {
        this.index = index;
    }
}
