/*
 * Serializable holder pairing a status string and a message object with a list of
 * ChoicenessNewData items; it has the same shape as JMFollowData except for the list's element
 * type, and its accessors only read or assign the fields.
 */
package com.evneren.gugu.json2model.home;

import com.evneren.gugu.model.home.ChoicenessNewData;
import com.evneren.gugu.model.message;

import java.io.Serializable;
import java.util.List;

public class JMNewChoicenessData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String status;
	private message message;
	private List<ChoicenessNewData> data;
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
	public List<ChoicenessNewData> getData() {
		return data;
	}
	public void setData(List<ChoicenessNewData> data) {
		this.data = data;
	}

}
