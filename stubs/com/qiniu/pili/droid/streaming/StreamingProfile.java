// Stand-in for the Qiniu live-push SDK's StreamingProfile (com.qiniu.pili.droid.streaming); streams nothing, keeps the settings.
package com.qiniu.pili.droid.streaming;

import java.net.URI;
import java.net.URISyntaxException;

public class StreamingProfile {
    public static class StreamStatus {
        public int audioFps;
        public int audioBitrate;
        public int totalAVBitrateProduce;
    }

    private URI publishUrl;
    private int audioQuality;

    public StreamingProfile setPublishUrl(String url) throws URISyntaxException {
        publishUrl = new URI(url);
        return this;
    }

    public StreamingProfile setAudioQuality(int quality) {
        audioQuality = quality;
        return this;
    }
}
