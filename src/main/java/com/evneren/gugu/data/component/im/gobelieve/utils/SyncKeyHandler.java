package com.evneren.gugu.data.component.im.gobelieve.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evneren.lib.core.app.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The IM sync keys kept on the device: the key of the user's own messages under "sync_key" and
 * one key per super group under "group_" followed by the group ID.
 */
public class SyncKeyHandler {
    private static final String PREFS_NAME = "gb_sync_key";
    private static final String KEY_SYNC_KEY = "sync_key";
    private static final String KEY_GROUP_PREFIX = "group_";

    private long syncKey;
    private final HashMap<Long, Long> superGroupSyncKeys = new HashMap<>();

    public void load() {
        SharedPreferences prefs = AppUtils.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        superGroupSyncKeys.clear();
        syncKey = prefs.getLong(KEY_SYNC_KEY, 0);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(KEY_GROUP_PREFIX) && entry.getValue() instanceof Long) {
                superGroupSyncKeys.put(Long.parseLong(entry.getKey().substring(KEY_GROUP_PREFIX.length())), (Long) entry.getValue());
            }
        }
    }

    public long getSyncKey() {
        return syncKey;
    }

    public HashMap<Long, Long> getSuperGroupSyncKeys() {
        return superGroupSyncKeys;
    }
}
