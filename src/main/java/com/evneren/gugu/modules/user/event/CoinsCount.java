/*
 * Carries a single integer coin count in a public mutable field.
 */
package com.evneren.gugu.modules.user.event;

public class CoinsCount {
    public int coinsCount;

    public CoinsCount(int coinsCount) {
        this.coinsCount = coinsCount;
    }
}
