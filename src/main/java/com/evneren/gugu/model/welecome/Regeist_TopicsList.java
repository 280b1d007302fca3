/*
 * Read-only topic choice with an id and a topic name, both held as text.
 */
package com.evneren.gugu.model.welecome;

import java.io.Serializable;

public class Regeist_TopicsList implements Serializable {
    private String id;
    private String topic_name;

    public String getId() {
        return id;
    }

    public String getTopic_name() {
        return topic_name;
    }
}
