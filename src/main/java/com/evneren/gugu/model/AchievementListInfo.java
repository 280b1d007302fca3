/*
 * Holds a status string, a message object and a list of AchievementList entries. This is the same
 * status/message/data shape that CloudComicsInfo, MyComics and TagComics use, with plain getters
 * and setters.
 */
package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class AchievementListInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String status;
    private message message;
    private List<AchievementList> data;
    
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
    
    public List<AchievementList> getData() {
        return data;
    }
    
    public void setData(List<AchievementList> data) {
        this.data = data;
    }
    
}
