// Stand-in for the push service's server (Getui, not available): the back end's pushes wait here until the device of their alias or client id (the push SDK's stand-in, stubs/com/igexin/sdk) polls them.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * A device polls "Push/poll" with its client id (cid), the alias the app bound ("user" + user id, as the app's
 * GuguPushManager binds it) and its tags; it is kept in "push_devices" (cid, alias, tags). A push waits in "pushes"
 * (push_id, alias or cid it is sent to, payload: the JSON the app's PushMessageProcessor reads, as text, or as an
 * object in a seed; delivered: the client id it went to) until a device of that alias or client id polls, and is
 * handed over once. The back end's actions send one ({@link #send}) where they store something addressed to another
 * user that the app has a push type for: a greeting, a friend's or an invitation to a club's group (66, imtype 2:
 * the greeting list), a follow (5), a comment on the user's comic (6), a club notice to the other members (21); a user
 * whose new message notices are off (their switch "allow_getui" 0) is sent none. A seed's "pushes" are the operator's.
 * Error codes: error_888 missing parameter.
 */
public final class PushActions {
    private PushActions() {
    }

    public static void register(StubServer s) {
        // the device's binding, and the payloads waiting for its client id or alias
        s.on("Push/poll", c -> {
            c.need("cid");
            List<Map<String, Object>> devices = c.store.list("push_devices");
            devices.removeAll(Call.where(devices, "cid", c.p("cid")));
            devices.add(map("cid", c.p("cid"), "alias", c.p("alias"), "tags", c.p("tags")));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : c.store.list("pushes")) {
                boolean mine = c.p("cid").equals(p.get("cid")) || !c.p("alias").isEmpty() && c.p("alias").equals(p.get("alias"));
                if (!mine || p.get("delivered") != null) continue;
                p.put("delivered", c.p("cid"));
                out.add(p.get("payload") instanceof String ? p.get("payload") : Json.write(p.get("payload")));
            }
            return map("list", out);
        });
    }

    /** A push of the payload to the user's device, unless they turned new message notices off. */
    static void send(Call c, Object userId, Map<String, Object> payload) {
        Map<String, Object> u = c.store.users.get(String.valueOf(userId));
        if (u == null || u.get("allow_getui") != null && Call.num(u.get("allow_getui")) == 0) return;
        c.store.list("pushes").add(map("push_id", c.store.newId(), "alias", "user" + userId, "payload", Json.write(payload)));
    }

    /** A push from the session's user to another of that type, with the sender's name and picture. */
    static void fromUser(Call c, Object to, int type, Object... more) {
        Map<String, Object> me = c.user();
        if (me == null || String.valueOf(me.get("user_id")).equals(String.valueOf(to))) return;
        Map<String, Object> payload = map("messageType", String.valueOf(type), "nickname", me.get("nickname"), "avatar", me.get("avatar"));
        payload.putAll(map(more));
        send(c, to, payload);
    }

    /** A greeting of "greets" to its receiver, which opens the greeting list. */
    static void greet(Call c, Map<String, Object> g) {
        fromUser(c, g.get("to_id"), 66, "imtype", "2", "imid", String.valueOf(g.get("from_id")),
                "title", c.user().get("nickname") + ": " + g.get("message"));
    }

    /** A comment on a comic of "comics" to its author. */
    static void comment(Call c, String comicId, String commentId) {
        List<Map<String, Object>> comic = Call.where(c.store.list("comics"), "id", comicId);
        if (!comic.isEmpty()) fromUser(c, comic.get(0).get("author_id"), 6, "obj_id", comicId, "type_id", commentId);
    }

    /** A notice of "club_notices" to the club's other members. */
    static void clubNotice(Call c, Object clubId, Object text) {
        for (Map<String, Object> m : Call.where(c.store.list("club_members"), "club_id", clubId)) {
            fromUser(c, m.get("user_id"), 21, "title", c.user().get("nickname") + ": " + text);
        }
    }
}
