// Stand-in for the Pili player's PLOnAudioFrameListener (com.pili.pldroid.player); the stand-in player plays and streams nothing.
package com.pili.pldroid.player;

public interface PLOnAudioFrameListener {
    void onAudioFrameAvailable(byte[] data, int size, int samplerate, int channel, int datawidth, long pts);
}
