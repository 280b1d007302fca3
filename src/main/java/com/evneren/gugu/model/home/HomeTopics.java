package com.evneren.gugu.model.home;

import java.io.Serializable;
import java.util.List;

public class HomeTopics implements Serializable {
    //@@HomeTopics
    private String id;

    public String getId() {
        return id;
    }
    //@@end HomeTopics
}
