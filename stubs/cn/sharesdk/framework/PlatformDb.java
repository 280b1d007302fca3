// Stand-in for ShareSDK (cn.sharesdk): reaches no sign-in/share service; authorize/share end in onError, clients are never valid.
package cn.sharesdk.framework;

import java.util.HashMap;

/** The stored authorization of a platform; no sign-in ever succeeds here, so it stays empty. */
public class PlatformDb {
    private final HashMap<String, String> values = new HashMap<>();

    public String get(String key) { return values.get(key); }

    public String getToken() { return values.get("token"); }

    public String getUserId() { return values.get("userID"); }

    public long getExpiresIn() {
        String expires = values.get("expiresIn");
        return expires == null ? 0 : Long.parseLong(expires);
    }

    void clear() { values.clear(); }
}
