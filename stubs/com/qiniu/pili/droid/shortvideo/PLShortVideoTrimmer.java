// Stand-in for the Qiniu short-video SDK's PLShortVideoTrimmer (com.qiniu.pili.droid.shortvideo): trims nothing; every trim reports failure (no encoder available).
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

public class PLShortVideoTrimmer {
    public enum TRIM_MODE {
        FAST, ACCURATE
    }

    static final int ERROR_UNSUPPORTED = -1;

    public PLShortVideoTrimmer(Context context, String srcFilePath, String dstFilePath) {
    }

    public void trim(long beginMs, long endMs, TRIM_MODE mode, PLVideoSaveListener listener) {
        listener.onSaveVideoFailed(ERROR_UNSUPPORTED);
    }

    public void destroy() {
    }
}
