// Stand-in for the Qiniu short-video SDK's PLMediaFile (com.qiniu.pili.droid.shortvideo): reads the video's size, rotation and length with MediaMetadataRetriever (0 where unknown).
package com.qiniu.pili.droid.shortvideo;

import android.media.MediaMetadataRetriever;

public class PLMediaFile {
    private final String path;
    private final long[] meta = new long[4];

    public PLMediaFile(String path) {
        this.path = path;
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, MediaMetadataRetriever.METADATA_KEY_DURATION};
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            for (int i = 0; i < keys.length; i++) {
                String v = retriever.extractMetadata(keys[i]);
                meta[i] = v == null ? 0 : Long.parseLong(v.trim());
            }
            retriever.release();
        } catch (Exception ignored) {
            // unreadable file or value: the rest stays 0
        }
    }

    public int getVideoWidth() {
        return (int) meta[0];
    }

    public int getVideoHeight() {
        return (int) meta[1];
    }

    public int getVideoRotation() {
        return (int) meta[2];
    }

    public long getDurationMs() {
        return meta[3];
    }

    public String getFilepath() {
        return path;
    }

    public void release() {
    }
}
