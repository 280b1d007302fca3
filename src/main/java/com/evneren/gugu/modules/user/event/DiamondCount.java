/*
 * Carries a single integer diamond count in a public mutable field.
 */
package com.evneren.gugu.modules.user.event;

public class DiamondCount {
    public int diamondCount;

    public DiamondCount(int diamondCount) {
        this.diamondCount = diamondCount;
    }
}
