/*
 * Holds one background music track: its source kind, backing file, optional network URL, display
 * duration text and title. The general constructor takes duration text that is already formatted.
 * The local constructor marks the track as local and turns an int duration into "mm:ss" through
 * formatDuration. Equality and hashing use source kind, file, URL and name, but not duration.
 */
package com.evneren.gugu.data.model.media;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 背景音乐信息
 */
public class BgMusicInfo {
    /**
     * 来源类型
     *
     * @see SourceType
     */
    @SourceType
    public int    fromType;
    /**
     * equals and hashCode call methods on file with no null check, so it must be set before
     * instances are compared or put in hash collections.
     */
    @NonNull
    public File   file;
    /**
     * 如果是来自网络的数据，url不为空，否则为空
     */
    @Nullable
    public String url;
    /**
     * 时长
     */
    public String duration;
    /**
     * 歌名
     */
    @Nullable
    public String name;

    public BgMusicInfo(@SourceType int fromType, @NonNull File file, @Nullable String name, String duration, @Nullable String url) {
        this.fromType = fromType;
        this.file = file;
        this.url = url;
        this.duration = duration;
        this.name = name;
    }

    public BgMusicInfo(@NonNull File file, @Nullable String name, int duration) {
        this.fromType = TYPE_LOCAL;
        this.file = file;
        this.url = null;
        this.duration = formatDuration(duration);
        this.name = name;
    }

    public final static int TYPE_LOCAL   = 1;
    public final static int TYPE_NETWORK = 2;

    @IntDef({TYPE_LOCAL, TYPE_NETWORK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceType {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BgMusicInfo that = (BgMusicInfo) o;

        if (fromType != that.fromType) return false;
        // Duration is not compared, so two entries with the same file, name, URL and source kind
        // are equal even if their duration text differs; hashCode leaves it out the same way.
        if (!file.equals(that.file)) return false;
        if (url != null ? !url.equals(that.url) : that.url != null)
            return false;
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        int result = fromType;
        result = 31 * result + file.hashCode();
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    /**
     * Treats the value as seconds: minutes are duration / 60 and seconds are duration % 60, each
     * padded to two digits, so 125 gives "02:05". Minutes are not folded into hours, so 3725 gives
     * "62:05".
     */
    private static String formatDuration(long duration) {
        String min;
        if (duration < 60) {
            min = "00";
        } else {
            long minute = duration / 60;
            if (minute < 10) {
                // Adding the int 0 to a String concatenates, giving a leading "0", so a minute
                // value of 7 becomes "07".
                min = 0 + String.valueOf(minute);
            } else {
                min = String.valueOf(minute);
            }

        }

        String sec;
        long second = duration % 60;
        if (second < 10) {
            sec = 0 + String.valueOf(second);
        } else {
            sec = String.valueOf(second);
        }

        return min + ":" + sec;
    }

    @Override
    public String toString() {
        return "BgMusicInfo{" +
                "fromType=" + fromType +
                ", file=" + file +
                ", url='" + url + '\'' +
                ", duration='" + duration + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
