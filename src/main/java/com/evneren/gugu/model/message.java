/*
 * A message string with its key, both read-only; GroupEditData returns one from getMessage.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class message implements Serializable {
    private String message;
    private String key;

    public String getMessage() {
        return message;
    }

    public String getKey() {
        return key;
    }
}
