// Stand-in for the app's back end (not available): the uploaded avatar, the message list.
package stubserver;

import java.util.Map;

import static stubserver.Call.map;

/**
 * The avatar: its file goes to the file host by the Qiniu form upload, then its key is set on the
 * session's user, answered as PhotoData reads it. The session user's messages (list "idea_messages",
 * newest first, each shaped as IdeaMessage reads it, with the user_id it is for), paged by last_id.
 * Error codes: error_888 missing parameter, error_306 not logged in.
 */
public final class CommonActions {
    private CommonActions() {
    }

    public static void register(StubServer s) {
        s.on("User/user_edit_avatar", c -> {
            c.need("avatar");
            Map<String, Object> u = c.needUser();
            u.put("avatar", c.p("avatar"));
            return map("avatar", u.get("avatar"));
        });
        s.on("Post/get_post_message_list_new", c -> map("list",
                c.page(Call.where(c.store.list("idea_messages"), "user_id", c.needUser().get("user_id")))));
    }
}
