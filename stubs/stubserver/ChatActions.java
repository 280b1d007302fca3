// Stand-in for the app's back end (not available): the friend actions of chat (search, greetings, accepting, friend list, user info, blacklist).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Friend requests ("greetings") are kept in the list "greets", newest first (greet_id, from_id,
 * to_id, message, status 1 waiting / 2 accepted, time, greet_type 1 a friend's / 3 a matched partner's; an invitation
 * to a club's group also has group_id and group_type, see ClubSocialActions); the greeting chat's further messages in
 * "greet_messages" (greet_id, user_id, message); friendships in "friends" (an accepted greeting, or a talk
 * partner's request accepted in the talk), one item per
 * direction (user_id, friend_id, no_remind: that user's do-not-disturb for the friend); blocked users in
 * "blacklist" (user_id, black_id). The messages themselves go through the IM services, which here
 * connect to nothing. Error codes: error_888 missing parameter (or no such user/greeting),
 * error_306 not logged in, error_1201 already friends or already asked (or already blocked), error_1202 the
 * receiver does not allow friend requests (their switch "allow_user_greet" is 0, see ClubSocialActions).
 */
public final class ChatActions {
    private ChatActions() {
    }

    public static void register(StubServer s) {
        // users whose nickname holds the keyword (or whose id it is), with where the session's user stands with each
        s.on("Chat/get_search_user_list", c -> {
            c.need("keyword");
            Map<String, Object> me = c.needUser();
            String key = c.p("keyword").toLowerCase(Locale.ROOT);
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> u : c.store.users.values()) {
                if (String.valueOf(u.get("nickname")).toLowerCase(Locale.ROOT).contains(key) || key.equals(u.get("user_id"))) {
                    found.add(map("user_id", u.get("user_id"), "avatar", u.get("avatar"), "nickname", u.get("nickname"),
                            "is_vip", 0, "work_num", String.valueOf(u.get("comic_count")), "fans_num", String.valueOf(u.get("fans_count")),
                            "friend_status", status(c, me, u), "has_follow", 0));
                }
            }
            return map("user_list", c.page(found));
        });
        // a friend request with a greeting
        s.on("Chat/add_friend_greet", c -> {
            c.need("receiver_id", "message");
            Map<String, Object> me = c.needUser();
            Map<String, Object> to = user(c, c.p("receiver_id"));
            if (me == to || status(c, me, to) != 0) throw new Call.Fail("error_1201", "already friends or already asked");
            refusesGreets(to);
            String id = c.store.newId();
            c.store.list("greets").add(0, map("greet_id", id, "from_id", me.get("user_id"), "to_id", to.get("user_id"),
                    "message", c.p("message"), "status", 1, "time", Call.nowToMinute()));
            PushActions.greet(c, c.store.list("greets").get(0));
            return map("greet_id", id);
        });
        // a greeting chat's message to the other user (NewApplyAsFriendActivity): the first one asks them as friend
        s.on("Chat/send_friend_greet", c -> {
            c.need("receiver_id", "message");
            Map<String, Object> me = c.needUser();
            Map<String, Object> to = user(c, c.p("receiver_id"));
            if (me == to || status(c, me, to) == 2) throw new Call.Fail("error_1201", "already friends");
            Map<String, Object> g = greetBetween(c, me, to);
            if (g == null || Call.num(g.get("status")) != 1) {
                refusesGreets(to);
                g = map("greet_id", c.store.newId(), "from_id", me.get("user_id"), "to_id", to.get("user_id"), "message", c.p("message"),
                        "status", 1, "time", Call.nowToMinute(), "greet_type", c.num("greet_type", 1));
                c.store.list("greets").add(0, g);
                PushActions.greet(c, g);
            } else {
                c.store.list("greet_messages").add(map("greet_id", g.get("greet_id"), "user_id", me.get("user_id"), "message", c.p("message")));
            }
            return map("greet_id", g.get("greet_id"));
        });
        // the greeting chat with the other user, oldest first, as ApplyDetail
        s.on("Chat/get_greet_messages", c -> {
            c.need("receiver_id");
            Map<String, Object> me = c.needUser();
            Map<String, Object> g = greetBetween(c, me, user(c, c.p("receiver_id")));
            List<Map<String, Object>> chat = new ArrayList<>();
            if (g == null) return map("greet_id", "", "chat_list", chat);
            chat.add(map("user_id", g.get("from_id"), "message", g.get("message")));
            for (Map<String, Object> m : Call.where(c.store.list("greet_messages"), "greet_id", g.get("greet_id"))) {
                chat.add(map("user_id", m.get("user_id"), "message", m.get("message")));
            }
            for (Map<String, Object> m : chat) m.put("is_me", me.get("user_id").equals(m.get("user_id")) ? 1 : 0);
            return map("greet_id", g.get("greet_id"), "chat_list", chat);
        });
        // the other user as the greeting chat's header shows them (MatchResult)
        s.on("Chat/to_friend_greet", c -> {
            c.need("user_id");
            Map<String, Object> me = c.needUser();
            Map<String, Object> other = user(c, c.p("user_id"));
            Map<String, Object> g = greetBetween(c, me, other);
            return LiveActions.match(c, (String) me.get("user_id"), other, g == null ? 0 : Call.num(g.get("status")));
        });
        // the IM's users of these ids (comma-separated), as UserRef, with where the session's user stands with each
        s.on("Chat/brand_new_get_friend_chat_list", c -> {
            c.need("user_ids");
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : c.p("user_ids").split(",")) {
                Map<String, Object> u = c.store.users.get(id.trim());
                if (u == null) continue;
                out.add(map("im_id", u.get("user_id"), "user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"),
                        "is_vip", 0, "is_friend", status(c, me, u) == 2 ? 1 : 0, "is_ta_friend", status(c, u, me) == 2 ? 1 : 0));
            }
            return map("list", out);
        });
        // the chat's system conversations (the message list, as SysConversationWrap): one for the requests
        // waiting for the session's user, with their count and the newest one's greeting
        s.on("Chat/get_sys_chat_list", c -> {
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> waiting = new ArrayList<>();
            for (Map<String, Object> g : c.store.list("greets")) {
                if (me.get("user_id").equals(g.get("to_id")) && Call.num(g.get("status")) == 1) waiting.add(g);
            }
            List<Map<String, Object>> list = new ArrayList<>();
            if (!waiting.isEmpty()) {
                long time = 0;
                try {
                    time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(String.valueOf(waiting.get(0).get("time"))).getTime() / 1000;
                } catch (java.text.ParseException e) {
                    // no time kept: shown as the oldest
                }
                list.add(map("type", 1, "unreadNum", waiting.size(), "message", waiting.get(0).get("message"), "lastUpdate", time,
                        "obj", map("obj_name", "Greetings", "obj_img", "", "obj_status", 0)));
            }
            return map("has_friend", Call.where(c.store.list("friends"), "user_id", me.get("user_id")).isEmpty() ? 0 : 1, "list", list);
        });
        // the requests the session's user sent or received, as ChatMessageUserGreetVal
        s.on("Chat/get_user_greet_list", c -> {
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : c.store.list("greets")) {
                boolean received = me.get("user_id").equals(g.get("to_id"));
                if (!received && !me.get("user_id").equals(g.get("from_id"))) continue;
                Map<String, Object> other = c.store.users.get(String.valueOf(received ? g.get("from_id") : g.get("to_id")));
                if (other == null) continue;
                // an invitation to a club's group (type 2) names the group
                boolean group = g.get("group_id") != null;
                out.add(map("greet_id", g.get("greet_id"), "status", g.get("status"), "type", group ? 2 : Call.num(g.get("greet_type")) == 3 ? 3 : 1, "is_receiver", received ? 1 : 0,
                        "time", g.get("time"), "message", g.get("message"), "unread_num", "0",
                        "obj_info", group ? ClubSocialActions.groupGreetInfo(c, g, me)
                                : map("obj_id", other.get("user_id"), "obj_name", other.get("nickname"), "obj_img", other.get("avatar"),
                                "obj_type", 0, "obj_member_num", 0, "obj_type_name", "", "no_remind", 0)));
            }
            return map("list", c.page(out));
        });
        // the receiver accepts a request: the two are friends
        s.on("Chat/accept_friend", c -> {
            c.need("greet_id");
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> l = Call.where(c.store.list("greets"), "greet_id", c.p("greet_id"));
            if (l.isEmpty() || !me.get("user_id").equals(l.get(0).get("to_id")) || l.get(0).get("group_id") != null) {
                throw new Call.Fail("error_888", "no such greeting");
            }
            Map<String, Object> g = l.get(0);
            if (Call.num(g.get("status")) != 1) throw new Call.Fail("error_1201", "already friends");
            g.put("status", 2);
            c.store.list("friends").add(map("user_id", g.get("to_id"), "friend_id", g.get("from_id")));
            c.store.list("friends").add(map("user_id", g.get("from_id"), "friend_id", g.get("to_id")));
            return null;
        });
        // the session user's friends, as ChatGroupMemberListVal
        s.on("Chat/get_friend_list", c -> {
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : Call.where(c.store.list("friends"), "user_id", me.get("user_id"))) {
                Map<String, Object> u = c.store.users.get(String.valueOf(f.get("friend_id")));
                if (u != null) out.add(map("user_id", u.get("user_id"), "avatar", u.get("avatar"), "nickname", u.get("nickname"),
                        "is_vip", 0, "identity_level", 0));
            }
            return map("counts", out.size(), "list", c.page(out));
        });
        // the users the session user has blocked, newest first
        s.on("Chat/get_black_list", c -> {
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> b : Call.where(c.store.list("blacklist"), "user_id", me.get("user_id"))) {
                Map<String, Object> u = c.store.users.get(String.valueOf(b.get("black_id")));
                if (u != null) out.add(0, map("user_id", u.get("user_id"), "avatar", u.get("avatar"), "nickname", u.get("nickname"),
                        "is_vip", 0, "identity_level", 0));
            }
            return map("counts", out.size(), "list", c.page(out));
        });
        s.on("Chat/add_to_black", c -> {
            c.need("user_id");
            Map<String, Object> me = c.needUser();
            Map<String, Object> u = user(c, c.p("user_id"));
            if (!Call.where(Call.where(c.store.list("blacklist"), "user_id", me.get("user_id")), "black_id", u.get("user_id")).isEmpty()) {
                throw new Call.Fail("error_1201", "already blocked");
            }
            c.store.list("blacklist").add(map("user_id", me.get("user_id"), "black_id", u.get("user_id")));
            return map("result", true);
        });
        s.on("Chat/remove_from_black", c -> {
            c.need("user_id");
            Map<String, Object> me = c.needUser();
            Map<String, Object> u = user(c, c.p("user_id"));
            List<Map<String, Object>> b = Call.where(Call.where(c.store.list("blacklist"), "user_id", me.get("user_id")), "black_id", u.get("user_id"));
            if (b.isEmpty()) throw new Call.Fail("error_888", "not blocked");
            c.store.list("blacklist").removeAll(b);
            return null;
        });
        // one user as the friend settings screen shows them (ChatFriendInfoVal), with the session user's switches for them
        s.on("Chat/get_friend_info", c -> {
            c.need("friend_id");
            Map<String, Object> me = c.needUser();
            Map<String, Object> u = user(c, c.p("friend_id"));
            Map<String, Object> f = friendship(c, me, u);
            boolean black = !Call.where(Call.where(c.store.list("blacklist"), "user_id", me.get("user_id")), "black_id", u.get("user_id")).isEmpty();
            return map("user_id", u.get("user_id"), "avatar", u.get("avatar"), "nickname", u.get("nickname"), "tag", 0,
                    "no_remind", f == null ? 0 : Call.num(f.get("no_remind")), "in_black", black ? 1 : 0, "is_friend", f == null ? 0 : 1,
                    "is_vip", 0, "userLevel", SocialActions.level(u), "identity_level", 0, "identity_desc", "");
        });
        // do-not-disturb for one friend, kept on the session user's side of the friendship
        s.on("Chat/set_friend_permiss", c -> {
            c.need("friend_id", "no_remind");
            Map<String, Object> me = c.needUser();
            Map<String, Object> f = friendship(c, me, user(c, c.p("friend_id")));
            if (f == null) throw new Call.Fail("error_888", "not a friend");
            f.put("no_remind", Call.num(c.p("no_remind")));
            return null;
        });
        // ends a friendship, both directions
        s.on("Chat/del_friend", c -> {
            c.need("user_id");
            Map<String, Object> me = c.needUser();
            Map<String, Object> u = user(c, c.p("user_id"));
            if (friendship(c, me, u) == null) throw new Call.Fail("error_888", "not a friend");
            c.store.list("friends").removeIf(f -> me.get("user_id").equals(f.get("user_id")) && u.get("user_id").equals(f.get("friend_id"))
                    || u.get("user_id").equals(f.get("user_id")) && me.get("user_id").equals(f.get("friend_id")));
            return null;
        });
        // in a talk, the user accepts the other's friend request (which came over IM): the two are friends (result_int 1)
        s.on("Chat/add_friend", c -> {
            c.need("user_id");
            Map<String, Object> me = c.needUser(), u = user(c, c.p("user_id"));
            if (friendship(c, me, u) == null) {
                c.store.list("friends").add(map("user_id", me.get("user_id"), "friend_id", u.get("user_id")));
                c.store.list("friends").add(map("user_id", u.get("user_id"), "friend_id", me.get("user_id")));
            }
            return map("result_int", 1);
        });
    }

    private static Map<String, Object> user(Call c, String id) {
        Map<String, Object> u = c.store.users.get(id);
        if (u == null) throw new Call.Fail("error_888", "no such user: " + id);
        return u;
    }

    /** The session user's side of a friendship with u, or null. */
    private static Map<String, Object> friendship(Call c, Map<String, Object> me, Map<String, Object> u) {
        List<Map<String, Object>> l = Call.where(Call.where(c.store.list("friends"), "user_id", me.get("user_id")), "friend_id", u.get("user_id"));
        return l.isEmpty() ? null : l.get(0);
    }

    /** Fails when the user has turned off friend requests (the message settings' "allow adding as friend"). */
    private static void refusesGreets(Map<String, Object> to) {
        if (to.get("allow_user_greet") != null && Call.num(to.get("allow_user_greet")) == 0) {
            throw new Call.Fail("error_1202", "this user does not accept friend requests");
        }
    }

    /** The newest friend greeting between the two users, either way, or null. */
    private static Map<String, Object> greetBetween(Call c, Map<String, Object> me, Map<String, Object> u) {
        for (Map<String, Object> g : c.store.list("greets")) {
            if (g.get("group_id") == null && (me.get("user_id").equals(g.get("from_id")) && u.get("user_id").equals(g.get("to_id"))
                    || u.get("user_id").equals(g.get("from_id")) && me.get("user_id").equals(g.get("to_id")))) {
                return g;
            }
        }
        return null;
    }

    /** 0 may ask, 1 the session's user asked and waits, 2 friends (ChatSearchUserVal.friend_status). */
    private static int status(Call c, Map<String, Object> me, Map<String, Object> u) {
        for (Map<String, Object> f : Call.where(c.store.list("friends"), "user_id", me.get("user_id"))) {
            if (u.get("user_id").equals(f.get("friend_id"))) return 2;
        }
        for (Map<String, Object> g : Call.where(c.store.list("greets"), "from_id", me.get("user_id"))) {
            if (u.get("user_id").equals(g.get("to_id")) && Call.num(g.get("status")) == 1 && g.get("group_id") == null) return 1;
        }
        return 0;
    }
}
