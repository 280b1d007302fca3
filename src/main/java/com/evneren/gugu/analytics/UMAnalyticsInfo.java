/*
 * Holds one page's tracking key and two fragment flags; UMAnalyticsManager.resume and pause read
 * them to decide which MobclickAgent page and session calls to make.
 */
package com.evneren.gugu.analytics;

public class UMAnalyticsInfo {
	private String locationKey;
	private boolean isFragment;
	private boolean hasFragment;

	public String getLocationKey() {
		return locationKey;
	}

	public void setLocationKey(String locationKey) {
		this.locationKey = locationKey;
	}

	public boolean isFragment() {
		return isFragment;
	}

	public void setIsFragment(boolean isFragment) {
		this.isFragment = isFragment;
	}

	public boolean isHasFragment() {
		return hasFragment;
	}

	public void setHasFragment(boolean hasFragment) {
		this.hasFragment = hasFragment;
	}
}
