/*
 * Serializable sound clip: id, URL, name, duration, type and an origin point. music_type defaults
 * to "sound", and FlashMusicData sets it to "bgm".
 */
package com.evneren.gugu.modules.creation.flash.data;

import java.io.Serializable;

public class FlashSoundData implements Serializable{
    public String music_id;  /*音频id*/
    public String music_url;/*音频文件路径*/
    public String music_type = "sound"; /*音频类型 “sound | bgm”*/
    public String music_name;/*音频名字*/
    public int music_duration; /*音频时间*/
    public Origin origin;

    public FlashSoundData(String music_id, String music_url, String music_name, int music_duration, float x, float y, int z) {
        this.music_id = music_id;
        this.music_url = music_url;
        this.music_name = music_name;
        this.music_duration = music_duration;
        this.origin = new Origin(x, y, z);
    }

    /**
     * Inner, non-static class: each Origin keeps a reference to the FlashSoundData that built it,
     * and serializing an Origin serializes that owner too.
     */
    public class Origin implements Serializable{
        public float x;
        public float y;
        public int z;

        public Origin(float x, float y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
