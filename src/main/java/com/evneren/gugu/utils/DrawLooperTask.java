package com.evneren.gugu.utils;

import java.io.Serializable;
import java.util.List;

public class DrawLooperTask implements Serializable {
    //@@DrawLooperTask
    private boolean running;
    private String counter;
    private String delay;
    private String id;

    public boolean isRunning() {
        return running;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public String getDelay() {
        return delay;
    }

    public String getId() {
        return id;
    }
    //@@end DrawLooperTask
}
