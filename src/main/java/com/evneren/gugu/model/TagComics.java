/*
 * A status/message/data wrapper whose data is a TagComicsData object.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class TagComics implements Serializable {
    private static final long serialVersionUID = 1L;
    private String status;
    private message message;
    private TagComicsData data;
    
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
    
    public TagComicsData getData() {
        return data;
    }
    
    public void setData(TagComicsData data) {
        this.data = data;
    }
}
