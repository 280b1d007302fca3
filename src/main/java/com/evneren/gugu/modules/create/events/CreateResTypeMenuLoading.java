/*
 * Wraps a single failure flag, false until setFail(true) is called.
 */
package com.evneren.gugu.modules.create.events;

public class CreateResTypeMenuLoading {
    private boolean isFail;

    public boolean isFail() {
        return isFail;
    }

    public void setFail(boolean fail) {
        isFail = fail;
    }
}
