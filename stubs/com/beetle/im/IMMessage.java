// Stand-in for the GoBelieve IM SDK (com.beetle.im): reaches no IM server; observers are kept, nothing connects and sends report failure.
package com.beetle.im;

public class IMMessage {
    public long sender;
    public long receiver;
    public int msgLocalID;
    public int timestamp;
    public String content;
}
