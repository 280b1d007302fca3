package com.evneren.gugu.modules.im.ease.utils.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Asks for runtime permissions from a fragment and tells the waiting actions the outcome once the
 * fragment passes the result on through notifyPermissionsChange.
 */
public class PermissionsManager {
    private static final int REQUEST_CODE = 1;

    private static PermissionsManager instance;

    private final List<PendingRequest> pendingRequests = new ArrayList<>();

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public boolean hasPermission(Context context, String permission) {
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Grants at once when every permission is already held; otherwise asks for the missing ones
     * and keeps the action until the result arrives.
     */
    public synchronized void requestPermissionsIfNecessaryForResult(@NonNull Fragment fragment, @NonNull String[] permissions, PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(fragment.getContext(), permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (action != null) {
                action.onGranted();
            }
            return;
        }
        pendingRequests.add(new PendingRequest(missing, action));
        fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Hands a permission result to the waiting actions: an action hears of the first denial of one
     * of its permissions, or is granted once all of them are.
     */
    public synchronized void notifyPermissionsChange(@NonNull String[] permissions, @NonNull int[] results) {
        Iterator<PendingRequest> iterator = pendingRequests.iterator();
        while (iterator.hasNext()) {
            PendingRequest request = iterator.next();
            for (int i = 0; i < permissions.length && i < results.length; i++) {
                if (!request.permissions.contains(permissions[i])) {
                    continue;
                }
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    request.permissions.remove(permissions[i]);
                } else {
                    if (request.action != null) {
                        request.action.onDenied(permissions[i]);
                    }
                    iterator.remove();
                    request = null;
                    break;
                }
            }
            if (request != null && request.permissions.isEmpty()) {
                if (request.action != null) {
                    request.action.onGranted();
                }
                iterator.remove();
            }
        }
    }

    private static class PendingRequest {
        final List<String> permissions;
        final PermissionsResultAction action;

        PendingRequest(List<String> permissions, PermissionsResultAction action) {
            this.permissions = permissions;
            this.action = action;
        }
    }
}
