/*
 * Holds one block: its id, file name, pixel size, and lists of entities, sounds and musics. The
 * constructor sets every field except musics, which stays null until it is assigned directly.
 */
package com.evneren.gugu.modules.creation.flash.data;

import java.util.List;

public class FlashBlockData {

    public String block_id;
    public String block_filename;
    public int block_width;
    public int block_height;
    public List<FlashEntity> entities;
    public List<FlashSoundData> sounds;
    public List<FlashMusicData> musics;

    public FlashBlockData(String block_id, String block_filename, int block_width, int block_height, List<FlashEntity> entities, List<FlashSoundData> sounds) {
        this.block_id = block_id;
        this.block_filename = block_filename;
        this.block_width = block_width;
        this.block_height = block_height;
        this.entities = entities;
        this.sounds = sounds;
    }
}
