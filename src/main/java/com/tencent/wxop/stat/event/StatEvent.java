/*
 * Base type for statistics events. The constructor snapshots the send time, app key, channel,
 * version, user info, event index and a mid shared by all events, and a non-null reported info can
 * override the key, channel and version. fillCommonFields writes these snapshots under short JSON
 * keys, then passes the same object to the subclass's fillJson. toJsonString wraps that result in
 * a string.
 */
package com.tencent.wxop.stat.event;

import android.content.Context;

import com.tencent.mid.sdk.common.util.MidHelper;
import com.tencent.wxop.stat.StatConfig;
import com.tencent.wxop.stat.StatSpecifyReportedInfo;
import com.tencent.wxop.stat.UserInfoStore;
import com.tencent.wxop.stat.common.JsonUtil;
import com.tencent.wxop.stat.common.UserInfo;
import com.tencent.wxop.stat.common.Util;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatEvent {
    /**
     * Static, so one mid value is shared by every event; the constructor reloads it only while
     * MidHelper reports it invalid.
     */
    protected static String localMid = null;
    protected String appKey = null;
    protected String appVersion = null;
    protected Context context;
    protected String customUserId = null;
    protected String installChannel = null;
    /**
     * Event index from Util.getEventIndex, sent as idx; sendIndex is the caller-supplied value
     * sent as si.
     */
    protected int index;
    protected boolean important = false;
    private StatSpecifyReportedInfo reportedInfo = null;
    protected int sendIndex;
    /**
     * Creation time in whole seconds, for example 12345 ms becomes 12.
     */
    protected long timestamp;
    protected UserInfo userInfo = null;

    public abstract boolean fillJson(JSONObject jSONObject) throws JSONException;

    public abstract EventType getEventType();

    /**
     * The StatConfig and Util defaults are read first, so only non-empty values from the reported
     * info replace them, and important stays false without reported info. getEventType() is called
     * here before subclass fields are set, so subclasses must answer it without their own state.
     */
    StatEvent(Context context, int i, StatSpecifyReportedInfo statSpecifyReportedInfo) {
        this.context = context;
        this.timestamp = System.currentTimeMillis() / 1000;
        this.sendIndex = i;
        this.installChannel = StatConfig.getInstallChannel(context);
        this.appVersion = Util.getAppVersion(context);
        this.appKey = StatConfig.getAppKey(context);
        if (statSpecifyReportedInfo != null) {
            this.reportedInfo = statSpecifyReportedInfo;
            if (Util.isNotEmpty(statSpecifyReportedInfo.getAppKey())) {
                this.appKey = statSpecifyReportedInfo.getAppKey();
            }
            if (Util.isNotEmpty(statSpecifyReportedInfo.getInstallChannel())) {
                this.installChannel = statSpecifyReportedInfo.getInstallChannel();
            }
            if (Util.isNotEmpty(statSpecifyReportedInfo.getVersion())) {
                this.appVersion = statSpecifyReportedInfo.getVersion();
            }
            this.important = statSpecifyReportedInfo.isImportant();
        }
        this.customUserId = StatConfig.getCustomUserId(context);
        this.userInfo = UserInfoStore.getInstance(context).getUserInfo(context);
        // Network detector events carry the negated type value as their index
        if (getEventType() != EventType.NETWORK_DETECTOR) {
            this.index = Util.getEventIndex(context).intValue();
        } else {
            this.index = -EventType.NETWORK_DETECTOR.getValue();
        }
        // Fall back to the locally stored mid, or "0" if none is available
        if (!MidHelper.isMidValid(localMid)) {
            localMid = StatConfig.getLocalMidOnly(context);
            if (!Util.isNotEmpty(localMid)) {
                localMid = "0";
            }
        }
    }

    /**
     * Returns false if anything throws, otherwise the result of fillJson, so common keys may
     * already be in the object even when false comes back.
     */
    public boolean fillCommonFields(JSONObject jSONObject) {
        try {
            JsonUtil.put(jSONObject, "ky", this.appKey);
            jSONObject.put("et", getEventType().getValue());
            if (this.userInfo != null) {
                jSONObject.put("ui", this.userInfo.getUserId());
                JsonUtil.put(jSONObject, "mc", this.userInfo.getMac());
                int d = this.userInfo.getUserType();
                jSONObject.put("ut", d);
                if (d == 0 && Util.getInstallState(this.context) == 1) {
                    jSONObject.put("ia", 1);
                }
            }
            JsonUtil.put(jSONObject, "cui", this.customUserId);
            if (getEventType() != EventType.SESSION_ENV) {
                JsonUtil.put(jSONObject, "av", this.appVersion);
                JsonUtil.put(jSONObject, "ch", this.installChannel);
            }
            if (this.important) {
                jSONObject.put("impt", 1);
            }
            JsonUtil.put(jSONObject, "mid", localMid);
            jSONObject.put("idx", this.index);
            jSONObject.put("si", this.sendIndex);
            jSONObject.put("ts", this.timestamp);
            jSONObject.put("dts", Util.getTimeDifference(this.context, false));
            // Subclass fields go in last and can replace any common key of the same name.
            return fillJson(jSONObject);
        } catch (Throwable th) {
            return false;
        }
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public StatSpecifyReportedInfo getReportedInfo() {
        return this.reportedInfo;
    }

    public Context getContext() {
        return this.context;
    }

    public boolean isImportant() {
        return this.important;
    }

    public String toJsonString() {
        try {
            JSONObject jSONObject = new JSONObject();
            // The boolean result is ignored, so a failed subclass fill still yields the common
            // fields; only a throw escaping here gives an empty string.
            fillCommonFields(jSONObject);
            return jSONObject.toString();
        } catch (Throwable th) {
            return "";
        }
    }
}
