/*
 * Plain coupon data, where isNull holds only when desc_img is null and both integers are zero.
 */
package com.evneren.gugu.common.model;

public class Coupon {
	public String desc_img;
	public int    resource_type;
	public int    resource_value;

	public boolean isNull() {
		return desc_img == null && resource_type == 0 && resource_value == 0;
	}
}
