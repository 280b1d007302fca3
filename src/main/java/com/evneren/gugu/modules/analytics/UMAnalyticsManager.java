/*
 * Wraps MobclickAgent calls for custom events, page timing and session resume and pause.
 * getInstance lazily builds one shared instance from the application context using double-checked
 * locking. The public constructor also allows separate instances with other contexts. Events and
 * the deprecated info-driven resume and pause use the stored context. The per-page and
 * per-activity methods take their key or context from the caller instead.
 */
package com.evneren.gugu.modules.analytics;

import android.content.Context;

import com.evneren.gugu.common.utils.ContextUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟数据埋点中间层
 */
public class UMAnalyticsManager {

    private Context mContext;

    private static UMAnalyticsManager mInstance;

    public static UMAnalyticsManager getInstance() {
        if (mInstance == null) {
            synchronized (UMAnalyticsManager.class) {
                if (mInstance == null) {
                    mInstance = new UMAnalyticsManager(ContextUtil.getApplication());
                }
            }
        }
        return mInstance;
    }

    public UMAnalyticsManager(Context context) {
        mContext = context;
    }

    /**
     * 关闭自动统计
     */
    public void closeActivityDurationTrack() {
        MobclickAgent.openActivityDurationTrack(false);
    }

    // ---------------自定义事件------------------------

    public void trackEvent(String eventId) {
        MobclickAgent.onEvent(mContext, eventId);
    }

    public void trackEvent(String eventId, String key, String value) {
        // Sends a single attribute with the event; the map holds exactly this one key-value pair.
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        MobclickAgent.onEvent(mContext, eventId, map);
    }

    /**
     * Fragment只统计页面开始；Activity在没有Fragment时统计页面开始，并统计会话恢复
     */
    @Deprecated
    public void resume(UMAnalyticsInfo info) {
        // With a null location key nothing is recorded, not even the session resume for an
        // activity.
        if (info.getLocationKey() != null) {
            if (info.isFragment()) {
                MobclickAgent.onPageStart(info.getLocationKey());
            } else {
                // An activity that hosts fragments skips the page start, leaving page timing to
                // its fragments, but still calls onResume. An activity without fragments does
                // both.
                if (!info.isHasFragment()) {
                    MobclickAgent.onPageStart(info.getLocationKey());
                }
                MobclickAgent.onResume(mContext);
            }
        }
    }

    /**
     * Fragment只统计页面结束；Activity在没有Fragment时统计页面结束，并统计会话暂停
     */
    @Deprecated
    public void pause(UMAnalyticsInfo info) {
        if (info.getLocationKey() != null) {
            if (info.isFragment()) {
                MobclickAgent.onPageEnd(info.getLocationKey());
            } else {
                // Mirrors resume, so each page end and onPause pairs with the start that resume
                // made for the same info.
                if (!info.isHasFragment()) {
                    MobclickAgent.onPageEnd(info.getLocationKey());
                }
                MobclickAgent.onPause(mContext);
            }
        }
    }


    // -----------------以下为页面埋点-------------------------------

    public void resumeFragment(String locationKey) {
        MobclickAgent.onPageStart(locationKey);
    }

    public void pauseFragment(String locationKey) {
        MobclickAgent.onPageEnd(locationKey);
    }

    /**
     * Uses the context passed in rather than the stored application context.
     */
    public void resumeActivity(Context activity) {
        MobclickAgent.onResume(activity);
    }

    public void pauseActivity(Context activity) {
        MobclickAgent.onPause(activity);
    }

    public void setDebugMode() {
        MobclickAgent.setDebugMode(true);
    }

    public void setSessionContinueMillis(long millis) {
        MobclickAgent.setSessionContinueMillis(millis);
    }
}
