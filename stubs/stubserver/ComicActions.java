// Stand-in for the app's back end (not available): the actions of reading comics.
package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Comics live in the list "comics" as the app's Comics model reads them (id/comic_id, title,
 * data_json: the file key of the comic JSON {"blocks":[...]} in the file store, author_id...); a serial's
 * shop shown under its comics is operator content, "custom_shops" (group_id, title, url, list: goods with
 * title, title_image, url).
 * Error codes: error_888 missing parameter, error_1901 no such comic.
 */
public final class ComicActions {
    private ComicActions() {
    }

    public static void register(StubServer s) {
        // one comic for the reader: counts the view, adds the author and the viewer's like/follow state
        s.on("Comic/comic_info", c -> {
            c.need("id");
            Map<String, Object> comic = comic(c, c.p("id"));
            comic.put("views", ((Number) comic.getOrDefault("views", 0)).intValue() + 1);
            Map<String, Object> out = new LinkedHashMap<>(comic);
            Object authorId = comic.get("author_id");
            Map<String, Object> author = c.store.users.get(String.valueOf(authorId));
            if (author != null) {
                out.put("nickname", author.get("nickname"));
                out.put("avatar", author.get("avatar"));
                out.put("sex", author.get("sex"));
            }
            String me = c.userId();
            out.put("comic_id", comic.get("id"));
            // published unless a draft (state 0), as the serial and works lists take it; the reader keeps no history of a draft
            out.put("state", "0".equals(String.valueOf(comic.get("state"))) ? 0 : 1);
            out.put("has_like", Call.where(Call.where(c.store.list("comic_likes"), "user_id", me), "comic_id", comic.get("id")).isEmpty() ? 0 : 1);
            out.put("has_favorite", UserCentreActions.favorite(c, me, comic.get("id")) == null ? 0 : 1);
            out.put("has_follow", Call.where(Call.where(Call.where(c.store.list("follow_objs"), "follower_id", me),
                    "obj_type", 1), "obj_id", authorId).isEmpty() ? 0 : 1);
            // the serial's own shop, if the operator opened one ("custom_shops": group_id, title, url, list of goods)
            List<Map<String, Object>> shop = Call.where(c.store.list("custom_shops"), "group_id", comic.get("group_id"));
            if (!shop.isEmpty()) out.put("custom_shop", shop.get(0));
            return out;
        });
    }

    static Map<String, Object> comic(Call c, String id) {
        List<Map<String, Object>> found = Call.where(c.store.list("comics"), "id", id);
        if (found.isEmpty()) throw new Call.Fail("error_1901", "no such comic");
        return found.get(0);
    }
}
