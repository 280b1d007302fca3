/*
 * Carries a possibly null list of homepage alerts in one public field, set by its constructor.
 */
package com.evneren.gugu.modules.home.recommend.event;

import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.home.alert.HomepageAlert;

import java.util.List;

public class PromotionEvent {
	@Nullable
	public List<HomepageAlert> promotion;

	public PromotionEvent(@Nullable List<HomepageAlert> promotion) {
		this.promotion = promotion;
	}
}
