// Stand-in for the app's IM server (GoBelieve, not available): carries the messages of this server's users to each other and the server's own notices to them.
package stubserver;

import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * The IM server beside the back end: the start config names this server as the IM host
 * ("im_host", "im_host_port"), and the IM stand-in (com.beetle.im.IMService) polls it with the
 * user's token. Messages wait in "im_messages" (kind "peer" / "system", sender, receiver: GB user
 * ids, which are the user ids; msg_local_id, timestamp, content: the raw body) until the receiver
 * polls them. A peer message is sent by a user (Im/send); a system message is the server's notice
 * (see {@link #notify}), such as a voice match found.
 * Error codes: error_306 not logged in, error_888 missing parameter.
 */
public final class ImActions {
    private ImActions() {
    }

    public static void register(StubServer s) {
        s.getStore().config.put("im_host", "127.0.0.1");
        s.getStore().config.put("im_host_port", s.getPort());
        // the messages waiting for the user, handed over once
        s.on("Im/poll", c -> {
            Object me = c.needUser().get("user_id");
            List<Map<String, Object>> waiting = Call.where(c.store.list("im_messages"), "receiver", me);
            c.store.list("im_messages").removeAll(waiting);
            return map("list", waiting);
        });
        // a user's message to another user
        s.on("Im/send", c -> {
            c.need("receiver", "content");
            c.store.list("im_messages").add(map("kind", "peer", "sender", c.needUser().get("user_id"), "receiver", c.p("receiver"),
                    "msg_local_id", c.num("msg_local_id", 0), "timestamp", c.num("timestamp", 0), "content", c.p("content")));
            return map("result_int", 1);
        });
    }

    /** The server's notice (a system message, its body as JSON) to the user. */
    static void notify(Call c, Object userId, Map<String, Object> body) {
        c.store.list("im_messages").add(map("kind", "system", "sender", 0, "receiver", String.valueOf(userId),
                "msg_local_id", 0, "timestamp", System.currentTimeMillis() / 1000, "content", Json.write(body)));
    }

}
