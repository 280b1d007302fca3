// Stand-in for the app's back end (not available): comments on works.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Comic comments, kept in the list "comic_comments" newest first, each item shaped as the app's
 * CommentData reads it; a reply may answer a graded comment of the comic (SquareActions'
 * "pro_comments"). A comment on another's comic of "comics" is also a notice of the comic's author (UserCentreActions'
 * "notifications", type 1, the message centre's comments). Who liked which is "comic_comment_likes" (comment_id, user_id). Error codes: error_888 missing parameter, error_306 not logged in.
 */
public final class SocialActions {
    /** The page size of the comic comment screen's jump to a comment (CommentV2Api's). */
    private static final int SKIP_PAGE = 10;

    private SocialActions() {
    }

    public static void register(StubServer s) {
        // a comment (or, with reply_to, a reply to a comment) on a comic by the session's user
        s.on("Comic/brand_new_comment_add", c -> {
            c.need("comic_id", "message");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> comments = c.store.list("comic_comments");
            String replyToUser = "";
            if (!c.p("reply_to").isEmpty()) {
                List<Map<String, Object>> to = Call.where(comments, "comment_id", c.p("reply_to"));
                // a reply to a graded comment of the comic (as the tribe's comment detail sends one)
                List<Map<String, Object>> graded = Call.where(Call.where(c.store.list("pro_comments"), "comic_comment_id", c.p("reply_to")), "obj_id", c.p("comic_id"));
                if (to.isEmpty() && graded.isEmpty()) throw new Call.Fail("error_888", "no such comment: " + c.p("reply_to"));
                Map<String, Object> author = to.isEmpty() ? c.store.users.get(String.valueOf(graded.get(0).get("user_id"))) : to.get(0);
                replyToUser = author == null ? "" : String.valueOf(author.get("nickname"));
            }
            String id = "c" + c.store.newId();
            Date now = new Date();
            Map<String, Object> comment = map("comment_id", id, "comic_id", c.p("comic_id"), "user_id", u.get("user_id"),
                    "nickname", u.get("nickname"), "avatar", u.get("avatar"), "userLevel", level(u),
                    "message", c.p("message"), "reply_to", c.p("reply_to"), "reply_to_user", replyToUser,
                    "obj_type", c.p("obj_type"), "obj_id", c.p("obj_id"), "like_num", 0, "has_like", 0, "has_follow", 0,
                    "create_time", String.valueOf(now.getTime() / 1000),
                    "created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            comments.add(0, comment);
            for (Map<String, Object> comic : Call.where(c.store.list("comics"), "id", c.p("comic_id"))) {
                if (String.valueOf(u.get("user_id")).equals(String.valueOf(comic.get("author_id")))) continue;
                c.store.list("notifications").add(0, map("id", "n" + (c.store.list("notifications").size() + 1), "user_id", comic.get("author_id"),
                        "type", 1, "sender_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"),
                        "title", u.get("nickname"), "content", c.p("message"), "relation_id", c.p("comic_id"), "reply_to", id,
                        "created", comment.get("created"), "status", 0));
            }
            PushActions.comment(c, c.p("comic_id"), id);
            return map("comment_id", id);
        });
        // a comic's comments: newest first, or most liked first
        s.on("Comic/brand_new_comment_list", c -> comments(c, false));
        s.on("Comic/get_hot_comment", c -> comments(c, true));
        // a like of a comic comment, once a user ("comic_comment_likes": comment_id, user_id)
        s.on("Comic/comment_add_like", c -> {
            c.need("comment_id");
            Object me = c.needUser().get("user_id");
            List<Map<String, Object>> found = Call.where(c.store.list("comic_comments"), "comment_id", c.p("comment_id"));
            if (found.isEmpty()) throw new Call.Fail("error_888", "no such comment: " + c.p("comment_id"));
            if (Call.where(Call.where(c.store.list("comic_comment_likes"), "comment_id", c.p("comment_id")), "user_id", me).isEmpty()) {
                c.store.list("comic_comment_likes").add(map("comment_id", c.p("comment_id"), "user_id", me));
                found.get(0).put("like_num", Call.num(found.get(0).get("like_num")) + 1);
            }
            return null;
        });
        // the page of the comic's newest comments that holds one comment (pages of SKIP_PAGE, as the comment screen
        // that a message opens at that comment then asks for them)
        s.on("Comic/skip_to_comment", c -> {
            c.need("comment_id");
            List<Map<String, Object>> found = Call.where(c.store.list("comic_comments"), "comment_id", c.p("comment_id"));
            if (found.isEmpty()) throw new Call.Fail("error_888", "no such comment: " + c.p("comment_id"));
            List<Map<String, Object>> all = Call.where(c.store.list("comic_comments"), "comic_id", found.get(0).get("comic_id"));
            return map("page", all.indexOf(found.get(0)) / SKIP_PAGE + 1);
        });
    }

    private static Map<String, Object> comments(Call c, boolean hot) {
        c.need("comic_id");
        List<Map<String, Object>> all = new ArrayList<>(Call.where(c.store.list("comic_comments"), "comic_id", c.p("comic_id")));
        if (hot) all.sort((a, b) -> Integer.compare(((Number) b.get("like_num")).intValue(), ((Number) a.get("like_num")).intValue()));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : c.page(all)) {
            Map<String, Object> one = new java.util.LinkedHashMap<>(m);
            one.put("has_like", Call.where(Call.where(c.store.list("comic_comment_likes"), "comment_id", m.get("comment_id")), "user_id", c.userId()).isEmpty() ? 0 : 1);
            out.add(one);
        }
        return map("comments", out, "count", String.valueOf(all.size()));
    }

    /** The user's level as CommentData's userLevel reads it, from the profile's own when it has one. */
    static Object level(Map<String, Object> u) {
        if (u.get("userLevel") != null) return u.get("userLevel");
        int level = 0;
        try {
            level = Integer.parseInt(String.valueOf(u.get("level")));
        } catch (NumberFormatException e) {
            // no level yet
        }
        return map("total_level", level, "phase", 0, "exp", 0);
    }
}
