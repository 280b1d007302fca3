/*
 * Carries one flag, haveBuySomething, which the constructor sets and which stays public and
 * writable afterwards.
 */
package com.evneren.gugu.modules.spdiy.cloudsp.clothing.event;

public class ShopDismissEvent {

    public boolean haveBuySomething = false;

    public ShopDismissEvent(boolean haveBuySomething) {
        this.haveBuySomething = haveBuySomething;
    }

}
