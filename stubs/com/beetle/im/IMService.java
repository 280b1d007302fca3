// Stand-in for the GoBelieve IM SDK (com.beetle.im): a small working client of the back end's IM server (stubserver.ImActions): it polls the user's messages over HTTP and sends peer, group and room messages.
package com.beetle.im;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the settings and observers the app gives it. start() with a token connects to the IM
 * server at host:port: a thread polls the user's waiting messages ("?c=Im&a=poll", the token in
 * the MAuthorization header as the back end reads it) and hands them to the observers: a system
 * message to the system observers, a peer message to the peer handler, a group message (receiver
 * the group) to the group handler, a room message to the room observers. Each poll names the rooms entered (enterRoom, until leaveRoom), which the server takes as
 * the rooms the user is in. A failed poll reports STATE_CONNECTFAIL and is retried after the connect
 * interval. Peer and group messages are sent to the server ("?c=Im&a=send", a group's with group=1);
 * as from the real server, the acknowledgement comes later, on the polling thread (no sooner than
 * ACK_DELAY_MS after the send, when the sender has taken the message as sending). Room messages
 * ("?c=Im&a=send_room") go to the others in the room.
 */
public class IMService {
    public enum ConnectState { STATE_UNCONNECTED, STATE_CONNECTING, STATE_CONNECTED, STATE_CONNECTFAIL }

    private static final IMService INSTANCE = new IMService();
    private static final long ACK_DELAY_MS = 1000;

    private String host;
    private int port;
    private String deviceID;
    private String token;
    private long connectInterval;
    private long syncKey;
    private Object syncKeyHandler;
    private final HashMap<Long, Long> superGroupSyncKeys = new HashMap<>();
    private boolean stopped = true;
    private volatile ConnectState connectState = ConnectState.STATE_UNCONNECTED;
    /** Counts the starts and stops; a poller ends when it is no longer the current one. */
    private int generation;
    private boolean polling;
    private PeerMessageHandler peerMessageHandler;
    private GroupMessageHandler groupMessageHandler;
    private final List<IMServiceObserver> stateObservers = new ArrayList<>();
    private final List<SystemMessageObserver> systemObservers = new ArrayList<>();
    private final List<RoomMessageObserver> roomObservers = new ArrayList<>();
    private final Set<Long> rooms = new LinkedHashSet<>();
    /** Sent messages not yet acknowledged: {group (0/1), msgLocalID, receiver, due time in ms}. */
    private final List<long[]> acks = new ArrayList<>();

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

    public synchronized void enterRoom(long roomId) {
        rooms.add(roomId);
    }

    public synchronized void leaveRoom(long roomId) {
        rooms.remove(roomId);
    }

    public boolean isStopped() { return stopped; }

    public ConnectState getConnectState() { return connectState; }

    public synchronized void start() {
        if (!stopped && polling) return;
        stopped = false;
        if (token == null || host == null) {
            setConnectState(ConnectState.STATE_CONNECTFAIL);
            return;
        }
        setConnectState(ConnectState.STATE_CONNECTING);
        final int run = ++generation;
        polling = true;
        Thread poller = new Thread(() -> poll(run), "im-service");
        poller.setDaemon(true);
        poller.start();
    }

    public synchronized void stop() {
        stopped = true;
        generation++;
        polling = false;
        setConnectState(ConnectState.STATE_UNCONNECTED);
    }

    private synchronized boolean current(int run) {
        return run == generation && !stopped;
    }

    private void poll(int run) {
        while (current(run)) {
            try {
                String entered;
                synchronized (this) {
                    StringBuilder b = new StringBuilder();
                    for (Long room : rooms) b.append(b.length() == 0 ? "" : ",").append(room);
                    entered = b.toString();
                }
                JSONArray list = call("poll", "rooms=" + entered).getJSONArray("list");
                synchronized (this) {
                    if (!current(run)) return;
                    setConnectState(ConnectState.STATE_CONNECTED);
                }
                for (int i = 0; i < list.length(); i++) {
                    deliver(list.getJSONObject(i));
                }
                acknowledge();
                Thread.sleep(300);
            } catch (Exception e) {
                synchronized (this) {
                    if (!current(run)) return;
                    setConnectState(ConnectState.STATE_CONNECTFAIL);
                }
                try {
                    Thread.sleep(Math.max(1, connectInterval) * 1000);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }
    }

    private void deliver(JSONObject m) {
        if ("system".equals(m.optString("kind"))) {
            for (SystemMessageObserver observer : new ArrayList<>(systemObservers)) {
                observer.onSystemMessage(m.optString("content"));
            }
        } else if ("room".equals(m.optString("kind"))) {
            RoomMessage message = new RoomMessage();
            message.sender = m.optLong("sender");
            message.receiver = m.optLong("room_id");
            message.content = m.optString("content");
            for (RoomMessageObserver observer : new ArrayList<>(roomObservers)) {
                observer.onRoomMessage(message);
            }
        } else if ("group".equals(m.optString("kind"))) {
            if (groupMessageHandler != null) groupMessageHandler.handleGroupMessage(message(m, m.optLong("group_id")));
        } else if (peerMessageHandler != null) {
            peerMessageHandler.handlePeerMessage(message(m, m.optLong("receiver")));
        }
    }

    /** Hands the acknowledgements that are due to the handlers. */
    private void acknowledge() {
        List<long[]> due = new ArrayList<>();
        synchronized (this) {
            for (long[] ack : new ArrayList<>(acks)) {
                if (ack[3] <= System.currentTimeMillis()) {
                    acks.remove(ack);
                    due.add(ack);
                }
            }
        }
        for (long[] ack : due) {
            if (ack[0] == 1) {
                if (groupMessageHandler != null) groupMessageHandler.handleGroupMessageACK((int) ack[1], ack[2]);
            } else if (peerMessageHandler != null) {
                peerMessageHandler.handlePeerMessageACK((int) ack[1], ack[2]);
            }
        }
    }

    private static IMMessage message(JSONObject m, long receiver) {
        IMMessage message = new IMMessage();
        message.sender = m.optLong("sender");
        message.receiver = receiver;
        message.msgLocalID = m.optInt("msg_local_id");
        message.timestamp = m.optInt("timestamp");
        message.content = m.optString("content");
        return message;
    }

    /** One request to the IM server as the user; returns the answer's data. */
    private JSONObject call(String action, String form) throws IOException {
        String base;
        String auth;
        synchronized (this) {
            base = "http://" + host + ":" + port + "/";
            auth = "im:" + token + ":";
        }
        HttpURLConnection http = (HttpURLConnection) new URL(base + "?m=Api&c=Im&a=" + action).openConnection();
        try {
            http.setConnectTimeout(30000);
            http.setReadTimeout(30000);
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("MAuthorization", auth);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
            }
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            if (!"ok".equals(answer.optString("status"))) throw new IOException("IM server: " + answer.optJSONObject("message"));
            return answer.getJSONObject("data");
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        } finally {
            http.disconnect();
        }
    }

    private void setConnectState(ConnectState state) {
        if (connectState == state) return;
        connectState = state;
        for (IMServiceObserver observer : new ArrayList<>(stateObservers)) {
            observer.onConnectState(state);
        }
    }

    public boolean sendPeerMessage(IMMessage message) {
        if (!send(message, "")) return false;
        synchronized (this) {
            acks.add(new long[]{0, message.msgLocalID, message.receiver, System.currentTimeMillis() + ACK_DELAY_MS});
        }
        return true;
    }

    public boolean sendGroupMessage(IMMessage message) {
        if (!send(message, "group=1&")) return false;
        synchronized (this) {
            acks.add(new long[]{1, message.msgLocalID, message.receiver, System.currentTimeMillis() + ACK_DELAY_MS});
        }
        return true;
    }

    private boolean send(IMMessage message, String kind) {
        if (connectState != ConnectState.STATE_CONNECTED) return false;
        try {
            call("send", kind + "receiver=" + message.receiver + "&msg_local_id=" + message.msgLocalID + "&timestamp=" + message.timestamp
                    + "&content=" + URLEncoder.encode(message.content == null ? "" : message.content, "UTF-8"));
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public boolean sendRoomMessage(RoomMessage message) {
        if (connectState != ConnectState.STATE_CONNECTED) return false;
        try {
            call("send_room", "receiver=" + message.receiver
                    + "&content=" + URLEncoder.encode(message.content == null ? "" : message.content, "UTF-8"));
        } catch (IOException e) {
            return false;
        }
        return true;
    }
}
