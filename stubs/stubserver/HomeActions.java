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
 * logged in.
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
