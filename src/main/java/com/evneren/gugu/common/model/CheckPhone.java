package com.evneren.gugu.common.model;

import java.io.Serializable;

/**
 * Whether a phone number is already registered (check_flag).
 */
public class CheckPhone implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean check_flag;

    public boolean getCheckFlag() {
        return check_flag;
    }
}
