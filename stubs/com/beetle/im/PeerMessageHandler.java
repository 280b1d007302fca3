// Stand-in for the GoBelieve IM SDK (com.beetle.im): reaches no IM server; observers are kept, nothing connects and sends report failure.
package com.beetle.im;

public interface PeerMessageHandler {
    boolean handlePeerMessage(IMMessage message);

    boolean handlePeerMessageACK(int msgLocalID, long uid);

    boolean handlePeerMessageFailure(int msgLocalID, long uid);
}
