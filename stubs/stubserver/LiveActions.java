// Stand-in for the app's back end (not available): CP and voice matching, friend calls.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * CP matching: a user who starts it (RadioMatching/start_couple, sex 0 girls, 1 boys, 2 anyone)
 * joins the list "cp_pool" (user_id, newest first) and is matched with the newest other pooled
 * user of that sex, one not drawn by them before if any ("cp_draws": user_id, other_id, day). The
 * answer is shaped as the app's greet MatchResult reads it.
 * Voice matching: waiting in "talk_queue" (user_id, sex wanted) between get_match_suc and
 * get_match_cancel; a user who comes to it while a user of the wanted sex who wants theirs waits is
 * matched with them: both get a room in "talk_rooms" (the waiting one as the caller) and the IM
 * notice of the match (ImActions, stype 1: the other as receiver_id, the user's room token as room_id); while waiting the screen shows the tips of "match_tips" (message) and up to
 * three published serials. Calls between friends ("friends": user_id, friend_id) get a room in
 * "talk_rooms" (caller_id, receiver_id, caller_room_token, receiver_room_token); a friend counts
 * as online while they have a session; the call's request to the friend is kept in "talk_requests" (caller_id,
 * receiver_id, and the push the friend gets: messageType 95, time, extra), the friend's answer comes over IM.
 * Error codes: error_306 not logged in, error_888 missing parameter, error_2101 nobody to match,
 * error_2102 not a friend, error_2103 the friend turned the caller's calls down for the hour (MovieEggAndLiveActions).
 * In a talk the gifts on offer are the operator's "talk_gift_catalogue" (as MovieActions' "live_gift_catalogue": gift_id,
 * title, image, currency 1 gems / 2 coins, price, svga_url, type); a gift given is paid by the giver and kept in
 * "talk_gifts" (user_id, receiver_id, gift_id, gift_num, is_anonymous, gems, coins, time). A user's card in a talk
 * or a live start is their profile with their first character of MovieActions' "characters".
 * More error codes: error_340 not enough coins, error_1701 not enough gems, error_4011 no such user or gift.
 */
public final class LiveActions {
    private LiveActions() {
    }

    public static void register(StubServer s) {
        s.on("RadioMatching/start_couple", c -> {
            String me = (String) c.needUser().get("user_id");
            int sex = c.num("sex", 2);
            List<Map<String, Object>> pool = c.store.list("cp_pool");
            if (Call.where(pool, "user_id", me).isEmpty()) pool.add(0, map("user_id", me));
            List<Map<String, Object>> draws = Call.where(c.store.list("cp_draws"), "user_id", me);
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> p : pool) {
                Map<String, Object> u = c.store.users.get(String.valueOf(p.get("user_id")));
                if (u == null || me.equals(u.get("user_id"))) continue;
                if (sex != 2 && !String.valueOf(sex).equals(String.valueOf(u.get("sex")))) continue;
                found.add(u);
            }
            if (found.isEmpty()) throw new Call.Fail("error_2101", "暂时没有匹配到合适的人，稍后再试吧~");
            Map<String, Object> other = found.get(0);
            for (Map<String, Object> u : found) {
                if (Call.where(draws, "other_id", u.get("user_id")).isEmpty()) {
                    other = u;
                    break;
                }
            }
            c.store.list("cp_draws").add(map("user_id", me, "other_id", other.get("user_id"), "day", Call.today()));
            return match(c, me, other, 0);
        });
        s.on("RadioMatching/waiting_match", c -> {
            c.needUser();
            List<Object> tips = new ArrayList<>();
            for (Map<String, Object> t : c.store.list("match_tips")) tips.add(t.get("message"));
            List<Map<String, Object>> works = new ArrayList<>();
            for (Map<String, Object> g : c.store.list("comic_groups")) {
                if ("0".equals(String.valueOf(g.get("state"))) || works.size() == 3) continue;
                works.add(map("id", g.get("group_id"), "title", g.get("title"), "cover_url", g.get("cover"),
                        "desc", g.get("desc"), "type", 3));
            }
            return map("is_fill_up_int", 0, "messages", tips, "works", works);
        });
        s.on("RadioMatching/get_match_suc", c -> {
            String me = (String) c.needUser().get("user_id");
            List<Map<String, Object>> queue = c.store.list("talk_queue");
            queue.removeAll(Call.where(queue, "user_id", me));
            int sex = c.num("sex", 2);
            // the first waiting user each of whom is of the sex the other wants gets a room with the user
            for (Map<String, Object> w : queue) {
                Map<String, Object> other = c.store.users.get(String.valueOf(w.get("user_id")));
                if (other == null || !wants(sex, other) || !wants(Call.num(w.get("sex")), c.store.users.get(me))) continue;
                queue.remove(w);
                String id = c.store.newId();
                Map<String, Object> room = map("caller_id", other.get("user_id"), "receiver_id", me,
                        "caller_room_token", "room" + id + "-" + other.get("user_id"), "receiver_room_token", "room" + id + "-" + me);
                c.store.list("talk_rooms").add(0, room);
                long now = System.currentTimeMillis() / 1000;
                ImActions.notify(c, other.get("user_id"), map("stype", 1, "sender_id", Long.parseLong((String) other.get("user_id")),
                        "receiver_id", Long.parseLong(me), "room_id", room.get("caller_room_token"), "timestamp", now));
                ImActions.notify(c, me, map("stype", 1, "sender_id", Long.parseLong(me),
                        "receiver_id", Long.parseLong((String) other.get("user_id")), "room_id", room.get("receiver_room_token"), "timestamp", now));
                return map("result_int", 1);
            }
            queue.add(map("user_id", me, "sex", sex));
            return map("result_int", 1);
        });
        s.on("RadioMatching/get_match_cancel", c -> {
            String me = (String) c.needUser().get("user_id");
            List<Map<String, Object>> queue = c.store.list("talk_queue");
            return map("result_int", queue.removeAll(Call.where(queue, "user_id", me)) ? 1 : 0);
        });
        s.on("RadioMatching/get_friend_list", c -> {
            String me = (String) c.needUser().get("user_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : Call.where(c.store.list("friends"), "user_id", me)) {
                Map<String, Object> u = c.store.users.get(String.valueOf(f.get("friend_id")));
                if (u == null) continue;
                out.add(map("user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"),
                        "is_online_int", c.store.sessions.containsValue(u.get("user_id")) ? 1 : 0, "is_vip_int", 0,
                        "identity_desc", "", "identity_level", 0));
            }
            return map("counts", out.size(), "list", c.page(out));
        });
        s.on("RadioMatching/match_call_friend", c -> {
            c.need("receiver_id");
            String me = (String) c.needUser().get("user_id");
            if (!isFriend(c, me, c.p("receiver_id"))) throw new Call.Fail("error_2102", "你们还不是好友哦");
            if (MovieEggAndLiveActions.refusesCalls(c, c.p("receiver_id"), me)) throw new Call.Fail("error_2103", "对方暂时不方便接听");
            String id = c.store.newId();
            Map<String, Object> room = map("caller_id", me, "receiver_id", c.p("receiver_id"),
                    "caller_room_token", "room" + id + "-" + me, "receiver_room_token", "room" + id + "-" + c.p("receiver_id"));
            c.store.list("talk_rooms").add(0, room);
            return map("caller_room_token", room.get("caller_room_token"), "receiver_room_token", room.get("receiver_room_token"));
        });
        // the call's request to the friend (its extra: the caller and the friend's room token), pushed to the friend
        s.on("RadioMatching/match_call_room", c -> {
            c.need("receiver_id", "extra");
            String me = (String) c.needUser().get("user_id");
            if (!isFriend(c, me, c.p("receiver_id"))) throw new Call.Fail("error_2102", "你们还不是好友哦");
            if (MovieEggAndLiveActions.refusesCalls(c, c.p("receiver_id"), me)) throw new Call.Fail("error_2103", "对方暂时不方便接听");
            c.store.list("talk_requests").add(0, map("caller_id", me, "receiver_id", c.p("receiver_id"), "messageType", "95",
                    "time", System.currentTimeMillis() / 1000, "extra", c.p("extra")));
            return map("result_int", 1);
        });
        s.on("RadioMatching/get_gift_list", c -> {
            Map<String, Object> u = c.needUser();
            return map("coins", Call.num(u.get("coins")), "gems", Call.num(u.get("gems")), "list", c.store.list("talk_gift_catalogue"));
        });
        // a gift to the other in a talk, paid in its currency
        s.on("RadioMatching/give_gift", c -> {
            c.need("gift_id", "receiver_id");
            Map<String, Object> u = c.needUser();
            if (c.store.users.get(c.p("receiver_id")) == null) throw new Call.Fail("error_4011", "no such user");
            List<Map<String, Object>> gift = Call.where(c.store.list("talk_gift_catalogue"), "gift_id", c.p("gift_id"));
            if (gift.isEmpty()) throw new Call.Fail("error_4011", "no such gift");
            int n = Math.max(1, c.num("gift_num", 1)), cost = Call.num(gift.get(0).get("price")) * n;
            boolean gems = Call.num(gift.get(0).get("currency")) == 1;
            String purse = gems ? "gems" : "coins";
            if (Call.num(u.get(purse)) < cost) throw gems ? new Call.Fail("error_1701", "not enough gems") : new Call.Fail("error_340", "not enough coins");
            u.put(purse, Call.num(u.get(purse)) - cost);
            c.store.list("talk_gifts").add(0, map("user_id", u.get("user_id"), "receiver_id", c.p("receiver_id"), "gift_id", c.p("gift_id"),
                    "gift_num", n, "is_anonymous", c.num("is_anonymous", 0), "gems", gems ? cost : 0, "coins", gems ? 0 : cost, "time", Call.now()));
            return map("detail", map("id", gift.get(0).get("gift_id"), "title", gift.get(0).get("title"), "svga", gift.get(0).get("svga_url")));
        });
        // a user's profile and first character (the live start screen's own, the talk's float view the other's)
        s.on("RadioMatching/get_user_spdiy_info", c -> {
            c.need("user_id");
            c.needUser();
            Map<String, Object> u = c.store.users.get(c.p("user_id"));
            if (u == null) throw new Call.Fail("error_4011", "no such user");
            List<Map<String, Object>> characters = Call.where(c.store.list("characters"), "user_id", u.get("user_id"));
            return map("character", characters.isEmpty() ? null : characters.get(0), "user_info", StartActions.profile(c, u));
        });
    }

    /** Whether the user is of the sex wanted (0 girls, 1 boys, 2 anyone). */
    private static boolean wants(int sex, Map<String, Object> user) {
        return sex == 2 || String.valueOf(sex).equals(String.valueOf(user.get("sex")));
    }

    /** The other user as MatchResult sees them: friends or not, their first character card, the greeting's status. */
    static Map<String, Object> match(Call c, String me, Map<String, Object> other, int greetStatus) {
        String id = (String) other.get("user_id");
        List<Map<String, Object>> cards = Call.where(c.store.list("sp_characters"), "author_id", id);
        Map<String, Object> out = map("is_friend", isFriend(c, me, id) ? 1 : 0, "has_character", cards.isEmpty() ? 0 : 1,
                "greet_status", greetStatus, "user_info", StartActions.profile(c, other), "character_label_name", new ArrayList<>());
        if (!cards.isEmpty()) out.put("spdiy_info", cards.get(0));
        return out;
    }

    static boolean isFriend(Call c, String me, String other) {
        return !Call.where(Call.where(c.store.list("friends"), "user_id", me), "friend_id", other).isEmpty();
    }
}
