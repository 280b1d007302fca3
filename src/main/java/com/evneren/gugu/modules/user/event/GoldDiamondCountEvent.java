/*
 * Carries one public, mutable diamondCount value set by the constructor.
 */
package com.evneren.gugu.modules.user.event;

public class GoldDiamondCountEvent {
    public int diamondCount;

    public GoldDiamondCountEvent(int diamondCount) {
        this.diamondCount = diamondCount;
    }
}
