package com.evneren.gugu.model.home;

import java.io.Serializable;
import java.util.List;

public class HomeTopics implements Serializable {
    //@@HomeTopics
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
    //@@end HomeTopics
}
