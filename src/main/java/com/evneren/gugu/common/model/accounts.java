package com.evneren.gugu.common.model;

/**
 * A third-party account bound to the user, under the name the older screens use. It is the same
 * account as {@link Accounts} (same JSON keys).
 */
public class accounts extends Accounts {
    private static final long serialVersionUID = 1L;
}
