/*
 * Declares message sending, which returns an Observable of the sent message. It also declares
 * listeners for received messages that are not tied to one conversation, and reset, which drops
 * the service's state.
 */
package com.evneren.gugu.data.component.im.core.message;

import io.reactivex.Observable;

public interface IMMessageService {
    void addGlobalReceiveMessageListener(OnGlobalReceiveMessageListener listener);
    void removeGlobalReceiveMessageListener(OnGlobalReceiveMessageListener listener);
    void reset();
    Observable<IMMessage> sendMessage(IMMessage iMMessage);

    public interface OnGlobalReceiveMessageListener {
        void onGlobalReceiveMessage(IMMessage iMMessage);
    }
}
