/*
 * Wraps a response of status string, message object and one PackageList as data, describing a
 * single item rather than a list.
 */
package com.evneren.gugu.json2model.cloud;

import com.evneren.gugu.model.message;

/**
 * 获取专享精灵详情
 */
public class JMPackageDetailData {
	private static final long serialVersionUID = 1L;
	/**返回信息的状态code*/
	private String status;
	
	/**返回的信息*/
	private message message;
	
	/***返回期刊详细信息*/
	private PackageList data;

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

	public PackageList getData() {
		return data;
	}

	public void setData(PackageList data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Only data is printed, through PackageList.toString.
		return "JMPackageDetailData{" +
				"data=" + data +
				'}';
	}
}
