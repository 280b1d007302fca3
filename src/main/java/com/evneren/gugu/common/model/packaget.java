package com.evneren.gugu.common.model;

import java.io.Serializable;

/**
 * A resource package as the create menus report it.
 */
public class packaget implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }
}
