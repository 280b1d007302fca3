/*
 * Serializable holder for one response with a status string, a message object and a list of
 * comics, exposed through plain getters and setters; the setters store the given references as
 * they are, and nothing is validated.
 */
package com.evneren.gugu.json2model.home;

import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.message;

import java.io.Serializable;
import java.util.List;

public class JMFollowData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String status;
	private message message;
	private List<comics> data;
	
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
	public List<comics> getData() {
		return data;
	}
	public void setData(List<comics> data) {
		this.data = data;
	}
	
	
	
}
