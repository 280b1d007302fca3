package com.evneren.gugu.utils;

import java.io.Serializable;
import java.util.List;

public class ThreadPoolUtils implements Serializable {
    //@@ThreadPoolUtils
    private String threadPool;

    public String getThreadPool() {
        return threadPool;
    }
    //@@end ThreadPoolUtils
}
