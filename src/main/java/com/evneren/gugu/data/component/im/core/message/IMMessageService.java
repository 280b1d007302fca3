package com.evneren.gugu.data.component.im.core.message;

import io.reactivex.Observable;

public interface IMMessageService {
    void addGlobalReceiveMessageListener(Object value);
    void removeGlobalReceiveMessageListener(Object value);
    void reset();
    Observable<IMMessage> sendMessage(IMMessage iMMessage);

    public interface OnGlobalReceiveMessageListener {
        void onGlobalReceiveMessage(IMMessage iMMessage);
        void onReceiveMessage(IMMessage iMMessage);
    }
}
