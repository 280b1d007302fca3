package com.evneren.gugu.data.remote.secure;

import com.google.gson.JsonObject;

/**
 * Request signing for the api's auth header.
 */
public class SecureUtil {

    /**
     * The signature covers the path and, when given, the JSON body.
     */
    public static String getSignature(String path, JsonObject data) {
        return com.evneren.gugu.data.component.secure.SecureUtil.simpleSecure(path + (data == null ? "" : data.toString()));
    }
}
