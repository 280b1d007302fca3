// Stand-in for the app's back end (not available): the weibo square's actions (publishing posts, club and own weibo lists, weibo detail and comments).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Posts (weibos) are kept in the list "weibos" (apart from the square's "posts"), newest first, each shaped as the app's WeiboInfoItemVal
 * reads a weibo (weibo_id, user, content, images, club, the attached work as share_obj), plus title, owner_type and owner_id
 * (owner type 1 = a comic club, whose id is the owner id). Their comments are kept in
 * "weibo_comments", newest first, shaped as the app's CommentData, their likes in "weibo_comment_likes" (comment_id, user_id). Error codes: error_888 missing
 * parameter (or no such weibo/comment), error_306 not logged in.
 */
public final class WeiboActions {
    /** Posts a user may publish a day. */
    static final int DAILY_POSTS = 10;

    private WeiboActions() {
    }

    public static void register(StubServer s) {
        // may the session's user publish: a bound phone and the day's quota left; a VIP may attach a work
        s.on("Post/check_add_post", c -> {
            Map<String, Object> u = c.needUser();
            int used = 0;
            String today = day(new Date());
            for (Map<String, Object> p : Call.where(c.store.list("weibos"), "user_id", u.get("user_id"))) {
                if (today.equals(p.get("publish_day"))) used++;
            }
            boolean phone = "1".equals(String.valueOf(u.get("mobile_verified")));
            // video posts: the day's share by membership (operator config), the user's phase and level
            // against the operator's standard, and whether the user passed the community quiz
            boolean vip = MiscActions.vipExpiry(u) > System.currentTimeMillis() / 1000;
            Map<String, Object> conf = c.store.config;
            int videos = 0;
            for (Map<String, Object> p : Call.where(Call.where(c.store.list("weibos"), "user_id", u.get("user_id")), "publish_day", today)) {
                if (Call.num(p.get("type")) == 26) videos++;
            }
            int vipTimes = Call.num(conf.getOrDefault("vip_video_times", 3)), commonTimes = Call.num(conf.getOrDefault("common_video_times", 1));
            return map("status", used < DAILY_POSTS ? 1 : 0, "message", used < DAILY_POSTS ? "" : "no posts left today",
                    "is_vip", vip ? 1 : 0, "is_allow_share_obj", conf.getOrDefault("is_allow_share_obj", 1), "allow_times", DAILY_POSTS, "used_times", used,
                    "has_mobile", phone ? 1 : 0, "upload_video_status", u.getOrDefault("upload_video_status", 1),
                    "vip_video_times", vipTimes, "common_video_times", commonTimes,
                    "left_video_times", Math.max(0, (vip ? vipTimes : commonTimes) - videos), "video_time_min", conf.getOrDefault("video_time_min", 2),
                    "video_time_max", conf.getOrDefault("video_time_max", 120), "video_size_max", conf.getOrDefault("video_size_max", 20480),
                    "gif_size_max", conf.getOrDefault("gif_size_max", 5120), "phase", u.getOrDefault("phase", 0), "level", u.getOrDefault("level", 0),
                    "standard_phase", conf.getOrDefault("video_standard_phase", 0), "standard_level", conf.getOrDefault("video_standard_level", 0),
                    "community_qa_status", u.getOrDefault("community_qa_status", 0), "community_qa_url", conf.getOrDefault("community_qa_url", ""));
        });
        s.on("Post/add_post", c -> {
            c.need("title", "content");
            Map<String, Object> u = c.needUser();
            Date now = new Date();
            String clubId = "", clubName = "";
            if ("1".equals(c.p("owner_type")) && !c.p("owner_id").isEmpty()) {
                Map<String, Object> club = ClubActions.club(c, c.p("owner_id"));
                clubId = String.valueOf(club.get("club_id"));
                clubName = String.valueOf(club.get("name"));
            }
            List<Object> images = new ArrayList<>();
            if (!c.p("img_list").isEmpty()) images.addAll((List<?>) Json.parse(c.p("img_list")));
            // the app shows a post's pictures from img_list, their addresses
            List<Object> urls = new ArrayList<>();
            for (Object o : images) urls.add(o instanceof Map ? ((Map<?, ?>) o).get("url") : o);
            // an attached work (share_obj) or video (video_obj: cover url and size, video_url, length), as sent
            Object shareObj = c.p("share_obj").isEmpty() ? null : Json.parse(c.p("share_obj"));
            Object videoObj = c.p("video_obj").isEmpty() ? null : Json.parse(c.p("video_obj"));
            String id = c.store.newId();
            c.store.list("weibos").add(0, map("weibo_id", id, "post_id", id, "user_id", u.get("user_id"),
                    "nickname", u.get("nickname"), "avatar", u.get("avatar"), "is_vip", 0, "type", num(c.p("type"), 1),
                    "title", c.p("title"), "content", c.p("content"), "owner_type", c.p("owner_type"), "owner_id", c.p("owner_id"),
                    "club_id", clubId, "club_name", clubName, "img_obj_list", images, "img_list", urls, "topic_list", ClubSocialActions.topicsIn(c, c.p("title") + " " + c.p("content")),
                    "comment_num", 0, "like_num", 0, "share_num", 0, "is_like", 0, "is_follow", 0, "is_allow_del", 1,
                    "share_obj", shareObj, "video_obj", videoObj,
                    "publish_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(now), "publish_day", day(now)));
            // a post to a region or topic (owner_type 2), or to a club (its post bar, the region with the club's id), is also one of that region's posts
            if ("2".equals(c.p("owner_type")) && !c.p("owner_id").isEmpty() || !clubId.isEmpty()) {
                if (clubId.isEmpty() && Call.where(c.store.list("regions"), "region_id", c.p("owner_id")).isEmpty()
                        && Call.where(c.store.list("conversations"), "region_id", c.p("owner_id")).isEmpty()) {
                    throw new Call.Fail("error_888", "no such region: " + c.p("owner_id"));
                }
                // the composer's type names its attachment; a user's post is a normal post (type 2), a video post type 8
                c.store.list("region_posts").add(0, map("post_id", id, "region_id", c.p("owner_id"), "user_id", u.get("user_id"),
                        "type", videoObj == null ? 2 : 8, "title", c.p("title"), "content", c.p("content"), "img_list", images,
                        "share_obj", shareObj, "video_obj", videoObj, "like_num", 0, "comment_num", 0, "is_top", 0,
                        "publish_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(now)));
            }
            return map("post_id", id);
        });
        s.on("Weibo/get_club_weibo_list", c -> {
            c.need("club_id");
            return map("list", c.page(Call.where(c.store.list("weibos"), "club_id", c.p("club_id"))));
        });
        s.on("Weibo/get_my_weibo_list", c -> map("list", c.page(Call.where(c.store.list("weibos"), "user_id", c.needUser().get("user_id")))));
        // a weibo (blog) with its first comments: the most liked ones and the newest ten
        s.on("Weibo/get_club_weibo_info", WeiboActions::detail);
        s.on("Weibo/get_square_weibo_info", WeiboActions::detail);
        // a comment (or, with reply_to, a reply) on a weibo by the session's user
        s.on("Weibo/comment_weibo", c -> {
            c.need("weibo_id", "message");
            Map<String, Object> u = c.needUser();
            Map<String, Object> post = post(c);
            List<Map<String, Object>> comments = c.store.list("weibo_comments");
            String replyToUser = "";
            if (!c.p("reply_to").isEmpty()) {
                List<Map<String, Object>> to = Call.where(comments, "comment_id", c.p("reply_to"));
                if (to.isEmpty()) throw new Call.Fail("error_888", "no such comment: " + c.p("reply_to"));
                replyToUser = String.valueOf(to.get(0).get("nickname"));
            }
            Date now = new Date();
            String id = "w" + c.store.newId();
            comments.add(0, map("comment_id", id, "weibo_id", post.get("weibo_id"), "user_id", u.get("user_id"),
                    "nickname", u.get("nickname"), "avatar", u.get("avatar"), "message", c.p("message"),
                    "reply_to", c.p("reply_to"), "reply_to_user", replyToUser, "obj_type", c.p("obj_type"), "obj_id", c.p("obj_id"),
                    "like_num", 0, "has_like", 0, "create_time", String.valueOf(now.getTime() / 1000),
                    "created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now)));
            post.put("comment_num", Call.where(comments, "weibo_id", post.get("weibo_id")).size());
            return map("comment_id", id);
        });
        // the blog's hot comments: its liked comments, most liked first, paged by last_id
        s.on("Weibo/get_hot_comment_list", c -> {
            c.need("weibo_id");
            return map("list", liked(c, c.page(hot(c, post(c)))));
        });
        // the session's user likes a weibo comment, once
        s.on("Weibo/like_weibo_comment", c -> {
            c.need("comment_id");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("weibo_comments"), "comment_id", c.p("comment_id"));
            if (found.isEmpty()) throw new Call.Fail("error_888", "no such comment: " + c.p("comment_id"));
            List<Map<String, Object>> likes = c.store.list("weibo_comment_likes");
            if (!Call.where(Call.where(likes, "comment_id", c.p("comment_id")), "user_id", u.get("user_id")).isEmpty()) {
                throw new Call.Fail("error_888", "already liked");
            }
            likes.add(map("comment_id", c.p("comment_id"), "user_id", u.get("user_id")));
            found.get(0).put("like_num", Call.num(found.get(0).get("like_num")) + 1);
            return map("like_num", found.get(0).get("like_num"));
        });
        // what the session's user may attach to comments: works only for VIP members, who are none here
        s.on("UserExtend/get_vip_comment_permiss", c -> {
            c.needUser();
            return map("permiss", map("vipState", 0, "allow_times", 0, "comment_times", 0));
        });
    }

    private static Map<String, Object> post(Call c) {
        List<Map<String, Object>> l = Call.where(c.store.list("weibos"), "weibo_id", c.p("weibo_id"));
        if (l.isEmpty()) throw new Call.Fail("error_888", "no such weibo: " + c.p("weibo_id"));
        return l.get(0);
    }

    private static Map<String, Object> detail(Call c) {
        c.need("weibo_id");
        Map<String, Object> post = post(c);
        List<Map<String, Object>> all = Call.where(c.store.list("weibo_comments"), "weibo_id", post.get("weibo_id"));
        List<Map<String, Object>> hot = hot(c, post);
        return map("weibo_info", post, "recommend_list", new ArrayList<>(),
                "hot_comment_total", hot.size(), "hot_comment_list", liked(c, hot.subList(0, Math.min(5, hot.size()))),
                "new_comment_total", all.size(), "new_comment_list", liked(c, all.subList(0, Math.min(10, all.size()))));
    }

    /** A weibo's liked comments, most liked first. */
    private static List<Map<String, Object>> hot(Call c, Map<String, Object> post) {
        List<Map<String, Object>> hot = new ArrayList<>();
        for (Map<String, Object> m : Call.where(c.store.list("weibo_comments"), "weibo_id", post.get("weibo_id"))) {
            if (Call.num(m.get("like_num")) > 0) hot.add(m);
        }
        hot.sort((a, b) -> Integer.compare(Call.num(b.get("like_num")), Call.num(a.get("like_num"))));
        return hot;
    }

    /** Copies of the comments, each with has_like 1 where the session's user liked it. */
    private static List<Map<String, Object>> liked(Call c, List<Map<String, Object>> comments) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : comments) {
            Map<String, Object> copy = new java.util.LinkedHashMap<>(m);
            copy.put("has_like", c.user() != null && !Call.where(Call.where(c.store.list("weibo_comment_likes"),
                    "comment_id", m.get("comment_id")), "user_id", c.user().get("user_id")).isEmpty() ? 1 : 0);
            out.add(copy);
        }
        return out;
    }

    private static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d);
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
