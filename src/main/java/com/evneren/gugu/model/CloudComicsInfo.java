/*
 * A status/message/data wrapper whose data is a single CloudComicData object. TagComicsData holds
 * a list of these wrappers, each carrying its own status and message.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class CloudComicsInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String status;
    private message message;
    private CloudComicData data;
    
    public String getStatus() {
        return status;
    }
    
    public void setStatus(String status) {
        this.status = status;
    }
    
    public message getMessage() {
        return message;
    }
    
    public void setMessage(message message) {
        this.message = message;
    }
    
    public CloudComicData getData() {
        return data;
    }
    
    public void setData(CloudComicData data) {
        this.data = data;
    }
}
