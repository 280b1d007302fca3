/*
 * Sender of a live message: profile data, optional fans-club info, and a permission role.
 */
package com.evneren.gugu.module.live.host.model;

import android.support.annotation.Nullable;
import android.support.v4.util.ObjectsCompat;

import com.evneren.gugu.data.model.user.User;

public class LiveUser {
    /**
     * permission takes one of these values. It goes out as the sender's "type" key, and parse
     * reads it back, with 0 (audience) as the default.
     */
    public static final int PERMISSION_AUDIENCE = 0;
    public static final int PERMISSION_HOST = 1;
    public static final int PERMISSION_MANAGER = 2;

    /**
     * wrap throws when this is null, which happens when it comes from currentUser with no stored
     * profile.
     */
    @Nullable
    public User userInfo;
    @Nullable
    public FansInfo fansInfo;
    public int permission;

    /**
     * Compares all three fields, so the same user with a different role or fans level is a
     * different LiveUser.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LiveUser user = (LiveUser) o;
        return permission == user.permission &&
                ObjectsCompat.equals(userInfo, user.userInfo) &&
                ObjectsCompat.equals(fansInfo, user.fansInfo);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(userInfo, fansInfo, permission);
    }
}
