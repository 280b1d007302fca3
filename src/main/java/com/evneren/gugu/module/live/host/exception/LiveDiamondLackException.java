/*
 * Checked LiveException that also carries an int type. Only the three-argument constructor sets
 * it; every other constructor leaves it at zero.
 */
package com.evneren.gugu.module.live.host.exception;

/**
 * 钻石不足
 */
public class LiveDiamondLackException extends LiveException{

    public int type;

    public LiveDiamondLackException() {
    }

    public LiveDiamondLackException(String message) {
        super(message);
    }

    public LiveDiamondLackException(String message, Throwable cause, int type) {
        super(message, cause);
        this.type = type;
    }

    public LiveDiamondLackException(Throwable cause) {
        super(cause);
    }
}
