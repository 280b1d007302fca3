// Stand-in for the GoBelieve IM SDK (com.beetle.im): reaches no IM server; observers are kept, nothing connects and sends report failure.
package com.beetle.im;

public interface RoomMessageObserver {
    void onRoomMessage(RoomMessage message);
}
