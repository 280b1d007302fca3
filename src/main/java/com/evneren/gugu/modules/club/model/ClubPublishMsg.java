package com.evneren.gugu.modules.club.model;

import java.io.Serializable;

public class ClubPublishMsg implements Serializable {
    private String message_id;

    public String getMessage_id() {
        return message_id;
    }
}
