// Stand-in for the app's back end (not available): serial grade tasks and a channel's rewarders, income, expenses and report.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * A serial's grade tasks live in "group_tasks" (group_id, list_name, task_list: the tasks, each
 * task_id, title, desc, reward_value, status: 1 its reward waits to be claimed, 2 claimed, else in
 * progress with progress_bar {current, total}); claiming one lights one more star of the serial's
 * level ("cur_star_num" of its "comic_groups" row).
 * A channel's rewarders, who besides its chief editor give its awards, are kept in "channel_rewarders"
 * (channel_id, user_id); its chief editor names them from its members. A channel's income and
 * expense records are kept by the back end's bookkeeping in "channel_bills" (channel_id, kind:
 * "income" or "expend", content, income: the amount, create_time), newest first. A channel's
 * report counts, to date, its followers, its reads ("read_num" of the channel), the works it took
 * in, the works its members recommended, and its income.
 * Error codes: error_888 missing parameter, error_306 not logged in, error_1902 no such serial (or
 * not the user's), error_3601 no such task or its reward can't be claimed, error_2002 no such
 * channel, error_2022 not a member of the channel, error_3602 not the channel's chief editor,
 * error_3603 a named rewarder is not a member of the channel, error_4402 no upgrade award of the serial's level to claim
 * (ChannelAndSerialActions' "grade_awards"), error_4403 no works reward to claim: the operator grants a user's works rewards in
 * "works_rewards" (user_id, coins, gems, gained: 1 once claimed), which the works page's box offers.
 */
final class GradeAndWealthActions {
    private GradeAndWealthActions() {
    }

    static void register(StubServer s) {
        // the author claims a finished task's reward: the task turns claimed and the serial gains a
        // star; answers the serial's level and its tasks as they now stand
        s.on("GroupTask/gain_comic_group_task_reward", c -> {
            c.need("group_id", "task_id");
            return gainTask(c, ChannelAndSerialActions.ownComicSerial(c));
        });
        // likewise for a drama serial and a movie serial of the author's
        s.on("GroupTask/gain_drama_group_task_reward", c -> {
            c.need("group_id", "task_id");
            return gainTask(c, ChannelAndSerialActions.ownDramaGroup(c));
        });
        s.on("GroupTask/gain_game_group_task_reward", c -> {
            c.need("group_id", "task_id");
            return gainTask(c, MovieActions.ownGroup(c, c.needUser().get("user_id")));
        });
        // the author claims a serial's upgrade box (obj_type 3 comic, 13 drama, 21 movie) once: its award goes to their purse
        s.on("GroupTask/gain_group_reward", c -> {
            c.need("obj_type", "obj_id");
            Map<String, Object> u = c.needUser();
            String list = "3".equals(c.p("obj_type")) ? "comic_groups" : "13".equals(c.p("obj_type")) ? "drama_groups" : "movie_groups";
            List<Map<String, Object>> found = Call.where(c.store.list(list), "group_id", c.p("obj_id"));
            if (found.isEmpty() || !String.valueOf(u.get("user_id")).equals(String.valueOf(found.get(0).getOrDefault("user_id", found.get(0).get("author_id"))))) {
                throw new Call.Fail("error_1902", "no such serial");
            }
            Map<String, Object> box = ChannelAndSerialActions.gradeBox(c, found.get(0));
            if (box == null) throw new Call.Fail("error_4402", "no upgrade award to claim");
            Map<String, Object> level = ChannelAndSerialActions.groupLevel(found.get(0));
            Map<?, ?> award = (Map<?, ?>) box.get("reward");
            c.store.list("grade_award_gains").add(map("group_id", found.get(0).get("group_id"), "phase", level.get("phase"), "level", level.get("level")));
            u.put("coins", Call.num(u.get("coins")) + Call.num(award.get("coins")));
            u.put("gems", Call.num(u.get("gems")) + Call.num(award.get("gems")));
            return map("asset", map("coins", u.get("coins"), "gems", u.get("gems")));
        });
        // the works page's reward box: the awards the operator granted the user ("works_rewards": user_id, coins, gems,
        // gained 1 once claimed) go to their purse once; answers the box as it now stands
        s.on("GroupTask/gain_user_reward", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> open = new ArrayList<>();
            for (Map<String, Object> r : Call.where(c.store.list("works_rewards"), "user_id", u.get("user_id"))) {
                if (Call.num(r.get("gained")) == 0) open.add(r);
            }
            if (open.isEmpty()) throw new Call.Fail("error_4403", "no works reward to claim");
            for (Map<String, Object> r : open) {
                r.put("gained", 1);
                u.put("coins", Call.num(u.get("coins")) + Call.num(r.get("coins")));
                u.put("gems", Call.num(u.get("gems")) + Call.num(r.get("gems")));
            }
            return ChannelReviewActions.creationNotice(c);
        });
    
        // a channel's members for its members, each marked is_rewarder 1 when it may give awards (the
        // chief editor always may)
        s.on("Channel/get_rewarder_list", c -> {
            c.need("channel_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            if (ChannelAndSerialActions.member(c, ch.get("channel_id"), c.needUser().get("user_id")) == null) {
                throw new Call.Fail("error_2022", "not a member of the channel");
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : c.page(Call.where(c.store.list("channel_members"), "channel_id", ch.get("channel_id")))) {
                Map<String, Object> u = c.store.users.get(String.valueOf(m.get("user_id")));
                out.add(map("user_id", m.get("user_id"), "nickname", u == null ? "" : u.get("nickname"), "avatar", u == null ? "" : u.get("avatar"),
                        "is_vip", 0, "identity_level", u == null ? 0 : u.getOrDefault("identity_level", 0),
                        "type", Call.num(m.get("member_type")),
                        "is_rewarder", ChannelAndSerialActions.rewarder(c, m) ? 1 : 0));
            }
            return map("list", out);
        });
        // the chief editor names the channel's rewarders (user_ids "5,9,12", the chief editor's own
        // id among them is skipped); those not named are rewarders no more
        s.on("Channel/add_rewarder", c -> {
            c.need("channel_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            Map<String, Object> me = ChannelAndSerialActions.member(c, ch.get("channel_id"), c.needUser().get("user_id"));
            if (me == null || !"1".equals(String.valueOf(me.get("member_type")))) {
                throw new Call.Fail("error_3602", "not the channel's chief editor");
            }
            List<Map<String, Object>> named = new ArrayList<>();
            for (String id : c.p("user_ids").split(",")) {
                if (id.trim().isEmpty() || id.trim().equals(c.userId())) continue;
                if (ChannelAndSerialActions.member(c, ch.get("channel_id"), id.trim()) == null) {
                    throw new Call.Fail("error_3603", "not a member of the channel");
                }
                named.add(map("channel_id", ch.get("channel_id"), "user_id", id.trim()));
            }
            c.store.list("channel_rewarders").removeAll(Call.where(c.store.list("channel_rewarders"), "channel_id", ch.get("channel_id")));
            c.store.list("channel_rewarders").addAll(named);
            return map();
        });
        // a member's contribution, for the channel's members: the works it reviewed, its invitations
        // the authors agreed to, its picks of days submitted, and the awards the back end's
        // bookkeeping credited it ("offer_gold_gems", "offer_coins" of its member row)
        s.on("Channel/get_member_contribute_info", c -> {
            c.need("channel_id", "user_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            if (ChannelAndSerialActions.member(c, ch.get("channel_id"), c.needUser().get("user_id")) == null) {
                throw new Call.Fail("error_2022", "not a member of the channel");
            }
            Map<String, Object> m = ChannelAndSerialActions.member(c, ch.get("channel_id"), c.p("user_id"));
            if (m == null) throw new Call.Fail("error_2022", "not a member of the channel");
            Map<String, Object> u = c.store.users.get(c.p("user_id"));
            int recommended = 0;
            for (Map<String, Object> r : Call.where(Call.where(c.store.list("channel_recommends"), "channel_id", ch.get("channel_id")), "user_id", c.p("user_id"))) {
                if (!Call.where(Call.where(c.store.list("channel_rec_days"), "channel_id", ch.get("channel_id")), "day", r.get("day")).isEmpty()) recommended++;
            }
            return map("user_id", c.p("user_id"), "nickname", u == null ? "" : u.get("nickname"), "avatar", u == null ? "" : u.get("avatar"),
                    "is_vip", 0, "identity_level", u == null ? 0 : u.getOrDefault("identity_level", 0),
                    "user_level", u == null ? 0 : SocialActions.level(u), "type", Call.num(m.get("member_type")),
                    "is_rewarder", ChannelAndSerialActions.rewarder(c, m) ? 1 : 0,
                    "total", map("audit_num", Call.where(Call.where(c.store.list("channel_manuscripts"), "channel_id", ch.get("channel_id")), "reviewer", c.p("user_id")).size(),
                            "suc_invite_num", Call.where(Call.where(Call.where(c.store.list("channel_invites"), "channel_id", ch.get("channel_id")),
                                    "inviter", c.p("user_id")), "status", 1).size(),
                            "suc_recommend_num", recommended,
                            "offer_gold_gems", Call.num(m.get("offer_gold_gems")), "offer_coins", Call.num(m.get("offer_coins"))));
        });
        // a channel's income and its expenses, newest first, for its members
        for (String kind : new String[]{"income", "expend"}) {
            s.on("Channel/get_channel_" + kind + "_list", c -> {
                c.need("channel_id");
                Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
                if (ChannelAndSerialActions.member(c, ch.get("channel_id"), c.needUser().get("user_id")) == null) {
                    throw new Call.Fail("error_2022", "not a member of the channel");
                }
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> b : c.page(Call.where(Call.where(c.store.list("channel_bills"), "channel_id", ch.get("channel_id")), "kind", kind))) {
                    out.add(map("content", b.get("content"), "recommender", b.getOrDefault("recommender", ""),
                            "create_time", b.get("create_time"), "income", String.valueOf(b.get("income"))));
                }
                return map("list", out);
            });
        }
    
        // the channel's report, for its members
        s.on("Channel/get_report_info", c -> {
            c.need("channel_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            if (ChannelAndSerialActions.member(c, ch.get("channel_id"), c.needUser().get("user_id")) == null) {
                throw new Call.Fail("error_2022", "not a member of the channel");
            }
            int income = 0;
            for (Map<String, Object> b : Call.where(Call.where(c.store.list("channel_bills"), "channel_id", ch.get("channel_id")), "kind", "income")) {
                income += Call.num(b.get("income"));
            }
            return map("date", Call.today(), "follow_num", Call.where(c.store.list("channel_follows"), "channel_id", ch.get("channel_id")).size(),
                    "read_num", Call.num(ch.get("read_num")),
                    "works_num", Call.where(Call.where(c.store.list("channel_manuscripts"), "channel_id", ch.get("channel_id")), "status", "2").size(),
                    "recommend_num", Call.where(c.store.list("channel_recommends"), "channel_id", ch.get("channel_id")).size(),
                    "income", String.valueOf(income));
        });
    }

    /** The author claims a finished task's reward of the serial g: the task turns claimed and the serial gains a star. */
    private static Object gainTask(Call c, Map<String, Object> g) {
        Map<String, Object> task = null;
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Map<String, Object> t : Call.where(c.store.list("group_tasks"), "group_id", g.get("group_id"))) {
            for (Object o : (List<?>) t.get("task_list")) {
                @SuppressWarnings("unchecked") Map<String, Object> one = (Map<String, Object>) o;
                if (c.p("task_id").equals(String.valueOf(one.get("task_id")))) task = one;
            }
            groups.add(map("list_name", t.get("list_name"), "task_list", t.get("task_list")));
        }
        if (task == null || Call.num(task.get("status")) != 1) {
            throw new Call.Fail("error_3601", "the task's reward can't be claimed");
        }
        task.put("status", 2);
        g.put("cur_star_num", Call.num(g.get("cur_star_num")) + 1);
        return map("group_level", ChannelAndSerialActions.groupLevel(g), "group_task", groups);
    }
}
