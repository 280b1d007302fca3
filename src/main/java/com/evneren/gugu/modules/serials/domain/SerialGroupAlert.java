/*
 * Holds an alert's title and body text, filled from JSON by field name and read-only afterwards.
 */
package com.evneren.gugu.modules.serials.domain;

import java.io.Serializable;
import java.util.List;

public class SerialGroupAlert implements Serializable {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
