/*
 * Background-music form of a sound: same fields and origin as FlashSoundData, but the constructor
 * sets music_type to "bgm" after the parent's "sound" default.
 */
package com.evneren.gugu.modules.creation.flash.data;

import java.io.Serializable;

public class FlashMusicData extends FlashSoundData implements Serializable{
    private static final long serialVersionUID = 2537862333563426661L;

    public FlashMusicData() {
        // Empty strings, zero duration and a zero origin.
        this("", "", "", 0, 0, 0, 0);
    }

    public FlashMusicData(String music_id, String music_url, String music_name, int music_duration, float x,
                          float y, int z) {
        super(music_id, music_url, music_name, music_duration, x, y, z);
        this.music_type = "bgm";
    }
}
