/*
 * Serializable response wrapper holding a status string, a Message and the list of Group entries,
 * all read-only; each one stays null until filled.
 */
package com.evneren.gugu.common.model.production;

import com.evneren.gugu.common.model.Message;
import java.io.Serializable;
import java.util.List;

/**
 * The answer listing the user's serial groups.
 */
public class JMGroupData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String status;
    private Message message;
    private List<Group> data;

    public String getStatus() {
        return status;
    }

    public Message getMessage() {
        return message;
    }

    public List<Group> getData() {
        return data;
    }

}
