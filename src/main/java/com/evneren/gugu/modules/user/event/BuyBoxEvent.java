/*
 * Wraps one public String, storing the reference passed to the constructor as is.
 */
package com.evneren.gugu.modules.user.event;

public class BuyBoxEvent {
    public String pid;

    public BuyBoxEvent(String pid) {
        this.pid = pid;
    }
}
