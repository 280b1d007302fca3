/*
 * A topic's id and name as strings, each read through its getter.
 */
package com.evneren.gugu.model.home;

import java.io.Serializable;

public class HomeTopics implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
