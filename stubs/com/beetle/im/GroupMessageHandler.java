// Stand-in for the GoBelieve IM SDK (com.beetle.im): a small working client of the back end's IM server (see IMService).
package com.beetle.im;

public interface GroupMessageHandler {
    boolean handleGroupMessage(IMMessage message);

    boolean handleGroupMessageACK(int msgLocalID, long gid);

    boolean handleGroupMessageFailure(int msgLocalID, long gid);

    boolean handleGroupNotification(String notification);
}
