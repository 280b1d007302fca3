/*
 * Wraps a search response: status, message, and a SearchPackageData whose package_list holds the
 * matching PackageList items. Results are reached through getData().getPackage_list(), and either
 * step may return null.
 */
package com.evneren.gugu.json2model.cloud;

import com.evneren.gugu.model.message;

import java.io.Serializable;
import java.util.List;

public class JMSearchPackageData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**返回信息的状态code*/
	private String status;
	
	
	private message message;
	
	/**搜索内容*/
	private SearchPackageData data;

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

	public SearchPackageData getData() {
		return data;
	}

	public void setData(SearchPackageData data) {
		this.data = data;
	}

	@Override
	public String toString() {
		// Unlike the other wrappers here, this prints status and message as well as data.
		return "JMSearchPackageData{" +
				"status='" + status + '\'' +
				", message=" + message +
				", data=" + data +
				'}';
	}

	/**
	 * Non-static inner class, so it can only be created with an enclosing JMSearchPackageData
	 * instance, and it keeps a reference to that instance.
	 */
	public class SearchPackageData implements Serializable{
		private List<PackageList> package_list;

		public List<PackageList> getPackage_list() {
			return package_list;
		}

		public void setPackage_list( List<PackageList> package_list) {
			this.package_list = package_list;
		}

		@Override
		public String toString() {
			return "SearchPackageData{" +
					"package_list=" + package_list +
					'}';
		}
	}

}
