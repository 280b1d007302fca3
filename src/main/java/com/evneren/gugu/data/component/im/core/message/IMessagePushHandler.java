package com.evneren.gugu.data.component.im.core.message;

import java.util.Collections;
import java.util.List;

public interface IMessagePushHandler {
    void cancelAllNotification();
    void cancelContactNotification(String text);
    void pushIMMessage(List<IMMessage> list);

    /**
     * One message goes the way of a batch of one unless the handler pushes single messages itself.
     */
    default void pushIMMessage(IMMessage message) {
        pushIMMessage(Collections.singletonList(message));
    }
}
