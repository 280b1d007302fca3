/*
 * Collects one share platform's settings as strings and turns them into a map. The setters fill
 * the nine fields. toHashMap then copies each field through the put helper under its capitalised
 * attribute name.
 */
package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.HashMap;

public class PlatformBean implements Serializable {
    private String id;
    private String sortId;
    private String appKey;
    private String appSecret;
    private String redirectUrl;
    private String shareByAppClient;
    private String enable;
    private String appId;
    private String bypassApproval;

    public void setId(String id) {
        this.id = id;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public void setShareByAppClient(String shareByAppClient) {
        this.shareByAppClient = shareByAppClient;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setBypassApproval(String bypassApproval) {
        this.bypassApproval = bypassApproval;
    }

    /** The platform's settings as the share SDK takes them, under its attribute names; unset ones are left out. */
    public HashMap<String, Object> toHashMap() {
        // A new map is built on each call, so later setter calls do not change maps that were
        // already returned.
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Example: if only appKey "k" and enable "true" are set, the map has two entries, AppKey
        // and Enable. The other seven keys are absent rather than mapped to null.
        put(map, "Id", id);
        put(map, "SortId", sortId);
        put(map, "AppId", appId);
        put(map, "AppKey", appKey);
        put(map, "AppSecret", appSecret);
        put(map, "RedirectUrl", redirectUrl);
        put(map, "ShareByAppClient", shareByAppClient);
        put(map, "BypassApproval", bypassApproval);
        put(map, "Enable", enable);
        return map;
    }

    private static void put(HashMap<String, Object> map, String key, Object value) {
        // Only null is skipped; any other string goes in exactly as it was set.
        if (value != null) {
            map.put(key, value);
        }
    }
}
