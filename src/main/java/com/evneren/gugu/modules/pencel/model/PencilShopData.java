/*
 * Describes one shop package and derives its display from discount_type, has_new and has_buy.
 * getStyle picks one of eight layout codes, getPrice_type turns discount_type into a tag code, and
 * getTag turns that code into a label. getCurrency instead returns the stored price_type field
 * unchanged.
 */
package com.evneren.gugu.modules.pencel.model;

import android.content.Context;

import com.evneren.gugu.R;

public class PencilShopData {

	/*种类id，现在有两个--
	* 大v  graphictemplate
	* 授权漫画排序表	authorizeprofilecolumnid
	*	*/
	private int category_id;
	private int column_id; //购买的分类
	private String package_id;  //商品的唯一id
	private String thumbnail;  //商品的缩略图
	private String package_name;  //商品的名称
	private int price_type=2; //价格类型；0是根据价格区间显示new; 1显示打折 2  显示免费 3无
	private float discount;//打折 显示折扣
	private int original_cost; //源价格
	private int discount_cost; //现在卖的价格
	private int shop_type; // 0   正常    1,团购
	private int has_buy; //是否已经购买的 0未购买   1已购买
	private String recommend_id; // 推荐位ID tagid
	private int type; //1统计 2点击 3购买 4取消购买
	private int discount_type;
	private int has_new; //是否为新商品
	private int res_count;
	
	public int getShop_type() {
		return shop_type;
	}

	public void setShop_type(int shop_type) {
		this.shop_type = shop_type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/*商店样式:
	未购买：
	0 - 普通，has_new为0
	1 - 打折
	2 - 免费
	3 - 普通，has_new为1
	
	已购买：
	10 - 普通，has_new为0
	11 - 打折
	12 - 免费
	13 - 普通，has_new为1
	*/
	
	public int getStyle(){
		// The starting value 1 is always overwritten, because both branches end in a switch with a
		// default.
		int resultStyle = 1;
		if (getHas_buy()==1) {
			switch (discount_type) {
			case 1: // 1
				resultStyle = 11;
				break;
			case 2:
				resultStyle = 12;
				break;
			default:
				// Any discount_type other than 1 or 2, such as 0 or 3, counts as normal. For
				// example, has_buy=1, discount_type=0 and has_new=1 give 13.
				resultStyle = has_new==1?13:10;
				break;
			}
		}else {
			switch (discount_type) {
			case 1: // 打折
				resultStyle = 1;
				break;
			case 2: // 免费
				resultStyle = 2;
				break;
			default:
				resultStyle = has_new==1?3:0;
				break;
			}
		}
		
		return resultStyle;
		
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public int getColumn_id() {
		return column_id;
	}

	public void setColumn_id(int column_id) {
		this.column_id = column_id;
	}

	public String getPackage_id() {
		return package_id;
	}

	public void setPackage_id(String package_id) {
		this.package_id = package_id;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public int getOriginal_cost() {
		return original_cost;
	}

	public void setOriginal_cost(int original_cost) {
		this.original_cost = original_cost;
	}

	public int getDiscount_cost() {
		return discount_cost;
	}

	public void setDiscount_cost(int discount_cost) {
		this.discount_cost = discount_cost;
	}

	public int getHas_buy() {
		return has_buy;
	}

	public void setHas_buy(int has_buy) {
		this.has_buy = has_buy;
	}
	/**
	 * Returns the raw price_type field, which starts at 2 and has no setter. It does not use the
	 * value computed by getPrice_type.
	 */
	public int getCurrency(){
		return price_type;
	}
	public int getPrice_type() {
		// Ignores the price_type field. With discount_type=0 the result is 0 only when has_new is
		// 1, otherwise -1. Any other discount_type, such as 3, is returned as it is.
		int resultType = -1;
		switch (discount_type) {
		case 0: // 正常显示
			if (has_new==1) {
				resultType = 0;
			}
			break;

		default:
			resultType = discount_type;
			break;
		}
		return resultType;
	}

	public String getTag(Context context) {
		String result = "";
		switch (getPrice_type()) {
		case 0:
			result = "new";
			break;

		case 1:
			// The float is concatenated as it is, so 8.5 gives "8.5折" and 8 gives "8.0折".
			result = discount + "折";
			break;

		case 2:
			// Only this case uses the context. Codes -1 and 3 fall to the default and return an
			// empty string.
			result = context.getResources().getString(R.string.new_shop_free);
			break;

		default:
			break;
		}
		return result;
	}

	
}
