package com.evneren.gugu.data.component.im.gobelieve;

import android.text.TextUtils;

/**
 * The IM user id and token a login was made with. Two infos are equal when both match, so a
 * login with the same pair keeps the running session.
 */
public class GBAuthInfo {
    private final String userId;
    private final String token;

    public GBAuthInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GBAuthInfo)) {
            return false;
        }
        GBAuthInfo other = (GBAuthInfo) o;
        return TextUtils.equals(userId, other.userId) && TextUtils.equals(token, other.token);
    }

    @Override
    public int hashCode() {
        return 31 * (userId == null ? 0 : userId.hashCode()) + (token == null ? 0 : token.hashCode());
    }
}
