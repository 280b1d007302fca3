// Stand-in for the app's back end (not available): a channel's review of the works put forward to
// it and its invitations to authors.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Works put forward to a channel are its "channel_manuscripts" (see ChannelAndSerialActions); its managers
 * (chief or deputy editor) review those waiting (status 1): accepting one (proc_type 1) takes it
 * into the chosen column ("channel_contents", not shown on the channel's home) and marks it 2,
 * refusing one (proc_type 2) marks it 3; either way the manuscript keeps the managers' comment,
 * the reviewer and the review time (reviewed). The author's reply to a review is its feedback.
 * Invitations live in "channel_invites" (log_id, channel_id, obj_id, obj_type, column_id, comment,
 * inviter, user_id: the work's author, status: 0 waiting, 1 agreed, 2 refused, time), newest
 * first; an author who agrees has the work taken into the invitation's column, as a manuscript
 * taken in. The phrases offered in the confirm dialog are operator content:
 * "channel_review_phrases" (kind: "req" for accepting and inviting, "rej" for refusing, text); the
 * invite screen's filters likewise: "channel_invite_categories" (category_id, category_name),
 * "channel_invite_tags" (tag_id, tag_name), "channel_invite_sorts" (sort_id, sort_name); the works
 * that may be invited are the serials (type 1) not already taken in, waiting or invited, newest
 * first, those of a tag when one is chosen. A work type matches the column type 1 for 1
 * (serials), 2 for 3 and 3 for 2, as the column chooser maps them.
 * The user's message lists (user_apply_list, user_invite_list) mark the invitations and reviewed
 * manuscripts they show "seen"; the works page's notice counts those not seen yet.
 * Error codes: error_1901 the work is not waiting (or is already invited or taken in), error_1902
 * no such serial, error_2003 no such column of the channel, error_2007 not a manager, error_2017
 * no such invitation of the user's, error_2018 no such manuscript of the user's.
 */
final class ChannelReviewActions {
    private ChannelReviewActions() {
    }

    static void register(StubServer s) {
        // the works waiting for review, with how many there are
        s.on("Manuscript/review_list", c -> {
            c.need("channel_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            ChannelAndSerialActions.needManager(c, ch);
            List<Map<String, Object>> waiting = Call.where(Call.where(c.store.list("channel_manuscripts"), "channel_id", ch.get("channel_id")), "status", 1);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : waiting) out.add(work(c, m, 0));
            return map("todo_num", waiting.size(), "invite_new", 0, "list", out);
        });
        // where one work stands in the review, with the waiting works before and after it
        s.on("Manuscript/review_skip", c -> {
            c.need("channel_id", "obj_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            int type = c.num("obj_type", 1);
            List<Map<String, Object>> line = new ArrayList<>();
            Map<String, Object> m = null;
            for (Map<String, Object> one : Call.where(Call.where(c.store.list("channel_manuscripts"), "channel_id", ch.get("channel_id")),
                    "obj_type", String.valueOf(type))) {
                boolean it = c.p("obj_id").equals(String.valueOf(one.get("obj_id")));
                if (it) m = one;
                if (it || "1".equals(String.valueOf(one.get("status")))) line.add(one);
            }
            boolean manager = isManager(c, ch);
            if (m == null) {
                return map("opt_status", 0, "has_review", 0, "obj_status", 0, "fail_msg", "the work is not put forward to the channel");
            }
            int at = line.indexOf(m);
            int status = Integer.parseInt(String.valueOf(m.get("status")));
            return map("opt_status", manager ? 1 : 0, "has_review", status == 1 ? 0 : 1, "obj_status", status == 1 ? 0 : status - 1,
                    "fail_msg", manager ? "" : "not a manager of the channel",
                    "pre_id", at > 0 ? String.valueOf(line.get(at - 1).get("obj_id")) : "",
                    "next_id", at < line.size() - 1 ? String.valueOf(line.get(at + 1).get("obj_id")) : "");
        });
        s.on("Manuscript/review_panel", ChannelReviewActions::panel);
        s.on("Manuscript/invite_panel", ChannelReviewActions::panel);
        // a manager accepts (into a column) or refuses a waiting work
        s.on("Manuscript/review_proc", c -> {
            c.need("channel_id", "obj_id", "proc_type");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            ChannelAndSerialActions.needManager(c, ch);
            int type = c.num("apply_type", 1), proc = c.num("proc_type", 0);
            if (proc != 1 && proc != 2) throw new Call.Fail("error_888", "bad proc_type");
            List<Map<String, Object>> found = Call.where(ChannelAndSerialActions.manuscripts(c, ch.get("channel_id"), c.p("obj_id"), type), "status", 1);
            if (found.isEmpty()) throw new Call.Fail("error_1901", "the work is not waiting for review");
            Map<String, Object> m = found.get(0);
            if (proc == 1) takeIn(c, ch, columnOf(c, ch), m.get("obj_id"), type, String.valueOf(m.get("user_id")));
            m.put("status", proc == 1 ? 2 : 3);
            m.put("comment", c.p("comment"));
            m.put("reviewer", c.userId());
            m.put("reviewed", Call.nowToMinute());
            return map();
        });
        // the works the channel has reviewed, last reviewed first
        s.on("Manuscript/review_record", c -> {
            c.need("channel_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            ChannelAndSerialActions.needManager(c, ch);
            List<Map<String, Object>> done = new ArrayList<>();
            for (Map<String, Object> m : Call.where(c.store.list("channel_manuscripts"), "channel_id", ch.get("channel_id"))) {
                if (m.get("reviewed") != null) done.add(m);
            }
            done.sort((a, b) -> String.valueOf(b.get("reviewed")).compareTo(String.valueOf(a.get("reviewed"))));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : c.page(done)) {
                Map<String, Object> one = work(c, m, "2".equals(String.valueOf(m.get("status"))) ? 1 : 2);
                one.put("obj_time", m.get("reviewed"));
                one.put("review_name", nickname(c, m.get("reviewer")));
                one.put("comment", m.getOrDefault("comment", ""));
                one.put("feedback", m.getOrDefault("feedback", ""));
                out.add(one);
            }
            return map("list", out);
        });
        // the user's works put forward to channels (obj_type 0: all but dramas), with how each went
        s.on("Manuscript/user_apply_list", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> m : Call.where(c.store.list("channel_manuscripts"), "user_id", u.get("user_id"))) {
                if (ofType(c, m)) mine.add(m);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : c.page(mine)) {
                int st = Integer.parseInt(String.valueOf(m.get("status"))) - 1;
                if (st > 0) m.put("seen", 1);
                // status: 1 once the author replied to the review
                out.add(map("info", work(c, m, st), "channel_info", channelInfo(c, m.get("channel_id")),
                        "status", String.valueOf(m.getOrDefault("feedback", "")).isEmpty() ? 0 : 1,
                        "log_id", m.get("log_id"), "obj_status", st, "feedback", m.getOrDefault("feedback", ""),
                        "comment", m.getOrDefault("comment", "")));
            }
            return map("list", out);
        });
        // the works page's notice: message_unread_num, the invitations to the user's works and the reviews
        // of the works the user put forward (all but dramas) that the user's message lists have not shown
        // yet; the works tasks' reward box (gain_status 1 with the operator's unclaimed "works_rewards" to claim, else 0)
        s.on("Creation/get_creation_notice", ChannelReviewActions::creationNotice);
        // the same count as the badge of the comics page's contribute and invite entry
        s.on("Manuscript/manuscript_tips", c -> map("num", unreadManuscriptNotices(c)));
        // the author's reply to the review of a work
        s.on("Manuscript/user_apply_feedback", c -> {
            c.need("apply_id", "content");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> found = Call.where(Call.where(c.store.list("channel_manuscripts"), "log_id", c.p("apply_id")), "user_id", u.get("user_id"));
            if (found.isEmpty()) throw new Call.Fail("error_2018", "no such manuscript of the user's");
            found.get(0).put("feedback", c.p("content"));
            return map();
        });
        // the invite screen's filters
        s.on("Manuscript/invite_manu", c -> map("category", c.store.list("channel_invite_categories"),
                "tag_list", c.store.list("channel_invite_tags"), "sort_list", c.store.list("channel_invite_sorts")));
        // the works a manager may invite into the channel
        s.on("Manuscript/invite_list", c -> {
            c.need("channel_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            ChannelAndSerialActions.needManager(c, ch);
            List<Map<String, Object>> out = new ArrayList<>();
            String category = c.p("obj_type").isEmpty() ? "0" : c.p("obj_type");
            if ("0".equals(category) || "1".equals(category)) {
                for (Map<String, Object> g : invitable(c, ch, c.p("tag"))) out.add(serial(c, g, 0));
            }
            return map("invite_new", 0, "apply_new", "0", "list", c.page(out));
        });
        // where one work stands with the channel's invitations, with the invitable works around it
        s.on("Manuscript/invite_skip", c -> {
            c.need("channel_id", "obj_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            int type = c.num("obj_type", 1);
            Map<String, Object> inv = invite(c, ch.get("channel_id"), c.p("obj_id"), type);
            boolean manager = isManager(c, ch);
            List<Map<String, Object>> line = invitable(c, ch, "");
            int at = -1;
            for (int i = 0; i < line.size(); i++) {
                if (c.p("obj_id").equals(String.valueOf(line.get(i).get("group_id")))) at = i;
            }
            return map("opt_status", manager ? 1 : 0, "has_invite", inv == null ? 0 : 1,
                    "obj_status", inv == null ? 0 : inv.get("status"), "fail_msg", manager ? "" : "not a manager of the channel",
                    "pre_id", at > 0 ? String.valueOf(line.get(at - 1).get("group_id")) : "",
                    "next_id", at >= 0 && at < line.size() - 1 ? String.valueOf(line.get(at + 1).get("group_id")) : "");
        });
        // a manager invites a work's author to let the work into a column of the channel
        s.on("Manuscript/invite_proc", c -> {
            c.need("channel_id", "obj_id", "column_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            ChannelAndSerialActions.needManager(c, ch);
            int type = c.num("apply_type", 1);
            if (type != 1) throw new Call.Fail("error_888", "bad apply_type");
            Map<String, Object> g = CreationActions.group(c, c.p("obj_id"));
            Map<String, Object> col = columnOf(c, ch);
            Map<String, Object> inv = invite(c, ch.get("channel_id"), c.p("obj_id"), type);
            int was = ChannelAndSerialActions.manuscripts(c, ch.get("channel_id"), c.p("obj_id"), type).isEmpty() ? 0
                    : Integer.parseInt(String.valueOf(ChannelAndSerialActions.manuscripts(c, ch.get("channel_id"), c.p("obj_id"), type).get(0).get("status")));
            if ((inv != null && !"2".equals(String.valueOf(inv.get("status")))) || was == 1 || was == 2) {
                throw new Call.Fail("error_1901", "the work is already invited, waiting or taken in");
            }
            if (inv != null) c.store.list("channel_invites").remove(inv);
            c.store.list("channel_invites").add(0, map("log_id", c.store.newId(), "channel_id", ch.get("channel_id"), "obj_id", c.p("obj_id"),
                    "obj_type", type, "column_id", col.get("column_id"), "comment", c.p("comment"), "inviter", c.userId(),
                    "user_id", String.valueOf(g.getOrDefault("author_id", g.get("user_id"))), "status", 0, "time", Call.nowToMinute()));
            return map();
        });
        // the channel's invitations, newest first
        s.on("Manuscript/invite_record", c -> {
            c.need("channel_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            ChannelAndSerialActions.needManager(c, ch);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> inv : c.page(Call.where(c.store.list("channel_invites"), "channel_id", ch.get("channel_id")))) {
                Map<String, Object> one = work(c, inv, (int) inv.get("status"));
                one.put("obj_time", inv.get("time"));
                one.put("invite_name", nickname(c, inv.get("inviter")));
                out.add(one);
            }
            return map("list", out);
        });
        // the invitations to the user's works (obj_type 0: all but dramas)
        s.on("Manuscript/user_invite_list", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> inv : Call.where(c.store.list("channel_invites"), "user_id", u.get("user_id"))) {
                if (ofType(c, inv)) mine.add(inv);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> inv : c.page(mine)) {
                inv.put("seen", 1);
                out.add(map("info", work(c, inv, (int) inv.get("status")), "channel_info", channelInfo(c, inv.get("channel_id")),
                        "status", inv.get("status"), "log_id", inv.get("log_id"), "obj_status", inv.get("status"), "feedback", "",
                        "comment", inv.get("comment")));
            }
            return map("list", out);
        });
        // the author agrees to (proc_type 1) or refuses (2) an invitation
        s.on("Manuscript/user_invite_feedback", c -> {
            c.need("invite_id", "proc_type");
            Map<String, Object> u = c.needUser();
            int proc = c.num("proc_type", 0);
            if (proc != 1 && proc != 2) throw new Call.Fail("error_888", "bad proc_type");
            List<Map<String, Object>> found = Call.where(Call.where(Call.where(c.store.list("channel_invites"), "log_id", c.p("invite_id")),
                    "user_id", u.get("user_id")), "status", 0);
            if (found.isEmpty()) throw new Call.Fail("error_2017", "no such invitation of the user's");
            Map<String, Object> inv = found.get(0);
            if (proc == 1) {
                Map<String, Object> ch = ChannelActions.channel(c, String.valueOf(inv.get("channel_id")));
                int type = (int) inv.get("obj_type");
                List<Map<String, Object>> col = Call.where(Call.where(c.store.list("channel_columns"), "column_id", inv.get("column_id")),
                        "channel_id", ch.get("channel_id"));
                if (col.isEmpty()) throw new Call.Fail("error_2003", "no such column");
                takeIn(c, ch, col.get(0), inv.get("obj_id"), type, String.valueOf(u.get("user_id")));
                c.store.list("channel_manuscripts").removeAll(ChannelAndSerialActions.manuscripts(c, ch.get("channel_id"), String.valueOf(inv.get("obj_id")), type));
                c.store.list("channel_manuscripts").add(0, map("channel_id", ch.get("channel_id"), "title", ch.get("title"),
                        "title_image", ch.get("title_image"), "desc", ch.get("desc"), "channel_type", 1, "obj_id", inv.get("obj_id"),
                        "obj_type", String.valueOf(type), "user_id", u.get("user_id"), "status", 2, "log_id", c.store.newId(),
                        "time", Call.nowToMinute()));
            }
            inv.put("status", proc);
            return map();
        });
    }

    /** The columns a work of obj_type may go into, with the phrases for the confirm dialog. */
    private static Object panel(Call c) {
        c.need("channel_id");
        Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
        ChannelAndSerialActions.needManager(c, ch);
        int type = c.num("obj_type", 1);
        int columnType = type == 2 ? 3 : type == 3 ? 2 : type;
        List<Map<String, Object>> columns = new ArrayList<>();
        for (Map<String, Object> col : Call.where(Call.where(c.store.list("channel_columns"), "channel_id", ch.get("channel_id")), "type", columnType)) {
            columns.add(ChannelAndSerialActions.column(c, col, false));
        }
        List<String> req = new ArrayList<>(), rej = new ArrayList<>();
        for (Map<String, Object> p : c.store.list("channel_review_phrases")) {
            ("rej".equals(p.get("kind")) ? rej : req).add(String.valueOf(p.get("text")));
        }
        return map("column_list", columns, "req_lang", req, "rej_lang", rej);
    }

    /** Puts a work into a column of the channel, unless it is already there. */
    private static void takeIn(Call c, Map<String, Object> ch, Map<String, Object> col, Object objId, int type, String authorId) {
        if (!Call.where(Call.where(c.store.list("channel_contents"), "column_id", col.get("column_id")), "obj_id", objId).isEmpty()) return;
        Map<String, Object> w = work(c, map("obj_id", objId, "obj_type", type, "user_id", authorId), 1);
        c.store.list("channel_contents").add(0, map("column_id", col.get("column_id"), "obj_id", objId, "obj_type", type,
                "obj_name", w.get("obj_name"), "obj_img", w.get("obj_img"), "obj_author", w.get("obj_author"),
                "obj_author_id", authorId, "obj_time", Call.nowToMinute(), "show", 0));
    }

    /** The channel's column named by "column_id", else error_2003. */
    private static Map<String, Object> columnOf(Call c, Map<String, Object> ch) {
        c.need("column_id");
        List<Map<String, Object>> col = Call.where(Call.where(c.store.list("channel_columns"), "column_id", c.p("column_id")), "channel_id", ch.get("channel_id"));
        if (col.isEmpty()) throw new Call.Fail("error_2003", "no such column");
        return col.get(0);
    }

    /** The serials a channel may still invite: not taken in, waiting or invited (a refused invitation may be sent again). */
    private static List<Map<String, Object>> invitable(Call c, Map<String, Object> ch, String tag) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : c.store.list("comic_groups")) {
            String id = String.valueOf(g.get("group_id"));
            List<Map<String, Object>> m = ChannelAndSerialActions.manuscripts(c, ch.get("channel_id"), id, 1);
            Map<String, Object> inv = invite(c, ch.get("channel_id"), id, 1);
            if (!m.isEmpty() && !"3".equals(String.valueOf(m.get(0).get("status")))) continue;
            if (inv != null && !"2".equals(String.valueOf(inv.get("status")))) continue;
            if (!tag.isEmpty() && !(("," + g.get("tags") + ",").contains("," + tag + ","))) continue;
            out.add(g);
        }
        return out;
    }

    private static Map<String, Object> invite(Call c, Object channelId, String objId, int type) {
        List<Map<String, Object>> found = Call.where(Call.where(Call.where(c.store.list("channel_invites"), "channel_id", channelId),
                "obj_id", objId), "obj_type", type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Whether a manuscript's or invitation's work is of the asked obj_type (0: all but dramas). */
    private static boolean ofType(Call c, Map<String, Object> item) {
        String t = String.valueOf(item.get("obj_type"));
        return c.num("obj_type", 0) == 0 ? !"2".equals(t) : String.valueOf(c.num("obj_type", 0)).equals(t);
    }

    /** A work as the lists show it (ChannelWorks), from a manuscript, invitation or content row. */
    private static Map<String, Object> work(Call c, Map<String, Object> item, int status) {
        int type = Integer.parseInt(String.valueOf(item.get("obj_type")));
        List<Map<String, Object>> g = type == 1 ? Call.where(c.store.list("comic_groups"), "group_id", item.get("obj_id")) : new ArrayList<>();
        if (!g.isEmpty()) return serial(c, g.get(0), status);
        Object author = item.get("user_id");
        return map("obj_id", String.valueOf(item.get("obj_id")), "obj_type", type, "obj_name", item.getOrDefault("obj_name", ""),
                "obj_img", item.getOrDefault("obj_img", ""), "obj_author", nickname(c, author), "obj_author_id", String.valueOf(author),
                "obj_time", item.getOrDefault("time", ""), "obj_status", status);
    }

    private static Map<String, Object> serial(Call c, Map<String, Object> g, int status) {
        Object author = g.getOrDefault("author_id", g.get("user_id"));
        return map("obj_id", String.valueOf(g.get("group_id")), "obj_type", 1, "obj_name", g.getOrDefault("title", g.getOrDefault("name", "")),
                "obj_img", g.getOrDefault("cover", g.getOrDefault("title_image", "")), "obj_author", nickname(c, author),
                "obj_author_id", String.valueOf(author), "obj_time", g.getOrDefault("created", ""), "obj_status", status);
    }

    private static Map<String, Object> channelInfo(Call c, Object channelId) {
        Map<String, Object> ch = ChannelActions.channel(c, String.valueOf(channelId));
        return map("channel_id", ch.get("channel_id"), "title", ch.get("title"), "title_image", ch.get("title_image"), "desc", ch.get("desc"));
    }

    private static boolean isManager(Call c, Map<String, Object> ch) {
        Map<String, Object> m = c.user() == null ? null : ChannelAndSerialActions.member(c, ch.get("channel_id"), c.userId());
        return m != null && ("1".equals(String.valueOf(m.get("member_type"))) || "4".equals(String.valueOf(m.get("member_type"))));
    }

    private static String nickname(Call c, Object userId) {
        Map<String, Object> u = c.store.users.get(String.valueOf(userId));
        return u == null ? "" : String.valueOf(u.get("nickname"));
    }

    /** The works page's notice: the unread count and the reward box, gain_status 1 with the sum of the user's unclaimed "works_rewards". */
    static Map<String, Object> creationNotice(Call c) {
        Map<String, Object> u = c.needUser();
        int coins = 0, gems = 0, count = 0;
        for (Map<String, Object> r : Call.where(c.store.list("works_rewards"), "user_id", u.get("user_id"))) {
            if (Call.num(r.get("gained")) == 1) continue;
            coins += Call.num(r.get("coins"));
            gems += Call.num(r.get("gems"));
            count++;
        }
        return map("message_unread_num", unreadManuscriptNotices(c), "gain_status", count > 0 ? 1 : 0,
                "reward", map("coins", coins, "gems", gems), "total_reward_num", count);
    }

    /** The invitations to the session user's works and the reviews of the works they put forward (all but dramas) not shown to them yet. */
    private static int unreadManuscriptNotices(Call c) {
        Map<String, Object> u = c.needUser();
        int unread = 0;
        for (Map<String, Object> inv : Call.where(c.store.list("channel_invites"), "user_id", u.get("user_id"))) {
            if (!"2".equals(String.valueOf(inv.get("obj_type"))) && inv.get("seen") == null) unread++;
        }
        for (Map<String, Object> m : Call.where(c.store.list("channel_manuscripts"), "user_id", u.get("user_id"))) {
            if (!"2".equals(String.valueOf(m.get("obj_type"))) && Call.num(m.get("status")) > 1 && m.get("seen") == null) unread++;
        }
        return unread;
    }
}
