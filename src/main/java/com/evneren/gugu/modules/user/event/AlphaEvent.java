/*
 * Holds a single public float, set by the constructor and open to reassignment afterwards.
 */
package com.evneren.gugu.modules.user.event;

public class AlphaEvent {
    public float coords;

    public AlphaEvent(float coords) {
        this.coords = coords;
    }
}
