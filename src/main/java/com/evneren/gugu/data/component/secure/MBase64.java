package com.evneren.gugu.data.component.secure;

public class MBase64 {

    public static String getFileHash(String text) {
        // MANUAL
    }

    public static String getMD5(byte[] bytes) {
        // MANUAL
    }
}
