// Stand-in for the app's back end (not available): the home tabs' side actions (dots, square tabs, subscriptions, counts).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Operator content (square tabs, banners, topic types, the "my" menu, the square's scene) comes from
 * named lists that a seed file fills; the rest is read from what the users did. Subscriptions:
 * "group_follows" (user_id, group_id, type: 1 comic, 2 drama, 3 movie) over the serials in "comic_groups"
 * ("drama_groups", "movie_groups" for types 2 and 3), "channel_follows"
 * (user_id, channel_id) over "channels". The home screen's start-up alert is the operator's "home_alerts" (obj_id,
 * obj_img_url, obj_name, obj_type, obj_url, update_time in seconds), announced by App/sync's home_page_alert. The
 * subscriptions' time line lists the followed serials, the one updated last first. Error codes: error_888 missing parameter, error_306 not
 * logged in, error_4404 a recommended work that is not a serial, error_4405 a comment neither the user's nor on their work, error_4406 no such comment,
 * error_4407 no such reason to close a post.
 */
public final class HomeActions {
    private HomeActions() {
    }

    public static void register(StubServer s) {
        // the follow tab's dot: something new from a followed user since the user last looked
        s.on("HomePage/check_follow_unread", c -> {
            String me = c.userId();
            int unread = 0;
            for (Map<String, Object> f : Call.where(c.store.list("follow_objs"), "follower_id", me)) {
                unread += Integer.parseInt(String.valueOf(f.getOrDefault("obj_unread_num", "0")));
            }
            return map("has_new", unread > 0 ? 1 : 0);
        });
        s.on("Notification/get_square_noti_unread", c -> {
            int n = Call.where(Call.where(c.store.list("shop_notices"), "user_id", c.userId()), "read", 0).size();
            return map("shop_unread", n > 0 ? String.valueOf(n) : "");
        });
        s.on("HomePage/square_scenarized", c -> first(c.store.list("square_scenarized")));
        s.on("Post/get_square_tab_list", c -> map("list", c.store.list("square_tabs")));
        // the reasons offered for closing a recommended post ("post_dislike_reasons": id, message); a close is kept in
        // "post_dislikes" (user_id, post_id, reason_id, type), and the user's recommended posts leave that post out
        s.on("Post/get_post_dislike_reason_list", c -> map("list", c.store.list("post_dislike_reasons")));
        s.on("Post/add_dislike_post", c -> {
            c.need("post_id", "reason_id");
            Object me = c.needUser().get("user_id");
            if (Call.where(c.store.list("post_dislike_reasons"), "id", c.p("reason_id")).isEmpty()) throw new Call.Fail("error_4407", "no such reason");
            c.store.list("post_dislikes").add(map("user_id", me, "post_id", c.p("post_id"), "reason_id", c.p("reason_id"), "type", c.p("type")));
            return null;
        });
        s.on("Post/get_square_alert", c -> {
            List<Map<String, Object>> alerts = c.store.list("square_alerts");
            return map("new_id", alerts.isEmpty() ? "" : String.valueOf(alerts.get(0).get("id")));
        });
        s.on("Region/get_new_banner_list", c -> map("banner_list", c.store.list("square_banner_list"),
                "active_block", c.store.list("square_active_block")));
        s.on("Region/get_conversation_type_list", c -> {
            List<Map<String, Object>> types = c.store.list("conversation_types");
            return map("is_show", types.isEmpty() ? 0 : 1, "types", types);
        });
        // the topics of one column (region_type: a type_id; "0" = all), as the square's topic tab pages
        // them, each with whether the user follows it ("region_members")
        s.on("Region/get_conversation_list", c -> {
            List<Map<String, Object>> topics = c.store.list("conversations");
            if (!c.p("region_type").isEmpty() && !"0".equals(c.p("region_type"))) topics = Call.where(topics, "type_id", c.p("region_type"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : c.page(topics)) {
                Map<String, Object> one = new LinkedHashMap<>(t);
                one.put("is_follow", Call.where(Call.where(c.store.list("region_members"), "region_id", t.get("region_id")),
                        "user_id", c.userId()).isEmpty() ? 0 : 1);
                out.add(one);
            }
            return map("list", out);
        });
        s.on("User/get_my_list", c -> map("my_list", c.store.list("my_list")));
        // bind_status 1 bound / 2 not; bind_phone_action 2 when the operator turned the bind reward on
        s.on("User/get_bind_phone_status", c -> {
            Map<String, Object> u = c.needUser();
            String phone = null;
            for (Map.Entry<String, String> e : c.store.phones.entrySet()) {
                if (e.getValue().equals(u.get("user_id"))) phone = e.getKey();
            }
            Object action = c.store.config.getOrDefault("bind_phone_action", 1);
            return map("bind_status", phone != null ? 1 : 2, "phone_num", phone, "bind_phone_action", action,
                    "reward_type", c.store.config.get("bind_phone_reward_type"), "reward_num", c.store.config.get("bind_phone_reward_num"));
        });
        s.on("Comic/myComicGroupCount", c -> {
            Object me = c.needUser().get("user_id");
            return map("mycomic_count", String.valueOf(Call.where(c.store.list("works"), "user_id", me).size()),
                    "mygroup_count", String.valueOf(Call.where(c.store.list("comic_groups"), "user_id", me).size()),
                    "myreward_count", String.valueOf(Call.where(c.store.list("rewards"), "user_id", me).size()),
                    "newbietask_status", String.valueOf(c.store.users.get(String.valueOf(me)).getOrDefault("newbietask_status", "0")));
        });

        // subscribing to serials (type is the serial's kind: 1 comic, 2 drama, 3 movie)
        s.on("Creation/follow_group", c -> {
            c.need("group_id");
            String me = (String) c.needUser().get("user_id");
            find(c, "2".equals(c.p("type")) ? "drama_groups" : "3".equals(c.p("type")) ? "movie_groups" : "comic_groups", "group_id", c.p("group_id"));
            List<Map<String, Object>> follows = c.store.list("group_follows");
            if (Call.where(Call.where(follows, "user_id", me), "group_id", c.p("group_id")).isEmpty()) {
                follows.add(0, map("user_id", me, "group_id", c.p("group_id"), "type", c.p("type")));
            }
            return null;
        });
        s.on("Creation/unfollow_group", c -> {
            c.need("group_id");
            String me = (String) c.needUser().get("user_id");
            List<Map<String, Object>> follows = c.store.list("group_follows");
            follows.removeAll(Call.where(Call.where(follows, "user_id", me), "group_id", c.p("group_id")));
            return null;
        });
        // onboarding's recommended serials: the operator's "recommend_works" (obj_id, obj_type 3 comic, 13 drama, 21 movie,
        // title, title_image, desc); those picked (ids "TYPE_ID", comma-joined) are subscribed to as follow_group does
        s.on("Creation/get_recommend_list", c -> c.store.list("recommend_works"));
        s.on("Creation/follow_works", c -> {
            c.need("ids");
            String me = (String) c.needUser().get("user_id");
            List<Map<String, Object>> follows = c.store.list("group_follows");
            for (String one : c.p("ids").split(",")) {
                String[] work = one.trim().split("_", 2);
                String type = "3".equals(work[0]) ? "1" : "13".equals(work[0]) ? "2" : "21".equals(work[0]) ? "3" : null;
                if (type == null || work.length < 2) throw new Call.Fail("error_4404", "not a serial: " + one);
                find(c, "2".equals(type) ? "drama_groups" : "3".equals(type) ? "movie_groups" : "comic_groups", "group_id", work[1]);
                if (Call.where(Call.where(follows, "user_id", me), "group_id", work[1]).isEmpty()) {
                    follows.add(0, map("user_id", me, "group_id", work[1], "type", type));
                }
            }
            return null;
        });
        // a comment deleted by its writer or by the author of the work it is on: obj_type 1 a comic, 3 a drama, 4 a drama
        // serial, 5 a movie single (each: its comments, their key of the work, the works, the work's key and its author's),
        // 0 news, the dream island or a product (their writer only)
        s.on("Creation/del_comment", c -> {
            c.need("comment_id");
            Object me = c.needUser().get("user_id");
            String t = c.p("obj_type");
            String[][] kinds = "1".equals(t) ? new String[][]{{"comic_comments", "comic_id", "comics", "id", "author_id"}}
                    : "3".equals(t) ? new String[][]{{"drama_comments", "drama_id", "dramas", "drama_id", "user_id"}}
                    : "4".equals(t) ? new String[][]{{"drama_group_comments", "group_id", "drama_groups", "group_id", "user_id"}}
                    : "5".equals(t) ? new String[][]{{"movie_single_comments", "single_id", "movie_singles", "single_id", "owner_id"}}
                    : new String[][]{{"news_comments"}, {"island_comments"}, {"product_comments"}};
            for (String[] kind : kinds) {
                for (Map<String, Object> m : Call.where(c.store.list(kind[0]), "comment_id", c.p("comment_id"))) {
                    boolean author = kind.length > 1 && !Call.where(Call.where(c.store.list(kind[2]), kind[3], m.get(kind[1])), kind[4], me).isEmpty();
                    if (!author && !String.valueOf(me).equals(String.valueOf(m.get("user_id")))) {
                        throw new Call.Fail("error_4405", "neither your comment nor on your work");
                    }
                    c.store.list(kind[0]).remove(m);
                    return null;
                }
            }
            throw new Call.Fail("error_4406", "no such comment");
        });
        s.on("HomePage/get_home_page_alert", c -> map("list", c.store.list("home_alerts")));
        // the time line: each followed serial (SubscribeInfo's art) with its newest published comic, the one updated last first
        s.on("HomePage/get_subscribed_obj_action_list", c -> {
            List<Map<String, Object>> arts = new ArrayList<>();
            String[] kinds = {"comic_groups", "drama_groups", "movie_groups"};
            for (Map<String, Object> f : Call.where(c.store.list("group_follows"), "user_id", c.needUser().get("user_id"))) {
                int type = Math.max(1, Call.num(f.get("type")));
                for (Map<String, Object> g : Call.where(c.store.list(kinds[Math.min(type, 3) - 1]), "group_id", f.get("group_id"))) {
                    List<Map<String, Object>> comics = Call.where(Call.where(c.store.list("comics"), "group_id", g.get("group_id")), "state", 1);
                    Map<String, Object> author = c.store.users.get(String.valueOf(g.getOrDefault("author_id", g.get("user_id"))));
                    Map<String, Object> art = map("group_id", g.get("group_id"), "type", type, "title", g.getOrDefault("name", g.get("title")),
                            "title_image", g.get("title_image"), "content_type", 1, "latest_index", comics.size(),
                            "last_update", comics.isEmpty() ? Call.num(g.get("created")) : Call.num(comics.get(0).get("last_updated")), "unread_num", 0,
                            "user_info", author == null ? null : map("user_id", author.get("user_id"), "nickname", author.get("nickname"), "avatar", author.get("avatar")));
                    if (!comics.isEmpty()) art.put("latest_info", map("single_id", comics.get(0).get("comic_id"), "title", comics.get(0).get("title")));
                    arts.add(art);
                }
            }
            arts.sort((a, b) -> Integer.compare(Call.num(b.get("last_update")), Call.num(a.get("last_update"))));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> art : c.page(arts)) out.add(map("art", art));
            return out;
        });
        s.on("Creation/get_subscribed_group_list", c -> map("list", c.page(followed(c, "group_follows", "comic_groups", "group_id"))));
        // the followed channels, also under the names SubscribeChannelFragment's ChannelInfo reads; without their tags,
        // which Channel reads as a string and ChannelInfo as a list (neither shows them)
        s.on("Channel/get_subscribed_channel_list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> ch : c.page(followed(c, "channel_follows", "channels", "channel_id"))) {
                Map<String, Object> one = new LinkedHashMap<>(ch);
                one.put("id", ch.get("channel_id"));
                one.put("description", ch.get("desc"));
                one.put("image_cover", ch.get("title_image"));
                one.remove("tags");
                out.add(one);
            }
            return map("list", out);
        });
    }

    /** App/sync's home_page_alert: 1 while the operator has alerts, with the newest one's time. */
    static Map<String, Object> alertStatus(Call c) {
        int last = 0;
        for (Map<String, Object> a : c.store.list("home_alerts")) last = Math.max(last, Call.num(a.get("update_time")));
        return map("alert_status", c.store.list("home_alerts").isEmpty() ? 0 : 1, "last_update_time", last);
    }

    /** The items of list `items` that the session's user follows through list `follows`, newest follow first. */
    private static List<Map<String, Object>> followed(Call c, String follows, String items, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : Call.where(c.store.list(follows), "user_id", c.needUser().get("user_id"))) {
            out.addAll(Call.where(c.store.list(items), key, f.get(key)));
        }
        return out;
    }

    private static Map<String, Object> find(Call c, String list, String key, String value) {
        List<Map<String, Object>> found = Call.where(c.store.list(list), key, value);
        if (found.isEmpty()) throw new Call.Fail("error_888", "no such " + key + ": " + value);
        return found.get(0);
    }

    private static Map<String, Object> first(List<Map<String, Object>> items) {
        return items.isEmpty() ? map() : items.get(0);
    }
}
