package com.evneren.gugu.utils;

import java.io.Serializable;
import java.util.List;

public class SDCardUtils implements Serializable {
    //@@SDCardUtils
    private boolean SDCardMounted;

    public boolean isSDCardMounted() {
        return SDCardMounted;
    }
    //@@end SDCardUtils
}
