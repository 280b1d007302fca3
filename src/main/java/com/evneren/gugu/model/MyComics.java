/*
 * A status/message/data wrapper whose data is a MyComicsData holding the comic list and group
 * list.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class MyComics implements Serializable {
    private static final long serialVersionUID = 1L;
    private String status;
    private message message;
    private MyComicsData data;
    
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
    
    public MyComicsData getData() {
        return data;
    }
    
    public void setData(MyComicsData data) {
        this.data = data;
    }
   
}
