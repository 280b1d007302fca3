// Stand-in for the Qiniu RTC SDK's QNRoomEventListener (com.qiniu.droid.rtc); connects nothing.
package com.qiniu.droid.rtc;

import com.qiniu.droid.rtc.model.QNAudioDevice;

public interface QNRoomEventListener {
    void onJoinedRoom();

    void onLocalPublished();

    void onSubscribed(String userId);

    void onRemotePublished(String userId, boolean hasAudio, boolean hasVideo);

    QNRemoteSurfaceView onRemoteStreamAdded(String userId, boolean hasAudio, boolean hasVideo, boolean isAudioMuted, boolean isVideoMuted);

    void onRemoteStreamRemoved(String userId);

    void onRemoteUserJoined(String userId);

    void onRemoteUserLeaved(String userId);

    void onRemoteUnpublished(String userId);

    void onRemoteMute(String userId, boolean isAudioMuted, boolean isVideoMuted);

    void onStateChanged(QNRoomState state);

    void onError(int errorCode, String description);

    void onStatisticsUpdated(QNStatisticsReport report);

    void onUserKickedOut(String userId);

    void onAudioRouteChanged(QNAudioDevice device);

    void onCreateMergeJobSuccess(String mergeJobId);
}
