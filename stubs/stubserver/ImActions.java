// Stand-in for the app's IM server (GoBelieve, not available): carries the messages of this server's users to each other, to their groups and to the rooms they are in, and the server's own notices to them.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * The IM server beside the back end: the start config names this server as the IM host
 * ("im_host", "im_host_port"), and the IM stand-in (com.beetle.im.IMService) polls it with the
 * user's token. Messages wait in "im_messages" (kind "peer" / "group" / "system", sender, receiver: GB user
 * ids, which are the user ids; group_id: a group message's group, its IM id of "chat_im_groups"; msg_local_id,
 * timestamp, content: the raw body) until the receiver polls them. A peer message is sent by a user (Im/send),
 * a group message by a member to each other member of the group; a system message is the server's notice
 * (see {@link #notify}), such as a voice match found. A room message (kind "room", room_id) is sent to
 * a room (Im/send_room) and waits for each other user in it: the rooms a user is in are those its
 * last poll named ("im_room_members": room_id, user_id).
 * Error codes: error_306 not logged in, error_888 missing parameter, error_1201 not a member of the group.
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
            List<Map<String, Object>> members = c.store.list("im_room_members");
            members.removeAll(Call.where(members, "user_id", me));
            for (String room : c.p("rooms").split(",")) {
                if (!room.trim().isEmpty()) members.add(map("room_id", room.trim(), "user_id", me));
            }
            // each is handed over once; the server keeps it, marked delivered
            List<Map<String, Object>> waiting = Call.where(Call.where(c.store.list("im_messages"), "receiver", me), "delivered", null);
            for (Map<String, Object> m : waiting) m.put("delivered", 1);
            waiting = new java.util.ArrayList<>(waiting);
            // a room's messages are dropped once the user has left it
            waiting.removeIf(m -> "room".equals(m.get("kind")) && Call.where(Call.where(members, "user_id", me), "room_id", m.get("room_id")).isEmpty());
            return map("list", waiting);
        });
        // a user's message to another user, or (group=1) to the other members of a group (receiver its IM id)
        s.on("Im/send", c -> {
            c.need("receiver", "content");
            Object me = c.needUser().get("user_id");
            if (!"1".equals(c.p("group"))) {
                c.store.list("im_messages").add(map("kind", "peer", "sender", me, "receiver", c.p("receiver"),
                        "msg_local_id", c.num("msg_local_id", 0), "timestamp", c.num("timestamp", 0), "content", c.p("content")));
                return map("result_int", 1);
            }
            List<Map<String, Object>> g = Call.where(c.store.list("chat_im_groups"), "im_id", c.p("receiver"));
            List<String> members = g.isEmpty() ? new ArrayList<>()
                    : ClubSocialActions.groupMemberIds(c, String.valueOf(g.get(0).get("type")), String.valueOf(g.get(0).get("obj_id")));
            if (!members.contains(String.valueOf(me))) throw new Call.Fail("error_1201", "not a member of group " + c.p("receiver"));
            for (String member : members) {
                if (member.equals(String.valueOf(me))) continue;
                c.store.list("im_messages").add(map("kind", "group", "sender", me, "receiver", member, "group_id", c.p("receiver"),
                        "msg_local_id", c.num("msg_local_id", 0), "timestamp", c.num("timestamp", 0), "content", c.p("content")));
            }
            return map("result_int", 1);
        });
        // a user's message to a room: it waits for each other user in the room
        s.on("Im/send_room", c -> {
            c.need("receiver", "content");
            Object me = c.needUser().get("user_id");
            for (Map<String, Object> m : Call.where(c.store.list("im_room_members"), "room_id", c.p("receiver"))) {
                if (me.equals(m.get("user_id"))) continue;
                c.store.list("im_messages").add(map("kind", "room", "sender", me, "receiver", m.get("user_id"), "room_id", c.p("receiver"),
                        "msg_local_id", 0, "timestamp", System.currentTimeMillis() / 1000, "content", c.p("content")));
            }
            return map("result_int", 1);
        });
    }

    /** The server's notice (a system message, its body as JSON) to the user. */
    static void notify(Call c, Object userId, Map<String, Object> body) {
        c.store.list("im_messages").add(map("kind", "system", "sender", 0, "receiver", String.valueOf(userId),
                "msg_local_id", 0, "timestamp", System.currentTimeMillis() / 1000, "content", Json.write(body)));
    }

}
