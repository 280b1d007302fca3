/*
 * Serializable wrapper around one int id, read through getId only.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class ID implements Serializable {
    private int id;

    public int getId() {
        return id;
    }
}
