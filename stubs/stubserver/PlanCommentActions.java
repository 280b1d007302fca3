// Stand-in for the app's back end (not available): a plan's board and comments.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * A plan is a "club_works" row (MiscActions); its board is kept on the row (topic_title,
 * topic_content, topic_nickname, topic_mtime). Its comments are "work_comments" (comment_id,
 * work_id, user_id, nickname, avatar, message, img_list, reply_to, reply_to_user, like_num,
 * create_time), newest first; likes are "work_comment_likes" (comment_id, user_id).
 */
public final class PlanCommentActions {
    private PlanCommentActions() {
    }

    public static void register(StubServer s) {
        s.on("Work/get_work_topic_info", c -> {
            Map<String, Object> work = work(c);
            return map("title", str(work.get("topic_title")), "content", str(work.get("topic_content")),
                    "nickname", str(work.get("topic_nickname")), "mtime", str(work.get("topic_mtime")));
        });
        s.on("Work/edit_work_topic", c -> {
            Map<String, Object> u = c.needUser();
            Map<String, Object> work = work(c);
            work.put("topic_title", c.p("title"));
            work.put("topic_content", c.p("content"));
            work.put("topic_nickname", u.get("nickname"));
            work.put("topic_mtime", Call.now());
            return map("work_id", work.get("work_id"));
        });
        s.on("Work/get_new_comment_list", c -> comments(c, false));
        s.on("Work/get_hot_comment_list", c -> comments(c, true));
        s.on("Work/add_work_comment", c -> {
            c.need("message");
            Map<String, Object> u = c.needUser();
            Map<String, Object> work = work(c);
            String replyToUser = "";
            if (!c.p("reply_to").isEmpty()) {
                List<Map<String, Object>> to = Call.where(c.store.list("work_comments"), "comment_id", c.p("reply_to"));
                if (to.isEmpty()) throw new Call.Fail("error_888", "no such comment: " + c.p("reply_to"));
                replyToUser = str(to.get(0).get("nickname"));
            }
            Object imgs = c.p("img_list").isEmpty() ? new ArrayList<>() : Json.parse(c.p("img_list"));
            String id = c.store.newId();
            String time = Call.now();
            c.store.list("work_comments").add(0, map("comment_id", id, "work_id", work.get("work_id"), "user_id", u.get("user_id"),
                    "nickname", u.get("nickname"), "avatar", u.get("avatar"), "message", c.p("message"), "img_list", imgs,
                    "reply_to", c.p("reply_to"), "reply_to_user", replyToUser, "like_num", 0, "create_time", time, "created", time));
            work.put("comment_num", Call.where(c.store.list("work_comments"), "work_id", work.get("work_id")).size());
            MiscActions.tellPlan(c, work, u, 6, "said: " + c.p("message"));
            return map("comment_id", id);
        });
        s.on("Work/like_work_comment", c -> {
            c.need("comment_id");
            String me = (String) c.needUser().get("user_id");
            List<Map<String, Object>> found = Call.where(c.store.list("work_comments"), "comment_id", c.p("comment_id"));
            if (found.isEmpty()) throw new Call.Fail("error_888", "no such comment: " + c.p("comment_id"));
            Map<String, Object> comment = found.get(0);
            List<Map<String, Object>> likes = c.store.list("work_comment_likes");
            if (Call.where(Call.where(likes, "comment_id", comment.get("comment_id")), "user_id", me).isEmpty()) {
                likes.add(map("comment_id", comment.get("comment_id"), "user_id", me));
                comment.put("like_num", Integer.parseInt(String.valueOf(comment.get("like_num"))) + 1);
            }
            return map("like_num", comment.get("like_num"));
        });
    }

    private static Map<String, Object> work(Call c) {
        c.need("work_id");
        List<Map<String, Object>> found = Call.where(c.store.list("club_works"), "work_id", c.p("work_id"));
        if (found.isEmpty()) throw new Call.Fail("error_888", "no such plan: " + c.p("work_id"));
        return found.get(0);
    }

    /** A plan's comments, newest first or most liked first, paged by last_id, with their total. */
    private static Map<String, Object> comments(Call c, boolean hot) {
        Map<String, Object> work = work(c);
        List<Map<String, Object>> all = new ArrayList<>(Call.where(c.store.list("work_comments"), "work_id", work.get("work_id")));
        if (hot) all.sort((a, b) -> Integer.compare(Integer.parseInt(String.valueOf(b.get("like_num"))), Integer.parseInt(String.valueOf(a.get("like_num")))));
        String me = c.userId();
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> m : c.page(all)) {
            Map<String, Object> row = new java.util.LinkedHashMap<>(m);
            row.put("has_like", me.isEmpty() || Call.where(Call.where(c.store.list("work_comment_likes"), "comment_id", m.get("comment_id")), "user_id", me).isEmpty() ? 0 : 1);
            page.add(row);
        }
        return map("total", all.size(), "list", page);
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
