// Stand-in for the Qiniu RTC SDK's QNRTCManager (com.qiniu.droid.rtc): carries no sound; joining a room reports CONNECTING, CONNECTED and the room joined, publishing reports the local stream published, and no other user's stream ever comes. Callbacks arrive on the main thread.
package com.qiniu.droid.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class QNRTCManager {
    private final Handler main = new Handler(Looper.getMainLooper());
    private QNRoomEventListener listener;

    public void initialize(Context context, QNRTCSetting setting) {
    }

    public void setRoomEventListener(QNRoomEventListener listener) {
        this.listener = listener;
    }

    public void joinRoom(String roomToken) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onStateChanged(QNRoomState.CONNECTING);
                listener.onStateChanged(QNRoomState.CONNECTED);
                listener.onJoinedRoom();
            }
        });
    }

    public void leaveRoom() {
    }

    public void publish() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocalPublished();
                }
            }
        });
    }

    public void subscribe(String userId) {
    }

    public void addRemoteAudioCallback(String userId, QNRemoteAudioCallback callback) {
    }

    public List<String> getPublishingUserList() {
        return new ArrayList<>();
    }

    public void muteLocalAudio(boolean mute) {
    }

    public void setSpeakerphoneOn(boolean on) {
    }

    public void destroy() {
        listener = null;
    }
}
