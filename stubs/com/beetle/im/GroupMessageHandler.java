// Stand-in for the GoBelieve IM SDK (com.beetle.im): reaches no IM server; observers are kept, nothing connects and sends report failure.
package com.beetle.im;

public interface GroupMessageHandler {
    boolean handleGroupMessage(IMMessage message);

    boolean handleGroupMessageACK(int msgLocalID, long gid);

    boolean handleGroupMessageFailure(int msgLocalID, long gid);

    boolean handleGroupNotification(String notification);
}
