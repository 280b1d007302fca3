package com.evneren.lib.bi;

import java.util.Arrays;
import java.util.HashMap;

/**
 * One BI event: the identity fields stamped by BiManager at post time, plus the event's type
 * (1 page start, 2 page end, 3 click), id (page or event name), time and ext values.
 */
public class BiEvent {
    private String channel;
    private String deviceId;
    private String system;
    private String appVersion;
    private int appSubVersion;
    private String token;
    private String userId;
    private int type;
    private String id;
    private long time;
    private HashMap<String, String> ext;

    /**
     * Events with equal identity fields share a hash, so one report batch can carry their common
     * fields once.
     */
    public int getEventGroupHash() {
        return Arrays.hashCode(new Object[]{channel, deviceId, system, appVersion, appSubVersion, token, userId});
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getAppSubVersion() {
        return appSubVersion;
    }

    public void setAppSubVersion(int appSubVersion) {
        this.appSubVersion = appSubVersion;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public HashMap<String, String> getExt() {
        return ext;
    }

    public void setExt(HashMap<String, String> ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        return "BiEvent{type=" + type + ", id=" + id + ", time=" + time + ", ext=" + ext + '}';
    }
}
