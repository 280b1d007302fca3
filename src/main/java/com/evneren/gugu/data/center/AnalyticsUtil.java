/*
 * Wraps the analytics agent. Events are sent only after initAnalytics has stored a context, while
 * page and session calls pass straight through. Points can travel with an intent as flat string
 * triples and are tracked once, when the opened screen calls analyticsPointsFromIntent. An intent
 * can also name an AnalyticsProcessor class, and getAnalyticsProcessor makes a new instance of it
 * by reflection.
 */
package com.evneren.gugu.data.center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import android.app.Activity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Analytics: events, page timing and sessions go to the analytics agent; points carried by an
 * intent are tracked when the opened screen reads them.
 */
public class AnalyticsUtil {
    /**
     * Holds a flat list of triples: event id, key, value.
     */
    private static final String EXTRA_POINTS = "analytics_points";
    private static final String EXTRA_PROCESSOR = "analytics_processor";

    /**
     * Null until initAnalytics runs; both trackEvent overloads drop events until then.
     */
    private static Context appContext;
    private static String channel;

    public static void initAnalytics(Context context, String channelName) {
        // Prefers the application context, so the static field does not keep an activity alive.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        channel = channelName;
        MobclickAgent.setCatchUncaughtExceptions(false);
    }

    /**
     * Re-reads the analytics settings; the agent keeps its own, so only the session interval is set.
     */
    public static void updateAnalyticsConfig() {
        // 30000 ms is a 30-second session continuation interval.
        MobclickAgent.setSessionContinueMillis(30000L);
    }

    public static void trackEvent(String eventId) {
        if (appContext == null || TextUtils.isEmpty(eventId)) {
            return;
        }
        MobclickAgent.onEvent(appContext, eventId);
    }

    public static void trackEvent(String eventId, String key, String value) {
        if (appContext == null || TextUtils.isEmpty(eventId)) {
            return;
        }
        // A null key sends the event with an empty map; a null value is kept under a non-null key.
        Map<String, String> map = new HashMap<>();
        if (key != null) {
            map.put(key, value);
        }
        MobclickAgent.onEvent(appContext, eventId, map);
    }

    public static void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public static void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    public static void onSessionResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onSessionPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    public static void addAnalyticsIdToIntent(Intent intent, String eventId) {
        // With a null key and value, the triple is tracked later as a plain event.
        addAnalyticsPointToIntent(intent, new AnalyticsPoint(eventId, null, null));
    }

    public static void addAnalyticsPointToIntent(Intent intent, AnalyticsPoint point) {
        if (intent == null || point == null) {
            return;
        }
        // Appends to any points the intent already has. Example: two calls leave 6 entries, which
        // give two events.
        ArrayList<String> points = intent.getStringArrayListExtra(EXTRA_POINTS);
        if (points == null) {
            points = new ArrayList<>();
        }
        points.add(point.eventId);
        points.add(point.key);
        points.add(point.value);
        intent.putStringArrayListExtra(EXTRA_POINTS, points);
    }

    /**
     * Tracks the points an intent carries, then removes them so that they count once.
     */
    public static void analyticsPointsFromIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ArrayList<String> points = intent.getStringArrayListExtra(EXTRA_POINTS);
        if (points == null) {
            return;
        }
        // The extra is removed before tracking, so reading the same intent again does not count
        // its points twice.
        intent.removeExtra(EXTRA_POINTS);
        // The check i + 2 < size skips a trailing incomplete triple. Example: 7 entries are read
        // at i = 0 and 3, and entry 6 is ignored.
        for (int i = 0; i + 2 < points.size(); i += 3) {
            // A null key means the point was stored without a key, so it is sent without a map.
            if (points.get(i + 1) == null) {
                trackEvent(points.get(i));
            } else {
                trackEvent(points.get(i), points.get(i + 1), points.get(i + 2));
            }
        }
    }

    public static void setAnalyticsProcessorToIntent(Intent intent, Class<? extends AnalyticsProcessor> processorClass) {
        if (intent != null && processorClass != null) {
            intent.putExtra(EXTRA_PROCESSOR, processorClass.getName());
        }
    }

    /**
     * A new instance of the processor class that the intent names, or null.
     */
    public static AnalyticsProcessor getAnalyticsProcessor(Intent intent) {
        String name = intent == null ? null : intent.getStringExtra(EXTRA_PROCESSOR);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            // A no-argument constructor is needed; setAccessible lets it be private. Any failure,
            // such as a missing class, no such constructor or a class that is not a processor,
            // returns null.
            java.lang.reflect.Constructor<?> c = Class.forName(name).getDeclaredConstructor();
            c.setAccessible(true);
            return (AnalyticsProcessor) c.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static class AnalyticsPoint {
        public final String eventId;
        public final String key;
        public final String value;

        public AnalyticsPoint(String eventId, String key, String value) {
            this.eventId = eventId;
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Base of the screens' analytics processors, which an intent names by class.
     */
    public static abstract class AnalyticsProcessor {
    }

    public interface PageNameProvider {
        String getPageName();
    }

    public interface FragmentTracker {
        boolean isUserVisible();

        void doTrackPage(boolean visible);
    }
}
