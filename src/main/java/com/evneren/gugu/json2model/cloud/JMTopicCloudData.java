/*
 * Wraps a response of status string, message object and a flat list of PackageList items as data,
 * with no column level between them.
 */
package com.evneren.gugu.json2model.cloud;

import com.evneren.gugu.model.message;

import java.io.Serializable;
import java.util.List;

/**
 * 获取专题下的信息
 */
public class JMTopicCloudData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**返回信息的状态code*/
	private String status;
	
	/**返回的信息*/
	private message message;
	
	/***返回专题和书籍*/
	private List<PackageList> data;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public com.evneren.gugu.model.message getMessage() {
		return message;
	}

	public void setMessage(com.evneren.gugu.model.message message) {
		this.message = message;
	}

	public List<PackageList> getData() {
		return data;
	}

	public void setData(List<PackageList> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Only data is printed; each item appears through PackageList.toString.
		return "JMTopicCloudData{" +
				"data=" + data +
				'}';
	}
}
