package com.evneren.gugu.modules.pencel.model;

/**
 * Plain holder with public fields; nothing checks the codes against the values listed beside them.
 */
public class BannerData {
	public int	obj_type;				// 广告类型标示  1-漫画详情  2-游戏详情  3-会员专属  4-外部链接
	public String    obj_img;
	public int  	obj_jump_type;  	// 广告跳转标示 0--正常跳转  1--跳转到官方活动
	public String    obj_id;
	public String    obj_url; 			// 官方活动的 url地址和名称
	public String    obj_name;
}
