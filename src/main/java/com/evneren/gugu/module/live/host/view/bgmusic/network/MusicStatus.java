/*
 * Per-row state for one network track: its info, the local file it downloads to, and the flags the
 * list row reads and changes while downloading and selecting.
 */
package com.evneren.gugu.module.live.host.view.bgmusic.network;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.live.MusicInfo;

import java.io.File;

class MusicStatus {
    @NonNull
    MusicInfo musicInfo;
    @NonNull
    File musicFile;
    boolean selected = false;
    boolean downloading = false;
    float downloadProgress = 0F;

    MusicStatus(@NonNull MusicInfo musicInfo, @NonNull File musicFile, boolean selected) {
        this.musicInfo = musicInfo;
        this.musicFile = musicFile;
        this.selected = selected;
    }
}
