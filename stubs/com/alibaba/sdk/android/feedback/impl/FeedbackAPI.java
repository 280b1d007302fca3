// Stand-in for the Alibaba feedback SDK: reaches no feedback server, opens no screen.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

import org.json.JSONObject;

public final class FeedbackAPI {
    private static JSONObject appExtInfo;

    private FeedbackAPI() {}

    public static void init(Application application, String appKey) {
    }

    public static void init(Application application, String appKey, String appSecret) {
    }

    public static void setAppExtInfo(JSONObject extInfo) {
        appExtInfo = extInfo;
    }

    /** The feedback screen lives on the feedback server, so nothing opens. */
    public static void openFeedbackActivity() {
    }
}
