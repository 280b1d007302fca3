// Stand-in for the GoBelieve IM SDK (com.beetle.im): reaches no IM server; observers are kept, nothing connects and sends report failure.
package com.beetle.im;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the settings and observers the app gives it. start() never opens a socket: the state
 * goes to STATE_CONNECTFAIL and the state observers are told; every send returns false.
 */
public class IMService {
    public enum ConnectState { STATE_UNCONNECTED, STATE_CONNECTING, STATE_CONNECTED, STATE_CONNECTFAIL }

    private static final IMService INSTANCE = new IMService();

    private String host;
    private int port;
    private String deviceID;
    private String token;
    private long connectInterval;
    private long syncKey;
    private Object syncKeyHandler;
    private final HashMap<Long, Long> superGroupSyncKeys = new HashMap<>();
    private boolean stopped = true;
    private ConnectState connectState = ConnectState.STATE_UNCONNECTED;
    private PeerMessageHandler peerMessageHandler;
    private GroupMessageHandler groupMessageHandler;
    private final List<IMServiceObserver> stateObservers = new ArrayList<>();
    private final List<SystemMessageObserver> systemObservers = new ArrayList<>();
    private final List<RoomMessageObserver> roomObservers = new ArrayList<>();

    public static IMService getInstance() {
        return INSTANCE;
    }

    public String getHost() { return host; }

    public void setHost(String host) { this.host = host; }

    public int getPort() { return port; }

    public void setPort(int port) { this.port = port; }

    public String getDeviceID() { return deviceID; }

    public void setDeviceID(String deviceID) { this.deviceID = deviceID; }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public void setConnectInterval(long connectInterval) { this.connectInterval = connectInterval; }

    public void setSyncKey(long syncKey) { this.syncKey = syncKey; }

    public void setSyncKeyHandler(Object syncKeyHandler) { this.syncKeyHandler = syncKeyHandler; }

    public void clearSuperGroupSyncKeys() { superGroupSyncKeys.clear(); }

    public void addSuperGroupSyncKey(long groupId, long syncKey) { superGroupSyncKeys.put(groupId, syncKey); }

    public void setPeerMessageHandler(PeerMessageHandler handler) { peerMessageHandler = handler; }

    public void setGroupMessageHandler(GroupMessageHandler handler) { groupMessageHandler = handler; }

    public void addSystemObserver(SystemMessageObserver observer) {
        if (!systemObservers.contains(observer)) systemObservers.add(observer);
    }

    public void addRoomObserver(RoomMessageObserver observer) {
        if (!roomObservers.contains(observer)) roomObservers.add(observer);
    }

    public void addServiceStateObserver(IMServiceObserver observer) {
        if (!stateObservers.contains(observer)) stateObservers.add(observer);
    }

    public void removeServiceStateObserver(IMServiceObserver observer) {
        stateObservers.remove(observer);
    }

    public void registerConnectivityChangeReceiver(Context context) {
    }

    public void unregisterConnectivityChangeReceiver(Context context) {
    }

    public void enterRoom(long roomId) {
    }

    public void leaveRoom(long roomId) {
    }

    public boolean isStopped() { return stopped; }

    public ConnectState getConnectState() { return connectState; }

    public void start() {
        stopped = false;
        setConnectState(ConnectState.STATE_CONNECTFAIL);
    }

    public void stop() {
        stopped = true;
        setConnectState(ConnectState.STATE_UNCONNECTED);
    }

    private void setConnectState(ConnectState state) {
        if (connectState == state) return;
        connectState = state;
        for (IMServiceObserver observer : new ArrayList<>(stateObservers)) {
            observer.onConnectState(state);
        }
    }

    public boolean sendPeerMessage(IMMessage message) { return false; }

    public boolean sendGroupMessage(IMMessage message) { return false; }

    public boolean sendRoomMessage(RoomMessage message) { return false; }
}
