/*
 * Serializable holder for a status string, a message object and one NewRegeistData value rather
 * than a list; getters and setters read and assign the fields directly, and each field stays null
 * until its setter is called.
 */
package com.evneren.gugu.json2model.home;

import com.evneren.gugu.model.message;
import com.evneren.gugu.model.welecome.NewRegeistData;

import java.io.Serializable;

public class JMNewRegeistData implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String status;
	private message message;
	private NewRegeistData data;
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
	public NewRegeistData getData() {
		return data;
	}
	public void setData(NewRegeistData data) {
		this.data = data;
	}
	
	

}
