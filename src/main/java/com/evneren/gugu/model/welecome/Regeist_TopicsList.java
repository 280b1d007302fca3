package com.evneren.gugu.model.welecome;

import java.io.Serializable;
import java.util.List;

public class Regeist_TopicsList implements Serializable {
    //@@Regeist_TopicsList
    private String id;
    private String topic_name;

    public String getId() {
        return id;
    }

    public String getTopic_name() {
        return topic_name;
    }
    //@@end Regeist_TopicsList
}
