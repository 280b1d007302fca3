package com.evneren.lib.core.security;

import android.util.Base64;

import java.net.URLEncoder;

public class EncodeUtils {

    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The high nibble is written first, and forDigit gives lower-case digits. The mask
            // drops sign extension, so the byte -1 (0xff) gives "ff", not a negative digit.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static byte[] decodeBase64(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    /**
     * Replaces \\uXXXX escapes with their characters.
     */
    public static String decodeUnicode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // The escape needs six characters, a backslash, 'u' and four more. A shorter tail is
            // copied unchanged.
            if (c == '\\' && i + 6 <= text.length() && text.charAt(i + 1) == 'u') {
                try {
                    sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                } catch (NumberFormatException ignored) {
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    public static String encodeUrl(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Form encoding is used, so a space becomes "+".
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            // On failure the input is returned unencoded.
            return text;
        }
    }
}
