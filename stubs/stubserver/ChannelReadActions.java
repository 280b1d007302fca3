// Stand-in for the app's back end (not available): a channel's page as its readers see it and its
// daily recommendations.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * A channel's outside page: its head (ChannelOutInfo), its public columns with the works each
 * shows on the home (see ChannelAndSerialActions), the works it took in, newest first, and following it:
 * followers are kept in "channel_follows" (channel_id, user_id), as the subscribed-channel and
 * put-forward lists read them.
 * Daily recommendations: a channel's editors (member_type 1, 2 or 4) pick up to the channel's
 * recommend_num (a channel field, operator content like its rec_begin_time, rec_end_time,
 * reward_type and reward_value) of the works in its columns each day; the picks live in
 * "channel_recommends" (channel_id, day "yyyy-MM-dd", user_id of the recommender, obj_id,
 * obj_type, desc) in the order picked; a day's submitted picks in "channel_rec_days" (channel_id,
 * day, user_id of the submitter, obj_ids), newest first. Error codes: error_2002 no such channel,
 * error_306 not logged in, error_2007 not an editor of the channel, error_2014 no such work in the
 * channel, error_2019 the day's picks are full, error_2020 too few picks to submit, error_1801 a
 * pick was submitted on an earlier day (is_confirm 1 submits it again), error_1802 the day's picks
 * were already submitted.
 */
final class ChannelReadActions {
    private ChannelReadActions() {
    }

    static void register(StubServer s) {
        s.on("Channel/get_out_channel_info", c -> {
            c.need("channel_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            List<Map<String, Object>> follows = Call.where(c.store.list("channel_follows"), "channel_id", ch.get("channel_id"));
            return map("channel_id", ch.get("channel_id"), "title", ch.get("title"), "desc", ch.get("desc"),
                    "title_image", ch.get("title_image"), "background_image", ch.getOrDefault("background_image", ""),
                    "allow_pos", ch.getOrDefault("allow_pos", 0), "allow_apply", ch.getOrDefault("allow_join", 0),
                    "manu_desc", ch.getOrDefault("manu_desc", ""), "is_official", 0, "tag", 0,
                    "member_num", Call.where(c.store.list("channel_members"), "channel_id", ch.get("channel_id")).size(),
                    "follow_num", follows.size(), "has_follow", Call.where(follows, "user_id", c.userId()).isEmpty() ? 0 : 1);
        });
        // the channel's public columns with the works each shows on the home
        s.on("Channel/get_out_column_show_list", c -> {
            c.need("channel_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> col : Call.where(Call.where(c.store.list("channel_columns"), "channel_id",
                    ChannelActions.channel(c, c.p("channel_id")).get("channel_id")), "is_public", 1)) {
                out.add(ChannelAndSerialActions.column(c, col, true));
            }
            return map("column_num", out.size(), "column_list", out);
        });
        // the works of one public column, a page after last_id, with their count
        s.on("Channel/get_out_column_content_list", c -> {
            c.need("column_id");
            Map<String, Object> col = ChannelAndSerialActions.column(c, c.p("column_id"));
            if (Call.num(col.get("is_public")) != 1) throw new Call.Fail("error_2003", "no such column");
            List<Map<String, Object>> works = Call.where(c.store.list("channel_contents"), "column_id", col.get("column_id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> w : c.page(works)) {
                out.add(map("obj_id", String.valueOf(w.get("obj_id")), "obj_type", w.get("obj_type"), "obj_name", w.get("obj_name"),
                        "obj_img", w.get("obj_img"), "obj_author", w.getOrDefault("obj_author", ""),
                        "obj_time", String.valueOf(w.getOrDefault("obj_time", "")), "obj_read_num", String.valueOf(Call.num(w.get("obj_read_num")))));
            }
            return map("list", out, "counts", works.size());
        });
        // the works in the channel's public columns, newest first, a page after last_id
        s.on("Channel/get_new_content_list", c -> {
            c.need("channel_id");
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> col : Call.where(Call.where(c.store.list("channel_columns"), "channel_id",
                    ChannelActions.channel(c, c.p("channel_id")).get("channel_id")), "is_public", 1)) {
                for (Map<String, Object> w : Call.where(c.store.list("channel_contents"), "column_id", col.get("column_id"))) {
                    all.add(map("obj_format_id", col.get("column_id") + "_" + w.get("obj_id"), "obj_id", String.valueOf(w.get("obj_id")),
                            "obj_type", w.get("obj_type"), "obj_name", w.get("obj_name"), "obj_img", w.get("obj_img"),
                            "obj_author", w.getOrDefault("obj_author", ""), "obj_time", String.valueOf(w.getOrDefault("obj_time", "")),
                            "obj_read_num", 0, "obj_url", ""));
                }
            }
            all.sort((a, b) -> String.valueOf(b.get("obj_time")).compareTo(String.valueOf(a.get("obj_time"))));
            return map("list", c.page(all));
        });
        s.on("Channel/follow_channel", c -> {
            c.need("channel_id");
            Map<String, Object> u = c.needUser();
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            if (Call.where(Call.where(c.store.list("channel_follows"), "channel_id", ch.get("channel_id")), "user_id", u.get("user_id")).isEmpty()) {
                c.store.list("channel_follows").add(0, map("channel_id", ch.get("channel_id"), "user_id", u.get("user_id")));
            }
            return map();
        });
        registerRecommends(s);
        s.on("Channel/unfollow_channel", c -> {
            c.need("channel_id");
            Map<String, Object> u = c.needUser();
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            c.store.list("channel_follows").removeAll(Call.where(Call.where(c.store.list("channel_follows"), "channel_id", ch.get("channel_id")),
                    "user_id", u.get("user_id")));
            return map();
        });
    }

    private static void registerRecommends(StubServer s) {
        // the works of the channel's columns, as picks for the day
        s.on("Channel/get_channel_content_list", c -> {
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> w : contents(c, ch)) all.add(work(c, w, "", ""));
            return map("list", c.page(all));
        });
        // the day's picks with the channel's settings; status 1 once submitted
        s.on("Channel/get_today_recommend_list", c -> {
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : today(c, ch)) {
                List<Map<String, Object>> w = Call.where(contents(c, ch), "obj_id", r.get("obj_id"));
                if (!w.isEmpty()) out.add(work(c, w.get(0), r.get("desc"), r.get("user_id")));
            }
            Map<String, Object> done = submitted(c, ch);
            Map<String, Object> by = done == null ? null : c.store.users.get(String.valueOf(done.get("user_id")));
            return map("recommend_num", ch.getOrDefault("recommend_num", 0), "begin_time", ch.getOrDefault("rec_begin_time", ""),
                    "end_time", ch.getOrDefault("rec_end_time", ""), "reward_type", ch.getOrDefault("reward_type", 0),
                    "reward_value", ch.getOrDefault("reward_value", 0), "status", done == null ? 0 : 1,
                    "recommender", by == null ? "" : by.get("nickname"), "list", out);
        });
        // an editor picks a work for the day (or rewrites the words of a pick)
        s.on("Channel/recommend_content", c -> {
            c.need("channel_id", "content_id");
            Map<String, Object> ch = editor(c);
            if (submitted(c, ch) != null) throw new Call.Fail("error_1802", "the day's picks were already submitted");
            if (Call.where(contents(c, ch), "obj_id", c.p("content_id")).isEmpty()) throw new Call.Fail("error_2014", "no such work in the channel");
            List<Map<String, Object>> mine = Call.where(today(c, ch), "obj_id", c.p("content_id"));
            if (!mine.isEmpty()) {
                mine.get(0).put("desc", c.p("desc"));
                return map();
            }
            if (today(c, ch).size() >= Integer.parseInt(String.valueOf(ch.getOrDefault("recommend_num", 0)))) {
                throw new Call.Fail("error_2019", "the day's picks are full");
            }
            c.store.list("channel_recommends").add(map("channel_id", ch.get("channel_id"), "day", day(), "user_id", c.userId(),
                    "obj_id", c.p("content_id"), "obj_type", c.num("type", 1), "desc", c.p("desc")));
            return map();
        });
        s.on("Channel/unrecommend_content", c -> {
            c.need("channel_id", "content_id");
            Map<String, Object> ch = editor(c);
            if (submitted(c, ch) != null) throw new Call.Fail("error_1802", "the day's picks were already submitted");
            c.store.list("channel_recommends").removeAll(Call.where(today(c, ch), "obj_id", c.p("content_id")));
            return map();
        });
        // the channel's submitted days, newest first, each with its picks
        s.on("Channel/get_history_recommend_list", c -> {
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> d : c.page(Call.where(c.store.list("channel_rec_days"), "channel_id", ch.get("channel_id")))) {
                List<Map<String, Object>> works = new ArrayList<>();
                for (Object id : (List<?>) d.get("obj_ids")) {
                    List<Map<String, Object>> w = Call.where(contents(c, ch), "obj_id", id);
                    List<Map<String, Object>> r = Call.where(Call.where(Call.where(c.store.list("channel_recommends"), "channel_id", ch.get("channel_id")),
                            "day", d.get("day")), "obj_id", id);
                    if (!w.isEmpty()) works.add(work(c, w.get(0), r.isEmpty() ? "" : r.get(0).get("desc"), d.get("user_id")));
                }
                out.add(map("date", d.get("day"), "content_list", works));
            }
            return map("list", out);
        });
        // the day's picks are submitted as the channel's recommendation
        s.on("Channel/submit_recommend_contents", c -> {
            c.need("channel_id");
            Map<String, Object> ch = editor(c);
            if (submitted(c, ch) != null) throw new Call.Fail("error_1802", "the day's picks were already submitted");
            List<Map<String, Object>> picks = today(c, ch);
            if (picks.size() < Integer.parseInt(String.valueOf(ch.getOrDefault("recommend_num", 0)))) {
                throw new Call.Fail("error_2020", "too few picks");
            }
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> r : picks) ids.add(String.valueOf(r.get("obj_id")));
            if (c.num("is_confirm", 0) != 1) {
                for (Map<String, Object> d : Call.where(c.store.list("channel_rec_days"), "channel_id", ch.get("channel_id"))) {
                    for (Object id : (List<?>) d.get("obj_ids")) {
                        if (ids.contains(id)) throw new Call.Fail("error_1801", "a pick was submitted before");
                    }
                }
            }
            c.store.list("channel_rec_days").add(0, map("channel_id", ch.get("channel_id"), "day", day(), "user_id", c.userId(), "obj_ids", ids));
            return map();
        });
    }

    /** The channel named by channel_id, for one of its editors. */
    private static Map<String, Object> editor(Call c) {
        Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
        Map<String, Object> m = ChannelAndSerialActions.member(c, ch.get("channel_id"), c.needUser().get("user_id"));
        String t = m == null ? "" : String.valueOf(m.get("member_type"));
        if (!"1".equals(t) && !"2".equals(t) && !"4".equals(t)) throw new Call.Fail("error_2007", "not an editor of the channel");
        return ch;
    }

    /** The works in the channel's columns, once each. */
    private static List<Map<String, Object>> contents(Call c, Map<String, Object> ch) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> col : Call.where(c.store.list("channel_columns"), "channel_id", ch.get("channel_id"))) {
            for (Map<String, Object> w : Call.where(c.store.list("channel_contents"), "column_id", col.get("column_id"))) {
                if (Call.where(out, "obj_id", w.get("obj_id")).isEmpty()) out.add(w);
            }
        }
        return out;
    }

    private static Map<String, Object> work(Call c, Map<String, Object> w, Object desc, Object recommender) {
        return map("obj_id", String.valueOf(w.get("obj_id")), "obj_type", w.get("obj_type"), "obj_name", w.get("obj_name"),
                "obj_img", w.get("obj_img"), "obj_author", w.getOrDefault("obj_author", ""),
                "obj_author_id", String.valueOf(w.getOrDefault("obj_author_id", "")), "obj_desc", desc,
                "obj_recommender", String.valueOf(recommender), "obj_status", 0);
    }

    private static List<Map<String, Object>> today(Call c, Map<String, Object> ch) {
        return Call.where(Call.where(c.store.list("channel_recommends"), "channel_id", ch.get("channel_id")), "day", day());
    }

    private static Map<String, Object> submitted(Call c, Map<String, Object> ch) {
        List<Map<String, Object>> found = Call.where(Call.where(c.store.list("channel_rec_days"), "channel_id", ch.get("channel_id")), "day", day());
        return found.isEmpty() ? null : found.get(0);
    }

    private static String day() {
        return Call.today();
    }
}
