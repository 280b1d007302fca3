/*
 * Cloud entity metadata built with the type string "type_flash_music", carrying one audio duration
 * through a getter and setter.
 */
package com.evneren.gugu.modules.creation.flash.data;

import com.evneren.gugu.modules.creation.data.CloudEntityData;

/**
 * flash音频元数据
 */
public class FlashMusicMetaData extends CloudEntityData {

    public FlashMusicMetaData() {
        super("type_flash_music");
    }

    /**音频时间*/
    private int duration;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
