// Stand-in for the Tencent MTA analytics SDK (com.tencent.wxop.stat): reports nothing to any server; values come from this device only.
package com.tencent.wxop.stat.common;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {
    private JsonUtil() {}

    /** Empty values are left out. */
    public static void put(JSONObject json, String key, String value) throws JSONException {
        if (value != null && value.length() > 0) json.put(key, value);
    }
}
