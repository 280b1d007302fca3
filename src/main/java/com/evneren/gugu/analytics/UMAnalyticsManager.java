/*
 * Wraps the MobclickAgent analytics SDK behind one process-wide instance that initialize creates
 * and getInstance returns. Event tracking sends an action id, optionally with a single key/value
 * attribute, using the stored application context. Page tracking takes UMAnalyticsInfo descriptors
 * built by setmInfo, and resume and pause must be called in matching pairs with the same
 * descriptor so that each onPageStart and onResume is closed by its onPageEnd and onPause.
 */
package com.evneren.gugu.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UMAnalyticsManager {
	private static UMAnalyticsManager mInstance;
	private Context mContext;
	private UMAnalyticsInfo mInfo;

	public static UMAnalyticsManager getInstance() {
		return mInstance;
	}

	/**
	 * Only the first call builds the instance, and later contexts are ignored; getInstance returns
	 * null until this has run once.
	 */
	public static UMAnalyticsManager initialize(Context applicationContext) {
		if (mInstance == null) {

			mInstance = new UMAnalyticsManager(applicationContext);

		}
		return mInstance;
	}

	public UMAnalyticsManager(Context applicationContext) {
		this.mContext = applicationContext;
	}

	public void openActivityDurationTrack() {
		MobclickAgent.openActivityDurationTrack(false);
	}

	public void trackEvent(String actionId) {
		MobclickAgent.onEvent(mContext, actionId);
	}

	public void trackEvent(String actionId, String eventKey, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(eventKey, value);

		MobclickAgent.onEvent(mContext, actionId, map);
	}

	/**
	 * A null key makes no call at all. A fragment only starts its page. An activity with
	 * hasFragment true only calls onResume and leaves page starts to its fragments, while one
	 * without fragments starts its own page and then calls onResume.
	 */
	public void resume(UMAnalyticsInfo mInfo) {
		if (mInfo.getLocationKey() != null) {
			if (mInfo.isFragment()) {
				MobclickAgent.onPageStart(mInfo.getLocationKey());
			} else {
				if (!mInfo.isHasFragment()) {
					MobclickAgent.onPageStart(mInfo.getLocationKey());
				}
				MobclickAgent.onResume(mContext);
			}
		}
	}

	public void pause(UMAnalyticsInfo mInfo) {
		if (mInfo.getLocationKey() != null) {
			if (mInfo.isFragment()) {
				MobclickAgent.onPageEnd(mInfo.getLocationKey());
			} else {
				if (!mInfo.isHasFragment()) {
					MobclickAgent.onPageEnd(mInfo.getLocationKey());
				}
				MobclickAgent.onPause(mContext);
			}
		}
	}

	public void resumeFragment(String lacationKey) {

		MobclickAgent.onPageStart(lacationKey);
	}

	public void pauseFragment(String lacationKey) {

		MobclickAgent.onPageEnd(lacationKey);
	}

	public void resumeActivity(Context mContext) {
		MobclickAgent.onResume(mContext);
	}

	public void pauseActivity(Context mContext) {
		MobclickAgent.onPause(mContext);

	}

	public void setDebugMode() {
		MobclickAgent.setDebugMode(true);
	}

	public void setSessionContinueMillis(long interval) {
		MobclickAgent.setSessionContinueMillis(interval);
	}

	/**
	 * Returns a new descriptor on each call and stores nothing on the manager.
	 */
	public UMAnalyticsInfo setmInfo(String locationKey, boolean isFragment,
			boolean hasFragment) {
		UMAnalyticsInfo info = new UMAnalyticsInfo();
		info.setLocationKey(locationKey);
		info.setIsFragment(isFragment);
		info.setHasFragment(hasFragment);
		return info;
	}
}
