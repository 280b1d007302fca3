// Stand-in for the Qiniu short-video SDK's PLVideoSaveListener (com.qiniu.pili.droid.shortvideo); edits nothing.
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoSaveListener {
    void onSaveVideoSuccess(String path);

    void onSaveVideoFailed(int errorCode);

    void onSaveVideoCanceled();

    void onProgressUpdate(float percentage);
}
