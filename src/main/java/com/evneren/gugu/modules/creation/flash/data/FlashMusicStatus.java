/*
 * The four flash music playback states: play, pause, stop and change.
 */
package com.evneren.gugu.modules.creation.flash.data;

public enum FlashMusicStatus {
    PLAY, PAUSE, STOP, CHANGE
}
