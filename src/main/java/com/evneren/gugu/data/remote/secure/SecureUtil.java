package com.evneren.gugu.data.remote.secure;

import com.google.gson.JsonObject;

public class SecureUtil {

    public static String getSignature(String text, JsonObject jsonObject) {
        // MANUAL
    }
}
