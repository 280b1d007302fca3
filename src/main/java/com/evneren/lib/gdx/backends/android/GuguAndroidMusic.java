package com.evneren.lib.gdx.backends.android;

public class GuguAndroidMusic {
    public float duration;
    public CharSequence musicKey;
    public float position;
    public boolean dispose;
    public boolean playing;
    public boolean looping;
    public float volume;

    public float getDuration() {
        return duration;
    }

    public CharSequence getMusicKey() {
        return musicKey;
    }

    public float getPosition() {
        return position;
    }

    public boolean isDispose() {
        return dispose;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void pause() {
        // MANUAL
    }

    public void play() {
        // MANUAL
    }

    public void stop() {
        // MANUAL
    }
}
