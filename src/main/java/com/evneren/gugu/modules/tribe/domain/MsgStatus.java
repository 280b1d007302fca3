/*
 * Read-only status code and message pair, with getters only.
 */
package com.evneren.gugu.modules.tribe.domain;

import java.io.Serializable;

public class MsgStatus implements Serializable {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
