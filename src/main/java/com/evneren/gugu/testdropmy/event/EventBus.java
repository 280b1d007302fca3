package com.evneren.gugu.testdropmy.event;

import java.io.Serializable;
import java.util.List;

public class EventBus implements Serializable {
    //@@EventBus
    private String default;

    public String getDefault() {
        return default;
    }
    //@@end EventBus
}
