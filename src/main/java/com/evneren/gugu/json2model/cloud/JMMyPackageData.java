/*
 * Wraps a response of status string, message object and a flat list of ColumnsInfo entries as
 * data, unlike JMGeneralData, where the list sits one level down inside a nested object.
 */
package com.evneren.gugu.json2model.cloud;

import com.evneren.gugu.model.message;

import java.io.Serializable;
import java.util.List;

/**
 * 获取我的专享精灵返回
 */
public class JMMyPackageData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**返回信息的状态 success fail*/
	private String status;
	
	/**我的专享精灵返回信息*/
	private message message;
	
	/***我的专享精灵返回信息*/
	private List<ColumnsInfo> data;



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

	public List<ColumnsInfo> getData() {
		return data;
	}

	public void setData(List<ColumnsInfo> data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Prints only data; status and message are left out.
		return "JMMyPackageData{" +
				"data=" + data +
				'}';
	}
}
