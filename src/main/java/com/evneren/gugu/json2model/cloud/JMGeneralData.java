/*
 * Wraps a response of status string, message object and a GeneralData that holds a list of
 * ColumnsInfo entries; it only stores and returns these values.
 */
package com.evneren.gugu.json2model.cloud;

import com.evneren.gugu.model.message;

import java.io.Serializable;
import java.util.List;

/**
 * 普通用户获取期刊列表返回
 */
public class JMGeneralData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**返回信息的状态code*/
	private String status;
	
	/**返回的信息*/
	private message message;
	
	/**返回期刊分类目录专享精灵信息*/
	private GeneralData data;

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

	public GeneralData getData() {
		return data;
	}

	public void setData(GeneralData data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, bound to an enclosing JMGeneralData instance. Its field is
	 * column_info but its accessors say columns_info, so field-based and accessor-based binding
	 * use different keys.
	 */
	public class GeneralData implements Serializable{
		private List<ColumnsInfo> column_info;
		
		public List<ColumnsInfo> getColumns_info() {
			return column_info;
		}
		public void setColumns_info(List<ColumnsInfo> columns_info) {
			this.column_info = columns_info;
		}
		
	}

	@Override
	public String toString() {
		return "JMGeneralData{" +
				"data=" + data +
				'}';
	}
}
