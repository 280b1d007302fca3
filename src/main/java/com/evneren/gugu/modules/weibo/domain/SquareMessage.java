/*
 * Serializable holder for one square message entry: a URL, a red-dot count held as text, and two
 * int resource ids for a string and a drawable, all set and read through plain accessors.
 */
package com.evneren.gugu.modules.weibo.domain;

import java.io.Serializable;

public class SquareMessage implements Serializable{
	private String url;
	private String redDotCount;
	private int strRes;
	private int drawableRes;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getRedDotCount() {
		return redDotCount;
	}
	public void setRedDotCount(String redDotCount) {
		this.redDotCount = redDotCount;
	}
	public int getStrRes() {
		return strRes;
	}
	public void setStrRes(int strRes) {
		this.strRes = strRes;
	}
	public int getDrawableRes() {
		return drawableRes;
	}
	public void setDrawableRes(int drawableRes) {
		this.drawableRes = drawableRes;
	}
	
	
}
