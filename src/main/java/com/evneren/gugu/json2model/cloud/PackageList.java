/*
 * Describes one item in a column: ids, name, type code, image, price, writer fields and a purchase
 * flag, plus, for packages, a resource list and a DIYpackage with download and intro details.
 * Numeric fields default to 0 and object fields to null until set, so a has_buy or item_id of 0
 * cannot be told apart from an absent value. It is the list element of ColumnsInfo,
 * JMTopicCloudData and search results, and the single item of JMPackageDetailData.
 */
package com.evneren.gugu.json2model.cloud;

import java.io.Serializable;
import java.util.List;

/**
 * 包数据
 */
public class PackageList implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 专享精灵id*/
	private int package_id;
	/** 主题名称*/
	private String name;
	/** 期刊栏目id*/
	private String cloud_columns_id;
	
	/**
	 * Held as a String, while package_id and item_id are ints.
	 */
	private String category_id;
	/** 推广位类型  2:书籍(代表自增期刊) 4:精灵包*/
	private int sp_type;
	/** sp_type==2 时传 2期刊详情的id  sp_type==4时 传空*/
	private int item_id;
	/** 专享精灵图片*/
	private String title_image;
	
	/** 价格*/
	private int price;
	/**作者头像*/
	private String write_image;
	/**作者名字*/
	private String write_name;
	/** 是否购买过 1:代表购买过  0:代表未购买过  （专题 id 为 2期刊时 此 字段为空）*/
	private int has_buy;
	
	
	/*精灵包用到以下字段*/
	/** 精灵包图片*/
	private List<ResList> res_list;
	/** 判断是否是pck格式*/
	private DIYpackage diy_package;
	
	/** 专题推广位下醒目书籍数量*/
	private int count;
	/** 是否从本地数据库读取*/
	private boolean isFromDB;




	public String getCloud_columns_id() {
		return cloud_columns_id;
	}

	public void setCloud_columns_id(String cloud_columns_id) {
		this.cloud_columns_id = cloud_columns_id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Meaningful only when sp_type is 2, per the field's note; for other types it returns whatever
	 * was set, 0 by default.
	 */
	public int getItem_id() {
		return item_id;
	}

	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPackage_id() {
		return package_id;
	}

	public void setPackage_id(int package_id) {
		this.package_id = package_id;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getSp_type() {
		return sp_type;
	}

	public void setSp_type(int sp_type) {
		this.sp_type = sp_type;
	}

	public String getTitle_image() {
		return title_image;
	}

	public void setTitle_image(String title_image) {
		this.title_image = title_image;
	}

	public String getWrite_image() {
		return write_image;
	}

	public void setWrite_image(String write_image) {
		this.write_image = write_image;
	}

	public String getWrite_name() {
		return write_name;
	}

	public void setWrite_name(String write_name) {
		this.write_name = write_name;
	}

	public List<ResList> getRes_list() {
		return res_list;
	}

	public void setRes_list(List<ResList> res_list) {
		this.res_list = res_list;
	}


	public DIYpackage getDiy_package() {
		return diy_package;
	}

	public void setDiy_package(DIYpackage diy_package) {
		this.diy_package = diy_package;
	}


	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public int getHas_buy() {
		return has_buy;
	}

	public void setHas_buy(int has_buy) {
		this.has_buy = has_buy;
	}

	/**
	 * Stays false unless setIsFromDB(true) is called; toString leaves this flag out.
	 */
	public boolean isFromDB() {
		return isFromDB;
	}

	public void setIsFromDB(boolean isFromDB) {
		this.isFromDB = isFromDB;
	}

	@Override
	public String toString() {
		// Prints every field except isFromDB, with res_list and diy_package expanded through their
		// own toString.
		return "PackageList{" +
				"cloud_columns_id='" + cloud_columns_id + '\'' +
				", count=" + count +
				", item_id=" + item_id +
				", name='" + name + '\'' +
				", package_id=" + package_id +
				", price=" + price +
				", sp_type=" + sp_type +
				", title_image='" + title_image + '\'' +
				", write_image='" + write_image + '\'' +
				", write_name='" + write_name + '\'' +
				", res_list=" + res_list +
				", category_id='" + category_id + '\'' +
				", has_buy=" + has_buy +
				", diy_package=" + diy_package +
				'}';
	}

	/**
	 * 是否是PCK格式
	 */
	public class DIYpackage implements Serializable {
		/**
		 * 精灵包下载地址
		 */
		private String package_location;
		/**
		 * 精灵包图片
		 */
		private String detail_image;
		/**
		 * 精灵包图片（专享精灵介绍使用）
		 */
		private String intro_image;
		/**
		 * 专享精灵介绍
		 */
		private String intro;
		/**
		 * 下载次数
		 */
		private String downloads;

		/**
		 * DIYpackage is a non-static inner class, so each instance is bound to an enclosing
		 * PackageList and keeps a reference to it; all five of its fields are Strings.
		 */
		public String getPackage_location() {
			return package_location;
		}

		public void setPackage_location(String package_location) {
			this.package_location = package_location;
		}

		public String getDetail_image() {
			return detail_image;
		}

		public void setDetail_image(String detail_image) {
			this.detail_image = detail_image;
		}

		public String getIntro() {
			return intro;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}

		/**
		 * The count is kept as text; a caller that needs a number must parse it and handle null or
		 * non-numeric values.
		 */
		public String getDownloads() {
			return downloads;
		}

		public void setDownload(String downloads) {
			this.downloads = downloads;
		}

		public String getIntro_image() {
			return intro_image;
		}

		public void setIntro_image(String intro_image) {
			this.intro_image = intro_image;
		}

		@Override
		public String toString() {
			// Prints all five fields; a null one appears as the text null inside quotes.
			return "DIYpackage{" +
					"package_location='" + package_location + '\'' +
					", detail_image='" + detail_image + '\'' +
					", intro_image='" + intro_image + '\'' +
					", intro='" + intro + '\'' +
					", downloads='" + downloads + '\'' +
					'}';
		}
	}
}
