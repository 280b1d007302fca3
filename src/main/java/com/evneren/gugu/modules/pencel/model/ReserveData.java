/*
 * Public fields for one reserve entry in PencilData's reserve_list. Here category_id is a String,
 * and the class has no derived display logic.
 */
package com.evneren.gugu.modules.pencel.model;

public class ReserveData {
	public String	reserve_id;
	public String	reserve_img;
	public String   package_id;
	public String   category_id;
	public String   package_name;
	public String    thumbnail;
	public int	time_limit;
	public String	time_desc;
	public int	price_type;
	public int  original_cost;
	public int  discount_cost;
	public int shop_type; // 0   正常    1,团购
	public int reserve_status;//这个是用来表示购买人数满或者倒计时的
}
