package com.evneren.gugu.modules.conference.model;

import java.io.Serializable;

public class BaseAttachmentData implements Serializable {
    private int type;

    public int getType() {
        return type;
    }
}
