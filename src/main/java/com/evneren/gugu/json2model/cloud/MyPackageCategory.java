/*
 * Wraps a response of status, message and a list of MyPackageCategoryData entries. Each entry
 * stores every value as a String, including ids, sp_type and price, so callers compare or parse
 * them as text; no value is checked here. Only the icon type gets a default: it starts as an empty
 * string, and its getter maps null to empty.
 */
package com.evneren.gugu.json2model.cloud;

import com.evneren.gugu.model.message;

import java.io.Serializable;
import java.util.List;

/**
 * 获取我的专享精灵分组名返回
 */
public class MyPackageCategory implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**返回信息的状态 success fail*/
	private String status;
	
	/**我的专享精灵返回信息*/
	private message message;
	
	/***我的专享精灵返回信息*/
	private List<MyPackageCategoryData> data;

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

	public List<MyPackageCategoryData> getData() {
		return data;
	}

	public void setData(List<MyPackageCategoryData> data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so creating one needs an enclosing MyPackageCategory instance, and
	 * the entry keeps a reference to it.
	 */
	public class MyPackageCategoryData implements Serializable{

		private String package_id;
		private String category_id;
		private String name;
		private String cloud_columns_id;
		/**
		 * Held as text here, while PackageList holds sp_type as an int.
		 */
		private String sp_type;
		private String item_id;
		private String title_image;
		private String price;
		private String writer_image;
		private String writer_name;
		/**
		 * 1 漫剧
		 * 2 书
		 * 3 专享精灵（已下架）
		 * 4 专享精灵
		 * 5 图包
		 */
		private String defaulticontype = "";

		public String getPackage_id() {
			return package_id;
		}

		public void setPackage_id(String package_id) {
			this.package_id = package_id;
		}

		public String getCategory_id() {
			return category_id;
		}

		public void setCategory_id(String category_id) {
			this.category_id = category_id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCloud_columns_id() {
			return cloud_columns_id;
		}

		public void setCloud_columns_id(String cloud_columns_id) {
			this.cloud_columns_id = cloud_columns_id;
		}

		public String getSp_type() {
			return sp_type;
		}

		public void setSp_type(String sp_type) {
			this.sp_type = sp_type;
		}

		public String getItem_id() {
			return item_id;
		}

		public void setItem_id(String item_id) {
			this.item_id = item_id;
		}

		public String getTitle_image() {
			return title_image;
		}

		public void setTitle_image(String title_image) {
			this.title_image = title_image;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getWriter_image() {
			return writer_image;
		}

		public void setWriter_image(String writer_image) {
			this.writer_image = writer_image;
		}

		public String getWriter_name() {
			return writer_name;
		}

		public void setWriter_name(String writer_name) {
			this.writer_name = writer_name;
		}

		public String getDefaulticontype() {
			// Never returns null: after setDefaulticontype(null) this returns "", and an entry
			// that was never set also yields "" from the field initializer. Callers can therefore
			// call equals or switch on the result without a null check.
			return defaulticontype != null ?defaulticontype:"";
		}

		public void setDefaulticontype(String defaulticontype) {
			this.defaulticontype = defaulticontype;
		}

		@Override
		public String toString() {
			// Prints only package_id, name and title_image; the other fields are left out.
			return "MyPackageCategoryData{" +
					"package_id='" + package_id + '\'' +
					", name='" + name + '\'' +
					", title_image='" + title_image + '\'' +
					'}';
		}
	}
}
