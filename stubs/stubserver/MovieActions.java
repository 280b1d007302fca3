// Stand-in for the app's back end (not available): the actions of the movie and live part (reading a movie single, a host's studio and starting a live).
package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Movie singles live in the "movie_singles" list, each a map with the keys the app's Movie reads
 * (single_id, title, group_id, group_title, data_json, ...) plus owner_id, the author's user id.
 * Studios (lives) sit in "studios" (studio_id, user_id, studio_cover, studio_title, studio_label as
 * a list, studio_time, status "1" live / "0" ended), newest first; a user's characters in
 * "characters" (character_id, user_id, json_data, ...).
 * Error codes: error_888 missing parameter, error_306 not logged in, error_1901 no such single,
 * error_1902 the character is not the host's.
 */
public final class MovieActions {
    private MovieActions() {
    }

    public static void register(StubServer s) {
        // one single, with its author's profile as owner (has_follow from the reader's follows)
        s.on("AdventureGame/get_game_single_info", c -> {
            c.need("single_id");
            List<Map<String, Object>> found = Call.where(c.store.list("movie_singles"), "single_id", c.p("single_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1901", "no such single");
            Map<String, Object> single = new LinkedHashMap<>(found.get(0));
            Map<String, Object> owner = c.store.users.get(String.valueOf(single.remove("owner_id")));
            if (owner != null) {
                Map<String, Object> o = StartActions.profile(c, owner);
                o.put("has_follow", Call.where(Call.where(Call.where(c.store.list("follow_objs"), "follower_id", c.userId()),
                        "obj_type", 1), "obj_id", owner.get("user_id")).isEmpty() ? 0 : 1);
                single.put("owner", o);
            }
            return map("single_info", single);
        });

        // the host's last studio (cover, title, tags) and current character, read by the start screen
        s.on("LiveBroadcast/get_latest_studio_info", c -> {
            Object me = c.needUser().get("user_id");
            List<Map<String, Object>> studios = Call.where(c.store.list("studios"), "user_id", me);
            List<Map<String, Object>> characters = Call.where(c.store.list("characters"), "user_id", me);
            return map("info", studios.isEmpty() ? null : studios.get(0), "has_character", characters.isEmpty() ? 0 : 1,
                    "character", characters.isEmpty() ? null : characters.get(0));
        });
        // a new live of the host with one of the host's characters; answers its id
        s.on("LiveBroadcast/start_broadcasting", c -> {
            c.need("studio_cover", "studio_title", "character_id");
            Object me = c.needUser().get("user_id");
            if (Call.where(Call.where(c.store.list("characters"), "user_id", me), "character_id", c.p("character_id")).isEmpty()) {
                throw new Call.Fail("error_1902", "not your character");
            }
            for (Map<String, Object> live : Call.where(c.store.list("studios"), "user_id", me)) live.put("status", "0");
            String id = "L" + c.store.newId();
            c.store.list("studios").add(0, map("studio_id", id, "user_id", me, "studio_cover", c.p("studio_cover"),
                    "studio_title", c.p("studio_title"), "studio_label", java.util.Arrays.asList(c.p("studio_label").split(",")),
                    "character_id", c.p("character_id"), "studio_time", String.valueOf(System.currentTimeMillis() / 1000), "status", "1"));
            return id;
        });
        // a live room: the studio (the push address only for its host while it is live), its host and flags
        s.on("LiveBroadcast/get_studio_info", c -> {
            c.need("live_id");
            List<Map<String, Object>> found = Call.where(c.store.list("studios"), "studio_id", c.p("live_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1903", "no such live");
            Map<String, Object> studio = new LinkedHashMap<>(found.get(0));
            String host = String.valueOf(studio.get("user_id"));
            boolean mine = host.equals(c.userId()), live = "1".equals(studio.get("status"));
            if (mine && live) studio.put("rtmp_push_url", "rtmp://127.0.0.1:" + c.server.getPort() + "/live/" + studio.get("studio_id"));
            Map<String, Object> anchor = c.store.users.get(host);
            return map("studio", studio, "is_anchor", mine ? 1 : 0, "anchor", anchor == null ? null : StartActions.profile(c, anchor),
                    "has_character", Call.where(c.store.list("characters"), "user_id", host).isEmpty() ? 0 : 1);
        });
    }
}
