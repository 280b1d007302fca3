// Stand-in for the Alibaba YW (Baichuan) IM SDK: reaches no IM server; logins and sends fail through IWxCallback.onError.
package com.alibaba.mobileim.conversation;

public class YWMessage {
    private static long nextId = 1;

    private final long msgId;
    private final String content;
    private final String authorUserId;
    private final long time = System.currentTimeMillis() / 1000;

    public YWMessage(String content, String authorUserId) {
        synchronized (YWMessage.class) {
            this.msgId = nextId++;
        }
        this.content = content;
        this.authorUserId = authorUserId;
    }

    public long getMsgId() { return msgId; }

    public String getContent() { return content; }

    public String getAuthorUserId() { return authorUserId; }

    /** Seconds since the epoch; a message made here carries the moment it was made. */
    public long getTime() { return time; }
}
