package com.evneren.gugu.data.component.im.core.message;

import java.util.List;

public interface IMessagePushHandler {
    void cancelAllNotification();
    void cancelContactNotification(String text);
    void pushIMMessage(List<IMMessage> list);
}
