// Stand-in for the Pili player's AVOptions (com.pili.pldroid.player): a plain option map; the stand-in player plays and streams nothing.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    public static final String KEY_MEDIACODEC = "mediacodec";
    public static final String KEY_ACCURATE_SEEK = "accurate-seek";
    public static final int MEDIA_CODEC_AUTO = 2;

    private final Map<String, Object> values = new HashMap<>();

    public void setInteger(String key, int value) {
        values.put(key, value);
    }

    public void setByteArray(String key, byte[] value) {
        values.put(key, value);
    }
}
