package com.evneren.gugu.data.component.im.gobelieve.utils;

import java.util.HashMap;

public class SyncKeyHandler {
    public HashMap<Long,Long> superGroupSyncKeys;
    public long syncKey;

    public HashMap<Long,Long> getSuperGroupSyncKeys() {
        return superGroupSyncKeys;
    }

    public long getSyncKey() {
        return syncKey;
    }

    public void load() {
        // MANUAL
    }
}
