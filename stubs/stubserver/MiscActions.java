// Stand-in for the app's back end (not available): VIP, rewards, plans, regions and posts, matches, achievements, invites.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Call.map;

/**
 * VIP: the user's VIP runs until the profile's "vip_expiry" (seconds); privileges, prices and buy
 * records are the lists "vip_privileges", "vip_prices" and "vip_records" (records carry user_id).
 * Buying goes through the payment stand-ins, which answer unpaid, so nothing here extends a VIP.
 * Rewards: reward questions are the list "reward_questions" (status 1 open / 2 answer accepted) and
 * their answers "reward_answers" (is_accept), likes of answers "reward_answer_likes"; the
 * amounts on offer are "reward_moneys" (id, number, type 1 gems / 2 coins, duration); works to ask
 * about come from "works" (user_id, obj_id, obj_type: the WorksType code, obj_name, obj_img...).
 * Publishing takes the amount from the asker's gems or coins. The reward switch is the config
 * value "reward_question_open" (open unless it is 0).
 * Plans: a club (list "clubs" as ClubActions keeps it: club_id, level...; its leader is the
 * "club_members" row with member_type_id 1) keeps its plans in "club_works" (work_id, club_id,
 * name, title_image, tags...); its leader may add plans while the club has fewer than its
 * allow_work_num (when the club row sets none, its level). A member of the club posts a plan once (its status 0 becomes 1).
 * What is done to a plan tells its club ("work_notices": notice_id, club_id, user_id, title: the plan's name, content,
 * create_time, target_id: the plan, target_type: the plan's page it opens, 1 the plan, 2 its script, 3 its
 * characters, 4 its comics, 6 its discussion), newest first, listed as ComicClubPlanMsg reads them.
 * Regions: "regions" (region_id, type, title, title_image, desc, background_image), their members
 * "region_members" (region_id, user_id, type: 1 super admin, 2 admin, 3 intern, when set; a club's post bar is the
 * type 1 region with the club's id, its members the club's), banners
 * "region_banners" (region_id, banner_id, title, title_image, type...) and posts "region_posts" (post_id,
 * region_id, user_id, title, content, publish_time, like_num, is_selected...), newest first (or most liked
 * first, or the selected ones); a post's author comes from the users. Comments
 * on posts are "region_post_comments" (comment_id, post_id, user_id, message, like_num...), likes
 * "region_post_likes" (post_id, user_id); a post's shares count in its share_num.
 * Matches: "matches" (match_id, match_name, desc, banner, status 1 taking entries / 2 voting / 3 finished,
 * time_diff; the prize of a place and the number of places of each tier: gold_coin, gold_num, silver_coin,
 * silver_num, copper_coin, copper_num); a serial (list "comic_groups" as CreationActions keeps it: group_id, title, cover,
 * author_id) joins at most one match ("match_groups": match_id, group_id, vote); it qualifies when
 * its author asks and it has at least one chapter (a "comics" row with its group_id). While the match
 * votes, a user votes once for a work ("match_votes": match_id, group_id, user_id); its works rank by
 * votes, the first gold_num places in the gold tier (level 1), then silver (2), then copper (3); once it is
 * finished, the author of a placed work takes its prize into coins, once ("match_award_takes": match_id,
 * group_id, user_id, level).
 * Achievements: medal kinds "medal_types" (type, name, image), medals "medals" (medal_id, type,
 * level, name, image, exp, content, res_type 2 coins / else gems, res_value: the reward for sharing it) and the ones users
 * got, "user_medals" (user_id, medal_id, is_new 1 until the user opens that kind, got_reward 1 once its reward is taken:
 * UserExtend/gain_medal_reward gives it once; error_4504 a medal the user has not got, error_4505 reward taken).
 * Invites: who invited whom, "invites" (inviter_id, invitee_id); reward grades
 * "invite_award_grades" (grade, num invitees needed, gems, gold_gems), claimed ones
 * "invite_claims" (user_id, grade); the rules text "invite_rules" (describe, type).
 * Error codes: error_888 missing parameter, error_306 not logged in, error_1701 too few gems,
 * error_340 too few coins, error_2901 no such reward question or amount, error_2902 not a club
 * admin, error_2903 the club's plans are full, error_2904 the group does not qualify for a match,
 * error_2905 the match takes no entries, error_2906 an invite reward not reached or already claimed,
 * error_2907 only the asker accepts an answer, error_2908 the question has an accepted answer, error_4206 no such plan,
 * error_4207 not a member of the plan's club, error_4208 the plan is posted already, error_4608 only its author
 * edits an answer.
 */
public final class MiscActions {
    private MiscActions() {
    }

    public static void register(StubServer s) {
        // VIP home: privileges, the user's VIP state and prices; the buy records page
        s.on("UserExtend/get_vip_privilege", c -> map("list", c.store.list("vip_privileges")));
        s.on("UserExtend/get_vip_info", c -> {
            Map<String, Object> u = c.needUser();
            long expiry = vipExpiry(u), now = System.currentTimeMillis() / 1000;
            int days = expiry > now ? (int) ((expiry - now + 86399) / 86400) : 0;
            return map("info", map("remainder_days", days, "clocked", 0, "privilege_num", c.store.list("vip_privileges").size(),
                    "expiry_date", days > 0 ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(expiry * 1000)) : "",
                    "res_type", 0, "res_value", 0, "activity_desc", String.valueOf(c.store.config.getOrDefault("vip_activity_desc", ""))));
        });
        s.on("UserExtend/check_vip_user", c -> map("is_vip", vipExpiry(c.needUser()) > System.currentTimeMillis() / 1000 ? 1 : 0));
        s.on("UserExtend/get_vip_price", c -> map("list", c.store.list("vip_prices")));
        s.on("UserExtend/get_buy_vip_list", c -> map("list",
                c.page(Call.where(c.store.list("vip_records"), "user_id", c.needUser().get("user_id")))));
        registerRewards(s);
        registerPlans(s);
        registerRegions(s);
        registerPosts(s);
        registerMatches(s);
        registerAchievements(s);
        registerInvites(s);
    }

    private static void registerInvites(StubServer s) {
        // the user's invites: how many, the grades (0 not reached, 1 to claim, 2 claimed) and the gems claimed
        s.on("Task/my_invite_task_info_new", c -> {
            String me = (String) c.needUser().get("user_id");
            int count = Call.where(c.store.list("invites"), "inviter_id", me).size();
            List<Map<String, Object>> grades = new ArrayList<>();
            long gems = 0, goldGems = 0;
            for (Map<String, Object> g : c.store.list("invite_award_grades")) {
                boolean claimed = !Call.where(Call.where(c.store.list("invite_claims"), "user_id", me), "grade", g.get("grade")).isEmpty();
                Map<String, Object> one = new LinkedHashMap<>(g);
                one.put("gems", String.valueOf(num(g.get("gems"))));
                one.put("gold_gems", String.valueOf(num(g.get("gold_gems"))));
                one.put("status", claimed ? 2 : count >= num(g.get("num")) ? 1 : 0);
                grades.add(one);
                if (claimed) {
                    gems += num(g.get("gems"));
                    goldGems += num(g.get("gold_gems"));
                }
            }
            return map("info", map("invite_num", count, "invitee_num", count, "award_grade", grades, "normal_gems", gems,
                    "gold_gems", goldGems, "total_gems", gems, "total_gold_gems", goldGems,
                    "is_activity", num(c.store.config.getOrDefault("invite_is_activity", 0)),
                    "notice", String.valueOf(c.store.config.getOrDefault("invite_notice", "")), "rules", c.store.list("invite_rules")));
        });
        s.on("Task/my_invitee_list_new", c -> {
            String me = (String) c.needUser().get("user_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> i : c.page(Call.where(c.store.list("invites"), "inviter_id", me))) {
                Map<String, Object> u = c.store.users.get(String.valueOf(i.get("invitee_id")));
                out.add(map("user_id", String.valueOf(i.get("invitee_id")), "nick_name", u == null ? "" : u.get("nickname"),
                        "avatar", u == null ? "" : u.get("avatar"), "identity_level", 0));
            }
            return map("list", out);
        });
        s.on("Task/get_invite_award_new", c -> {
            c.need("grade");
            Map<String, Object> u = c.needUser();
            String me = (String) u.get("user_id");
            List<Map<String, Object>> found = Call.where(c.store.list("invite_award_grades"), "grade", c.p("grade"));
            if (found.isEmpty() || Call.where(c.store.list("invites"), "inviter_id", me).size() < num(found.get(0).get("num"))
                    || !Call.where(Call.where(c.store.list("invite_claims"), "user_id", me), "grade", c.p("grade")).isEmpty()) {
                throw new Call.Fail("error_2906", "this invite reward is not reached or already claimed");
            }
            c.store.list("invite_claims").add(map("user_id", me, "grade", found.get(0).get("grade")));
            u.put("gems", num(u.get("gems")) + num(found.get(0).get("gems")));
            u.put("gold_gems", num(u.get("gold_gems")) + num(found.get(0).get("gold_gems")));
            return map("gems", num(found.get(0).get("gems")), "gold_gems", num(found.get(0).get("gold_gems")));
        });
    }

    private static void registerAchievements(StubServer s) {
        // per medal kind: its medals with the user's, the experience they bring, the newest got and the unseen count
        s.on("UserExtend/get_my_medal_list", c -> {
            String me = (String) c.needUser().get("user_id");
            List<Map<String, Object>> mine = Call.where(c.store.list("user_medals"), "user_id", me);
            List<Map<String, Object>> kinds = new ArrayList<>();
            for (Map<String, Object> kind : c.store.list("medal_types")) {
                List<Map<String, Object>> medals = new ArrayList<>();
                int exp = 0, current = 0, fresh = 0;
                for (Map<String, Object> m : Call.where(c.store.list("medals"), "type", kind.get("type"))) {
                    List<Map<String, Object>> got = Call.where(mine, "medal_id", m.get("medal_id"));
                    Map<String, Object> one = new LinkedHashMap<>(m);
                    one.put("got_medal", got.isEmpty() ? 0 : 1);
                    one.put("got_reward", got.isEmpty() ? 0 : num(got.get(0).get("got_reward")));
                    one.put("user_id", me);
                    if (!got.isEmpty()) {
                        exp += (int) num(m.get("exp"));
                        current = medals.size();
                        if (num(got.get(0).get("is_new")) == 1) fresh++;
                    }
                    medals.add(one);
                }
                kinds.add(map("name", kind.get("name"), "type", kind.get("type"), "image", kind.get("image"), "cur_index", current,
                        "user_exp", exp, "medal_list", medals, "num_new", fresh));
            }
            return map("achievement_info", kinds);
        });
        // one medal as user_id holds it (the share card: the medal, the user, whether they got it and its reward)
        s.on("UserExtend/get_medal_info", c -> {
            c.need("user_id", "medal_id");
            Map<String, Object> u = c.store.users.get(c.p("user_id"));
            List<Map<String, Object>> found = Call.where(c.store.list("medals"), "medal_id", c.p("medal_id"));
            if (u == null || found.isEmpty()) throw new Call.Fail("error_888", "no such user or medal");
            List<Map<String, Object>> got = Call.where(Call.where(c.store.list("user_medals"), "user_id", u.get("user_id")), "medal_id", c.p("medal_id"));
            Map<String, Object> one = new LinkedHashMap<>(found.get(0));
            one.putAll(map("user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"), "is_vip",
                    vipExpiry(u) > System.currentTimeMillis() / 1000 ? 1 : 0, "identity_level", num(u.get("identity_level")),
                    "userLevel", SocialActions.level(u), "got_medal", got.isEmpty() ? 0 : 1, "got_reward", got.isEmpty() ? 0 : num(got.get(0).get("got_reward"))));
            return one;
        });
        // the reward for sharing a medal the user got, once: res_value coins (res_type 2) or gems
        s.on("UserExtend/gain_medal_reward", c -> {
            c.need("medal_id");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> got = Call.where(Call.where(c.store.list("user_medals"), "user_id", u.get("user_id")), "medal_id", c.p("medal_id"));
            if (got.isEmpty()) throw new Call.Fail("error_4504", "you have not got this medal");
            if (num(got.get(0).get("got_reward")) == 1) throw new Call.Fail("error_4505", "the reward was taken already");
            Map<String, Object> medal = Call.where(c.store.list("medals"), "medal_id", c.p("medal_id")).get(0);
            String key = num(medal.get("res_type")) == 2 ? "coins" : "gems";
            u.put(key, num(u.get(key)) + num(medal.get("res_value")));
            got.get(0).put("got_reward", 1);
            return map(key, u.get(key));
        });
        s.on("UserExtend/remove_medal_num_new", c -> {
            c.need("type");
            String me = (String) c.needUser().get("user_id");
            for (Map<String, Object> m : Call.where(c.store.list("medals"), "type", c.p("type"))) {
                for (Map<String, Object> got : Call.where(Call.where(c.store.list("user_medals"), "user_id", me), "medal_id", m.get("medal_id"))) {
                    got.put("is_new", 0);
                }
            }
            return null;
        });
    }

    private static void registerMatches(StubServer s) {
        s.on("Match/match_info", c -> {
            c.need("match_id");
            Map<String, Object> match = new LinkedHashMap<>(match(c, c.p("match_id")));
            List<Map<String, Object>> groups = matchGroups(c, match.get("match_id"));
            String me = c.userId();
            match.put("group_num", String.valueOf(groups.size()));
            List<Map<String, Object>> mine = Call.where(groups, "author_id", me);
            match.put("has_join", mine.isEmpty() ? 0 : 1);
            if (!mine.isEmpty()) match.put("group_id", mine.get(0).get("group_id"));
            return match;
        });
        s.on("Match/match_work", c -> {
            c.need("match_id");
            return map("group_list", c.page(matchGroups(c, match(c, c.p("match_id")).get("match_id"))));
        });
        // every match with its entry count, the serials that joined it (group_num)
        s.on("Match/match_more", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : c.page(c.store.list("matches"))) {
                Map<String, Object> o = new LinkedHashMap<>(m);
                o.put("group_num", Call.where(c.store.list("match_groups"), "match_id", m.get("match_id")).size());
                out.add(o);
            }
            return map("match_list", out);
        });
        // the user's comic groups that are in no match yet
        s.on("Comic/group_no_match_list", c -> {
            String me = (String) c.needUser().get("user_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : Call.where(c.store.list("comic_groups"), "author_id", me)) {
                if (Call.where(c.store.list("match_groups"), "group_id", g.get("group_id")).isEmpty()) out.add(group(g));
            }
            return map("group_list", c.page(out));
        });
        s.on("Match/check_group_qualified", c -> {
            c.need("group_id");
            qualifiedGroup(c, c.needUser());
            return null;
        });
        s.on("Match/group_join_match", c -> {
            c.need("match_id", "group_id");
            Map<String, Object> group = qualifiedGroup(c, c.needUser());
            Map<String, Object> match = match(c, c.p("match_id"));
            if (num(match.get("status")) != 1) throw new Call.Fail("error_2905", "the match takes no entries");
            c.store.list("match_groups").add(0, map("match_id", match.get("match_id"), "group_id", group.get("group_id")));
            return null;
        });
        s.on("Match/match_vote", c -> {
            c.need("group_id");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> entry = Call.where(c.store.list("match_groups"), "group_id", c.p("group_id"));
            if (entry.isEmpty()) throw new Call.Fail("error_2906", "this work is in no match");
            Map<String, Object> match = match(c, String.valueOf(entry.get(0).get("match_id")));
            if (num(match.get("status")) != 2) throw new Call.Fail("error_2907", "the match is not voting");
            List<Map<String, Object>> votes = c.store.list("match_votes");
            if (!Call.where(Call.where(votes, "group_id", c.p("group_id")), "user_id", u.get("user_id")).isEmpty()) {
                throw new Call.Fail("error_2908", "you have voted for this work");
            }
            votes.add(0, map("match_id", match.get("match_id"), "group_id", c.p("group_id"), "user_id", u.get("user_id")));
            entry.get(0).put("vote", num(entry.get(0).get("vote")) + 1);
            return map("vote", entry.get(0).get("vote"));
        });
        // the prize tiers, the placed works in rank order (status 1 for the session user's untaken prize of a finished match, 2 taken)
        s.on("Match/match_award", c -> {
            c.need("match_id");
            Map<String, Object> match = match(c, c.p("match_id"));
            Map<String, Object> info = new LinkedHashMap<>();
            for (String tier : TIERS) {
                info.put(tier + "_coin", String.valueOf(num(match.get(tier + "_coin"))));
                info.put(tier + "_num", String.valueOf(num(match.get(tier + "_num"))));
            }
            List<Map<String, Object>> groups = matchGroups(c, match.get("match_id"));
            List<Map<String, Object>> awards = new ArrayList<>();
            for (int k = 0, level; k < groups.size() && (level = level(match, k)) > 0; k++) {
                Map<String, Object> g = groups.get(k);
                boolean takeable = String.valueOf(g.get("author_id")).equals(c.userId()) && num(match.get("status")) == 3;
                awards.add(map("award_name", (k + 1) + ". " + g.get("group_name"), "level", String.valueOf(level),
                        "award_coin", String.valueOf(num(match.get(TIERS[level - 1] + "_coin"))),
                        "status", !takeable ? 0 : Call.where(c.store.list("match_award_takes"), "group_id", g.get("group_id")).isEmpty() ? 1 : 2));
            }
            return map("match_award_info", info, "user_award_list", awards);
        });
        // the session user takes the prizes of their works placed at a level of a finished match
        s.on("Match/match_award_receive", c -> {
            c.need("match_id", "level");
            Map<String, Object> u = c.needUser();
            Map<String, Object> match = match(c, c.p("match_id"));
            if (num(match.get("status")) != 3) throw new Call.Fail("error_2909", "the match has not finished");
            List<Map<String, Object>> groups = matchGroups(c, match.get("match_id"));
            List<Map<String, Object>> takes = c.store.list("match_award_takes");
            long coins = 0;
            for (int k = 0, level; k < groups.size() && (level = level(match, k)) > 0; k++) {
                Map<String, Object> g = groups.get(k);
                if (level != c.num("level", 0) || !String.valueOf(g.get("author_id")).equals(u.get("user_id"))
                        || !Call.where(takes, "group_id", g.get("group_id")).isEmpty()) continue;
                takes.add(0, map("match_id", match.get("match_id"), "group_id", g.get("group_id"), "user_id", u.get("user_id"), "level", level));
                coins += num(match.get(TIERS[level - 1] + "_coin"));
            }
            if (coins == 0) throw new Call.Fail("error_2910", "no prize to take at this level");
            u.put("coins", num(u.get("coins")) + coins);
            return map("coins", coins);
        });
    }

    private static final String[] TIERS = {"gold", "silver", "copper"};

    /** The level (1 gold, 2 silver, 3 copper) of the match's place k (0 first), 0 past its places. */
    private static int level(Map<String, Object> match, int k) {
        for (int l = 0; l < TIERS.length; l++) {
            k -= num(match.get(TIERS[l] + "_num"));
            if (k < 0) return l + 1;
        }
        return 0;
    }

    /** A serial's match as its page's head reads it (MatchState): its place by votes and the user's vote; null in no match. */
    static Map<String, Object> voteStatus(Call c, Object groupId) {
        for (Map<String, Object> mg : Call.where(c.store.list("match_groups"), "group_id", groupId)) {
            Map<String, Object> match = match(c, String.valueOf(mg.get("match_id")));
            List<Map<String, Object>> groups = matchGroups(c, match.get("match_id"));
            for (int k = 0; k < groups.size(); k++) {
                Map<String, Object> g = groups.get(k);
                if (!String.valueOf(g.get("group_id")).equals(String.valueOf(groupId))) continue;
                return map("match_id", num(match.get("match_id")), "match_status", num(match.get("status")), "author_id", g.get("author_id"),
                        "rank", k + 1, "group_num", groups.size(), "vote_num", g.get("vote"), "has_vote", g.get("has_vote"),
                        "time_diff", num(match.get("time_diff")), "match_name", match.get("match_name"));
            }
        }
        return null;
    }

    /** A serial as the match screens read it (MatchGroup, GroupList). */
    private static Map<String, Object> group(Map<String, Object> g) {
        return map("group_id", num(g.get("group_id")), "group_name", g.get("title"), "title_image", g.get("cover"),
                "summary", g.getOrDefault("summary", ""));
    }

    private static Map<String, Object> match(Call c, String id) {
        List<Map<String, Object>> found = Call.where(c.store.list("matches"), "match_id", id);
        if (found.isEmpty()) throw new Call.Fail("error_888", "no such match: " + id);
        return found.get(0);
    }

    /** The groups in a match, as GroupList reads them, most votes first. */
    private static List<Map<String, Object>> matchGroups(Call c, Object matchId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> mg : Call.where(c.store.list("match_groups"), "match_id", matchId)) {
            for (Map<String, Object> g : Call.where(c.store.list("comic_groups"), "group_id", mg.get("group_id"))) {
                Map<String, Object> one = group(g);
                Map<String, Object> author = c.store.users.get(String.valueOf(g.get("author_id")));
                one.put("author_id", num(g.get("author_id")));
                one.put("author_name", author == null ? "" : author.get("nickname"));
                one.put("vote", num(mg.get("vote")));
                one.put("has_vote", Call.where(Call.where(c.store.list("match_votes"), "group_id", mg.get("group_id")), "user_id", c.userId()).isEmpty() ? 0 : 1);
                out.add(one);
            }
        }
        out.sort((a, b) -> Long.compare(num(b.get("vote")), num(a.get("vote"))));
        return out;
    }

    /** The group named by group_id, when the user wrote it, it has a chapter and it is in no match. */
    private static Map<String, Object> qualifiedGroup(Call c, Map<String, Object> u) {
        List<Map<String, Object>> found = Call.where(c.store.list("comic_groups"), "group_id", c.p("group_id"));
        if (found.isEmpty() || !String.valueOf(u.get("user_id")).equals(String.valueOf(found.get(0).get("author_id")))) {
            throw new Call.Fail("error_2904", "this is not your group");
        }
        Map<String, Object> group = found.get(0);
        if (Call.where(c.store.list("comics"), "group_id", group.get("group_id")).isEmpty()) throw new Call.Fail("error_2904", "a group needs at least one chapter to join");
        if (!Call.where(c.store.list("match_groups"), "group_id", group.get("group_id")).isEmpty()) {
            throw new Call.Fail("error_2904", "this group is already in a match");
        }
        return group;
    }

    private static void registerRegions(StubServer s) {
        s.on("Region/get_region_info", c -> {
            c.need("region_id");
            Map<String, Object> region = region(c, c.p("region_id"));
            Map<String, Object> info = new LinkedHashMap<>(region);
            List<Map<String, Object>> members = regionMembers(c, region);
            List<Map<String, Object>> posts = Call.where(c.store.list("region_posts"), "region_id", region.get("region_id"));
            List<Map<String, Object>> tops = new ArrayList<>();
            for (Map<String, Object> p : posts) {
                if (num(p.get("is_top")) == 1) tops.add(map("post_id", p.get("post_id"), "title", p.get("title")));
            }
            String me = c.userId();
            info.put("member_num", String.valueOf(members.size()));
            info.put("fans_num", String.valueOf(members.size()));
            info.put("content_num", String.valueOf(posts.size()));
            info.put("has_follow", Call.where(members, "user_id", me).isEmpty() ? 0 : 1);
            info.put("member_list", members.subList(0, Math.min(5, members.size())));
            info.put("post_list", tops);
            return map("info", info);
        });
        s.on("Region/get_region_member_list", c -> {
            c.need("region_id");
            return map("list", c.page(regionMembers(c, region(c, c.p("region_id")))));
        });
        // the region's posts, newest first, each with its author, and what the user may do to them
        s.on("Post/get_new_post_list", c -> regionPosts(c, false, false));
        // the same, most liked first
        s.on("Post/get_hot_post_list", c -> regionPosts(c, true, false));
        // the region's selected posts, newest first
        s.on("Post/get_selected_post_list", c -> regionPosts(c, false, true));
        // the region's banners
        s.on("Region/get_banner_list", c -> {
            c.need("region_id");
            return map("list", Call.where(c.store.list("region_banners"), "region_id", region(c, c.p("region_id")).get("region_id")));
        });
    }

    private static Map<String, Object> regionPosts(Call c, boolean hot, boolean selected) {
        c.need("region_id");
        Map<String, Object> region = region(c, c.p("region_id"));
        List<Map<String, Object>> posts = new ArrayList<>(Call.where(c.store.list("region_posts"), "region_id", region.get("region_id")));
        if (selected) posts = Call.where(posts, "is_selected", 1);
        if (hot) posts.sort((a, b) -> Long.compare(num(b.get("like_num")), num(a.get("like_num"))));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : c.page(posts)) {
            Map<String, Object> one = new LinkedHashMap<>(p);
            one.put("user_info", member(c, String.valueOf(p.get("user_id"))));
            out.add(one);
        }
        return map("permiss", permiss(c, region), "list", out);
    }

    /** What the user may do to the region's posts: its super admins and admins (member type 1, 2) top, select and delete them; one post a region is on top. */
    private static Map<String, Object> permiss(Call c, Map<String, Object> region) {
        int may = 0;
        for (Map<String, Object> m : Call.where(regionMembers(c, region), "user_id", c.userId())) {
            if (num(m.get("type")) == 1 || num(m.get("type")) == 2) may = 1;
        }
        int topFull = Call.where(Call.where(c.store.list("region_posts"), "region_id", region.get("region_id")), "is_top", 1).isEmpty() ? 0 : 1;
        return map("top", may, "select", may, "delete", may, "is_top_full", topFull);
    }

    /** The post named by post_id, when the user may manage its region's posts. */
    private static Map<String, Object> managedPost(Call c) {
        c.needUser();
        Map<String, Object> post = post(c, c.p("post_id"));
        if (num(permiss(c, region(c, String.valueOf(post.get("region_id")))).get("top")) != 1) {
            throw new Call.Fail("error_2902", "only the region's admins may do this");
        }
        return post;
    }

    private static void registerPosts(StubServer s) {
        // one post with its author, its region and the user's like, and what the user may do to it
        s.on("Post/get_post_info", c -> {
            c.need("post_id");
            Map<String, Object> post = post(c, c.p("post_id"));
            return map("info", postInfo(c, post), "permiss", permiss(c, region(c, String.valueOf(post.get("region_id")))));
        });
        // the region's video posts (type 8) after the one shown, to swipe on to
        s.on("Post/get_video_post_list", c -> {
            c.need("post_id", "region_id");
            List<Map<String, Object>> videos = Call.where(Call.where(c.store.list("region_posts"), "region_id", region(c, c.p("region_id")).get("region_id")), "type", 8);
            int from = 0;
            for (int k = 0; k < videos.size(); k++) {
                if (c.p("post_id").equals(String.valueOf(videos.get(k).get("post_id")))) from = k + 1;
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : videos.subList(from, Math.min(videos.size(), from + 10))) out.add(postInfo(c, p));
            return map("list", out);
        });
        // a region admin selects a post or takes it out, puts it on top (in the place of the one there) or takes it down, or deletes it
        s.on("Post/select_post", c -> {
            c.need("post_id", "is_selected");
            managedPost(c).put("is_selected", c.num("is_selected", 0) == 1 ? 1 : 0);
            return map("result", 1);
        });
        s.on("Post/top_post", c -> {
            c.need("post_id", "is_top");
            Map<String, Object> post = managedPost(c);
            if (c.num("is_top", 0) == 1) {
                for (Map<String, Object> p : Call.where(c.store.list("region_posts"), "region_id", post.get("region_id"))) p.put("is_top", 0);
            }
            post.put("is_top", c.num("is_top", 0) == 1 ? 1 : 0);
            return map("result", 1);
        });
        s.on("Post/del_post", c -> {
            c.need("post_id");
            c.store.list("region_posts").remove(managedPost(c));
            return map("result", 1);
        });
        s.on("Post/get_new_comment_list", c -> postComments(c, false));
        s.on("Post/get_hot_comment_list", c -> postComments(c, true));
        s.on("Post/add_post_comment", c -> {
            c.need("post_id", "message");
            Map<String, Object> u = c.needUser();
            Map<String, Object> post = post(c, c.p("post_id"));
            List<Map<String, Object>> comments = c.store.list("region_post_comments");
            String id = c.store.newId();
            comments.add(0, map("comment_id", id, "post_id", post.get("post_id"), "user_id", u.get("user_id"),
                    "nickname", u.get("nickname"), "avatar", u.get("avatar"), "message", c.p("message"), "content", c.p("message"),
                    "img_list", c.p("img_list"), "like_num", "0", "has_like", 0, "comment_num", "0",
                    "floor", String.valueOf(Call.where(comments, "post_id", post.get("post_id")).size() + 1),
                    "create_time", Call.now()));
            // as PostComment reads it: the author's nick_name, the images (img_list's url, max_width, max_height) and the video
            Map<String, Object> comment = comments.get(0);
            comment.put("nick_name", u.get("nickname"));
            List<Object> images = new ArrayList<>();
            if (!c.p("img_list").isEmpty()) {
                for (Object o : (List<?>) Json.parse(c.p("img_list"))) {
                    Map<?, ?> img = (Map<?, ?>) o;
                    images.add(map("url", img.get("url"), "width", img.get("max_width"), "height", img.get("max_height")));
                }
            }
            comment.put("img_obj_list", images);
            if (!c.p("video_obj").isEmpty()) comment.put("video_info", Json.parse(c.p("video_obj")));
            post.put("comment_num", (int) num(post.get("comment_num")) + 1);
            return comment;
        });
        s.on("Post/add_post_like", c -> {
            c.need("post_id");
            String me = (String) c.needUser().get("user_id");
            Map<String, Object> post = post(c, c.p("post_id"));
            if (Call.where(Call.where(c.store.list("region_post_likes"), "post_id", post.get("post_id")), "user_id", me).isEmpty()) {
                c.store.list("region_post_likes").add(map("post_id", post.get("post_id"), "user_id", me));
                post.put("like_num", (int) num(post.get("like_num")) + 1);
            }
            return map("like_num", post.get("like_num"));
        });
        // a finished share of a post: counted in its share_num and kept in "shares" (obj_type 0)
        s.on("Post/share_post", c -> {
            c.need("post_id");
            Map<String, Object> post = post(c, c.p("post_id"));
            post.put("share_num", (int) num(post.get("share_num")) + 1);
            return ChannelAndSerialActions.share(c, 0, post.get("post_id"));
        });
    }

    /** A post with its author, its region (also as its source) and the user's like. */
    static Map<String, Object> postInfo(Call c, Map<String, Object> post) {
        Map<String, Object> info = new LinkedHashMap<>(post);
        Map<String, Object> region = region(c, String.valueOf(post.get("region_id")));
        info.put("user_info", member(c, String.valueOf(post.get("user_id"))));
        info.put("region_info", region);
        // where the post was posted: its region (target_type the region's type), as the page's topic opens it
        info.put("source", map("target_id", region.get("region_id"), "target_type", num(region.get("type")), "message", region.get("title"),
                "icon", region.get("title_image")));
        info.put("comment_num", Call.where(c.store.list("region_post_comments"), "post_id", post.get("post_id")).size());
        info.put("has_like", Call.where(Call.where(c.store.list("region_post_likes"), "post_id", post.get("post_id")), "user_id", c.userId()).isEmpty() ? 0 : 1);
        return info;
    }

    private static Map<String, Object> post(Call c, String id) {
        List<Map<String, Object>> found = Call.where(c.store.list("region_posts"), "post_id", id);
        if (found.isEmpty()) throw new Call.Fail("error_888", "no such post: " + id);
        return found.get(0);
    }

    /** A post's comments, newest first or most liked first, paged by last_id. */
    private static Map<String, Object> postComments(Call c, boolean hot) {
        c.need("post_id");
        List<Map<String, Object>> all = new ArrayList<>(Call.where(c.store.list("region_post_comments"), "post_id", post(c, c.p("post_id")).get("post_id")));
        if (hot) all.sort((a, b) -> Long.compare(num(b.get("like_num")), num(a.get("like_num"))));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : c.page(all)) out.add(postCommentInfo(c, m));
        return map("list", out);
    }

    /**
     * A post's comment as PostComment reads it: its author's nick_name, the session user's like, the number of its
     * replies (PrestigeAndCloudShopActions' "post_comment_replies") and the newest two of them (ReplyComment).
     */
    static Map<String, Object> postCommentInfo(Call c, Map<String, Object> comment) {
        Map<String, Object> info = new LinkedHashMap<>(comment);
        Map<String, Object> author = c.store.users.get(String.valueOf(comment.get("user_id")));
        if (author != null) info.put("nick_name", author.get("nickname"));
        info.put("has_like", Call.where(Call.where(c.store.list("region_post_comment_likes"), "comment_id", comment.get("comment_id")),
                "user_id", c.userId()).isEmpty() ? 0 : 1);
        List<Map<String, Object>> replies = Call.where(c.store.list("post_comment_replies"), "post_comment_id", comment.get("comment_id"));
        List<Map<String, Object>> shown = new ArrayList<>();
        for (Map<String, Object> r : replies.subList(0, Math.min(2, replies.size()))) {
            Map<String, Object> u = c.store.users.get(String.valueOf(r.get("user_id")));
            List<Map<String, Object>> to = Call.where(c.store.list("post_comment_replies"), "comment_id", r.get("reply_to"));
            Map<String, Object> toUser = to.isEmpty() ? null : c.store.users.get(String.valueOf(to.get(0).get("user_id")));
            shown.add(map("comment_id", r.get("comment_id"), "user_id", r.get("user_id"), "nick_name", u == null ? "" : u.get("nickname"),
                    "message", r.get("message"), "reply_to_username", toUser == null ? "" : toUser.get("nickname")));
        }
        info.put("comment_num", replies.size());
        info.put("reply_comment_list", shown);
        return info;
    }

    /** A region, or a club's post bar: the type 1 region with the club's id (the club page opens it so). */
    private static Map<String, Object> region(Call c, String id) {
        List<Map<String, Object>> found = Call.where(c.store.list("regions"), "region_id", id);
        if (found.isEmpty()) {
            for (Map<String, Object> club : Call.where(c.store.list("clubs"), "club_id", id)) {
                return map("region_id", club.get("club_id"), "type", 1, "title", club.get("name"), "title_image", club.get("logo_url"),
                        "desc", club.get("descp"), "background_image", "", "club_id", club.get("club_id"));
            }
            throw new Call.Fail("error_888", "no such region: " + id);
        }
        return found.get(0);
    }

    private static List<Map<String, Object>> regionMembers(Call c, Map<String, Object> region) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (region.get("club_id") != null) {
            // a club's post bar: the club's members, leader, admins and members (member_type_id 1, 2, 3)
            for (Map<String, Object> m : Call.where(c.store.list("club_members"), "club_id", region.get("club_id"))) {
                Map<String, Object> one = member(c, String.valueOf(m.get("user_id")));
                one.put("type", num(m.get("member_type_id")));
                out.add(one);
            }
            return out;
        }
        for (Map<String, Object> m : Call.where(c.store.list("region_members"), "region_id", region.get("region_id"))) {
            Map<String, Object> one = member(c, String.valueOf(m.get("user_id")));
            if (m.get("type") != null) one.put("type", m.get("type"));
            out.add(one);
        }
        return out;
    }

    /** A user as RegionMemberVal reads it. */
    private static Map<String, Object> member(Call c, String userId) {
        Map<String, Object> u = c.store.users.get(userId);
        if (u == null) return map("user_id", userId, "nickname", "", "avatar", "");
        return map("user_id", userId, "nickname", u.get("nickname"), "avatar", u.get("avatar"), "type", 0,
                "has_follow", 0, "is_official", 0, "is_super_admin", 0, "is_vip", 0);
    }

    private static void registerPlans(StubServer s) {
        s.on("Work/get_work_list", c -> {
            c.need("club_id");
            return map("list", c.page(Call.where(c.store.list("club_works"), "club_id", c.p("club_id"))));
        });
        // whether the user may add a plan to the club they run
        s.on("Work/check_add_work_permiss", c -> {
            Map<String, Object> club = adminClub(c, c.needUser());
            if (club == null) return map("is_super_admin", 0, "is_allow", 0, "club_level", 1, "allow_work_num", 0);
            long allowed = allowedPlans(club);
            return map("is_super_admin", 1, "is_allow", plans(c, club).size() < allowed ? 1 : 0,
                    "club_level", num(club.get("level")), "allow_work_num", allowed);
        });
        // a new plan (no id) in the admin's club, or changes to one
        s.on("Work/edit_work", c -> {
            c.need("name");
            Map<String, Object> club = adminClub(c, c.needUser());
            if (club == null) throw new Call.Fail("error_2902", "not a club admin");
            Map<String, Object> work;
            if (c.p("id").isEmpty()) {
                if (plans(c, club).size() >= allowedPlans(club)) throw new Call.Fail("error_2903", "the club's plans are full");
                work = map("work_id", c.store.newId(), "club_id", club.get("club_id"), "comment_num", 0, "status", 0,
                        "comment_num_new", "0", "work_status", 1);
                c.store.list("club_works").add(0, work);
            } else {
                List<Map<String, Object>> found = Call.where(plans(c, club), "work_id", c.p("id"));
                if (found.isEmpty()) throw new Call.Fail("error_888", "no such plan: " + c.p("id"));
                work = found.get(0);
            }
            work.put("name", c.p("name"));
            work.put("title_image", c.p("title_image"));
            work.put("tags", c.p("tags"));
            if (c.p("id").isEmpty()) tellPlan(c, work, c.needUser(), 1, "started the plan");
            return map("work_id", work.get("work_id"));
        });
        // a member publishes one of the club's plans to the club's readers (status 1 posted; 2 is the operator's pick)
        s.on("Work/submit_work", c -> {
            c.need("work_id");
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("club_works"), "work_id", c.p("work_id"));
            if (found.isEmpty()) throw new Call.Fail("error_4206", "no such plan");
            if (Call.where(Call.where(c.store.list("club_members"), "user_id", me.get("user_id")), "club_id", found.get(0).get("club_id")).isEmpty()) {
                throw new Call.Fail("error_4207", "not a member of the plan's club");
            }
            if (num(found.get(0).get("status")) != 0) throw new Call.Fail("error_4208", "the plan is posted already");
            found.get(0).put("status", 1);
            tellPlan(c, found.get(0), me, 1, "posted the plan");
            return null;
        });
        // the messages of the plans of the session user's club, newest first
        s.on("Work/get_work_message_list", c -> {
            Map<String, Object> m = ClubActions.membership(c, c.needUser());
            if (m == null) throw new Call.Fail("error_1101", "not in a club");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> n : Call.where(c.store.list("work_notices"), "club_id", m.get("club_id"))) {
                Map<String, Object> who = c.store.users.get(String.valueOf(n.get("user_id")));
                out.add(map("notice_id", n.get("notice_id"), "user_info", map("user_id", n.get("user_id"), "avatar", who == null ? "" : who.get("avatar")),
                        "title", n.get("title"), "content", n.get("content"), "create_time", n.get("create_time"),
                        "target_id", n.get("target_id"), "target_type", n.get("target_type")));
            }
            return map("list", c.page(out));
        });
    }

    /** Tells the plan's club what the user did to it (a "work_notices" row). */
    static void tellPlan(Call c, Map<String, Object> work, Map<String, Object> who, int targetType, String what) {
        c.store.list("work_notices").add(0, map("notice_id", c.store.newId(), "club_id", work.get("club_id"), "user_id", who.get("user_id"),
                "title", work.get("name"), "content", who.get("nickname") + " " + what, "create_time", Call.now(),
                "target_type", targetType, "target_id", String.valueOf(work.get("work_id"))));
    }

    /** The club the user leads, or null. */
    private static Map<String, Object> adminClub(Call c, Map<String, Object> u) {
        for (Map<String, Object> m : Call.where(Call.where(c.store.list("club_members"), "user_id", u.get("user_id")), "member_type_id", 1)) {
            List<Map<String, Object>> clubs = Call.where(c.store.list("clubs"), "club_id", m.get("club_id"));
            if (!clubs.isEmpty()) return clubs.get(0);
        }
        return null;
    }

    private static long allowedPlans(Map<String, Object> club) {
        return club.get("allow_work_num") != null ? num(club.get("allow_work_num")) : num(club.get("level"));
    }

    private static List<Map<String, Object>> plans(Call c, Map<String, Object> club) {
        return Call.where(c.store.list("club_works"), "club_id", club.get("club_id"));
    }

    private static void registerRewards(StubServer s) {
        s.on("RewardQuestion/check_reward_question", c -> map("status",
                "0".equals(String.valueOf(c.store.config.get("reward_question_open"))) ? 0 : 1));
        // the user's works of one classify (obj_type 1 comic, 2 plays, 3 movie): serials and singles apart
        s.on("RewardQuestion/get_reward_all_obj_list", c -> {
            c.need("obj_type");
            String me = (String) c.needUser().get("user_id");
            int classify = c.num("obj_type", 0);
            List<Map<String, Object>> serials = new ArrayList<>(), singles = new ArrayList<>();
            for (Map<String, Object> w : Call.where(c.store.list("works"), "user_id", me)) {
                int code = Integer.parseInt(String.valueOf(w.get("obj_type")));
                if ((code < 10 ? 1 : code < 20 ? 2 : 3) != classify) continue;
                (code == 3 || code == 13 || code == 21 ? serials : singles).add(w);
            }
            return map("serials_works", serials, "single_works", singles);
        });
        // the amounts on offer, each payable when the user's balance covers it
        s.on("RewardQuestion/get_reward_list", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : c.store.list("reward_moneys")) {
                Map<String, Object> one = new LinkedHashMap<>(m);
                one.put("payable", balance(u, m) >= num(m.get("number")) ? 1 : 0);
                out.add(one);
            }
            return map("gems_count", num(u.get("gems")), "coins_count", num(u.get("coins")), "reward_moneys", out);
        });
        s.on("RewardQuestion/publish_reward_question", c -> {
            c.need("type", "reward_id", "question_desc");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("reward_moneys"), "id", c.p("reward_id"));
            if (found.isEmpty()) throw new Call.Fail("error_2901", "no such reward amount");
            Map<String, Object> money = found.get(0);
            boolean gems = "1".equals(String.valueOf(money.get("type")));
            long left = balance(u, money) - num(money.get("number"));
            if (left < 0) throw gems ? new Call.Fail("error_1701", "not enough gems") : new Call.Fail("error_340", "not enough coins");
            u.put(gems ? "gems" : "coins", left);
            // the work asked about, as the detail's share_obj
            Map<String, Object> shareObj = null;
            if (!c.p("obj_id").isEmpty()) {
                List<Map<String, Object>> works = Call.where(c.store.list("works"), "obj_id", c.p("obj_id"));
                Map<String, Object> w = works.isEmpty() ? map() : works.get(0);
                Map<String, Object> owner = c.store.users.get(String.valueOf(w.get("user_id")));
                shareObj = map("obj_id", c.p("obj_id"), "obj_type", c.p("obj_type"), "obj_title", w.getOrDefault("obj_name", ""),
                        "obj_img", w.getOrDefault("obj_img", ""), "obj_likes", String.valueOf(w.getOrDefault("like_num", 0)),
                        "obj_owner", owner == null ? "" : owner.get("nickname"));
            }
            String id = c.store.newId();
            String now = Call.now();
            c.store.list("reward_questions").add(0, map("share_obj", shareObj, "reward_question_id", id, "status", 1, "type", c.num("type", 1),
                    "reward_type", gems ? 1 : 2, "award_num", num(money.get("number")), "is_vip", 0, "user_id", u.get("user_id"),
                    "avatar", u.get("avatar"), "nickname", u.get("nickname"), "title", "", "exp_value", String.valueOf(money.getOrDefault("exp", 0)),
                    "question_desc", c.p("question_desc"), "obj_type", c.p("obj_type"), "obj_id", c.p("obj_id"),
                    "accept_value", "", "answer_num", "0", "show_time", now, "publish_time", now,
                    // the uploaded pictures: the original to retouch ([{url, size}]) and the reference urls
                    "question_img_list", c.p("question_img").isEmpty() ? null : Json.parse(c.p("question_img")),
                    "reference_img", c.p("reference_img").isEmpty() ? null : Json.parse(c.p("reference_img"))));
            return map("reward_question_id", id);
        });
        // one question; permiss.type 1 for its asker (no answer button), else 2 with the user's answer if any
        s.on("RewardQuestion/get_reward_question_info", c -> {
            Map<String, Object> q = question(c, c.p("reward_question_id"));
            String me = c.userId();
            List<Map<String, Object>> mine = Call.where(Call.where(c.store.list("reward_answers"), "reward_question_id", q.get("reward_question_id")), "user_id", me);
            // the asker has now read the answers so far (the message list's has_new)
            if (me.equals(q.get("user_id"))) q.put("seen_answers", Call.where(c.store.list("reward_answers"), "reward_question_id", q.get("reward_question_id")).size());
            return map("info", q, "permiss", map("type", me.equals(q.get("user_id")) ? 1 : 2,
                    "answer_id", mine.isEmpty() ? "" : mine.get(0).get("answer_id")));
        });
        // the newest question asked about a work (obj_type, obj_id), as RewardQuestionInfo heads the work's comments:
        // accept_value the amount its accepted answer gets, has_answer when the session's user answered it, and the
        // nickname of the accepted answer's author ({} when none was asked)
        s.on("RewardQuestion/get_reward_question_by_obj", c -> {
            c.need("obj_type", "obj_id");
            List<Map<String, Object>> found = Call.where(Call.where(c.store.list("reward_questions"), "obj_type", c.p("obj_type")), "obj_id", c.p("obj_id"));
            if (found.isEmpty()) return map("question", map());
            Map<String, Object> q = found.get(0);
            List<Map<String, Object>> all = Call.where(c.store.list("reward_answers"), "reward_question_id", q.get("reward_question_id"));
            List<Map<String, Object>> accepted = Call.where(all, "is_accept", 1);
            return map("question", map("reward_question_id", q.get("reward_question_id"), "status", q.get("status"),
                    "reward_type", q.get("reward_type"), "accept_value", num(q.get("award_num")), "exp_value", q.get("exp_value"),
                    "question_desc", q.get("question_desc"), "nickname", accepted.isEmpty() ? "" : accepted.get(0).get("nickname"),
                    "has_answer", Call.where(all, "user_id", c.userId()).isEmpty() ? 0 : 1,
                    "remaining_time", q.getOrDefault("remaining_time", "")));
        });
        // the answers, newest first (cursor last_id), has_like when the session's user liked one; the
        // official question's newest-answers tab asks for the same list
        StubServer.Action answers = c -> {
            Map<String, Object> q = question(c, c.p("reward_question_id"));
            return map("answers", withLikes(c, c.page(Call.where(c.store.list("reward_answers"), "reward_question_id", q.get("reward_question_id")))));
        };
        s.on("RewardQuestion/get_answer_list", answers);
        s.on("RewardQuestion/get_new_answer_list", answers);
        // the official question's hot tab: its answers most liked first (page, pagesize)
        s.on("RewardQuestion/get_hot_answer_list", c -> {
            Map<String, Object> q = question(c, c.p("reward_question_id"));
            List<Map<String, Object>> all = new ArrayList<>(Call.where(c.store.list("reward_answers"), "reward_question_id", q.get("reward_question_id")));
            all.sort((a, b) -> Long.compare(num(b.get("like_num")), num(a.get("like_num"))));
            return map("answers", withLikes(c, c.page(all)));
        });
        // the asker accepts one answer of their open question: the amount goes to its author
        s.on("RewardQuestion/accept_reward_question", c -> {
            c.need("answer_id");
            Map<String, Object> u = c.needUser();
            Map<String, Object> q = question(c, c.p("reward_question_id"));
            List<Map<String, Object>> found = Call.where(Call.where(c.store.list("reward_answers"), "reward_question_id", q.get("reward_question_id")),
                    "answer_id", c.p("answer_id"));
            if (found.isEmpty()) throw new Call.Fail("error_2901", "no such answer");
            if (!u.get("user_id").equals(q.get("user_id"))) throw new Call.Fail("error_2907", "only the asker accepts an answer");
            if (num(q.get("status")) != 1) throw new Call.Fail("error_2908", "an answer is already accepted");
            Map<String, Object> author = c.store.users.get(String.valueOf(found.get(0).get("user_id")));
            String purse = num(q.get("reward_type")) == 1 ? "gems" : "coins";
            if (author != null) author.put(purse, num(author.get(purse)) + num(q.get("award_num")));
            found.get(0).put("is_accept", 1);
            q.put("status", 2);
            return null;
        });
        s.on("RewardQuestion/add_answer_like", c -> {
            c.need("answer_id");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("reward_answers"), "answer_id", c.p("answer_id"));
            if (found.isEmpty()) throw new Call.Fail("error_2901", "no such answer");
            List<Map<String, Object>> likes = c.store.list("reward_answer_likes");
            if (Call.where(Call.where(likes, "answer_id", c.p("answer_id")), "user_id", u.get("user_id")).isEmpty()) {
                likes.add(map("answer_id", c.p("answer_id"), "user_id", u.get("user_id")));
                found.get(0).put("like_num", String.valueOf(num(found.get(0).get("like_num")) + 1));
            }
            return null;
        });
        s.on("RewardQuestion/answer_reward_question", c -> {
            c.need("reward_question_id", "content");
            Map<String, Object> u = c.needUser();
            Map<String, Object> q = question(c, c.p("reward_question_id"));
            String id = c.store.newId();
            c.store.list("reward_answers").add(0, map("answer_id", id, "reward_question_id", q.get("reward_question_id"),
                    "user_id", u.get("user_id"), "avatar", u.get("avatar"), "nickname", u.get("nickname"), "content", c.p("content"),
                    "type", q.get("type"), "is_vip", 0, "has_like", 0, "allow_accept", 1, "allow_edit", 1, "is_accept", 0,
                    "comment_num", "0", "like_num", "0",
                    "create_time", Call.now()));
            q.put("answer_num", String.valueOf(Call.where(c.store.list("reward_answers"), "reward_question_id", q.get("reward_question_id")).size()));
            return map("answer_id", id);
        });
        // the answer's author edits its text and pictures (img_obj_list: url, max_width, max_height)
        s.on("RewardQuestion/edit_question_answer", c -> {
            c.need("answer_id", "content");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("reward_answers"), "answer_id", c.p("answer_id"));
            if (found.isEmpty()) throw new Call.Fail("error_2901", "no such answer");
            if (!String.valueOf(u.get("user_id")).equals(String.valueOf(found.get(0).get("user_id")))) throw new Call.Fail("error_4608", "only its author edits an answer");
            found.get(0).put("content", c.p("content"));
            if (!c.p("img_obj_list").isEmpty()) found.get(0).put("img_obj_list", Json.parse(c.p("img_obj_list")));
            return null;
        });
    }

    /** Copies of the answers with has_like: whether the session's user liked each. */
    private static List<Map<String, Object>> withLikes(Call c, List<Map<String, Object>> page) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : page) {
            Map<String, Object> one = new LinkedHashMap<>(a);
            one.put("has_like", Call.where(Call.where(c.store.list("reward_answer_likes"), "answer_id", a.get("answer_id")), "user_id", c.userId()).isEmpty() ? 0 : 1);
            out.add(one);
        }
        return out;
    }

    private static Map<String, Object> question(Call c, String id) {
        c.need("reward_question_id");
        List<Map<String, Object>> found = Call.where(c.store.list("reward_questions"), "reward_question_id", id);
        if (found.isEmpty()) throw new Call.Fail("error_2901", "no such reward question");
        return found.get(0);
    }

    private static long balance(Map<String, Object> u, Map<String, Object> money) {
        return num(u.get("1".equals(String.valueOf(money.get("type"))) ? "gems" : "coins"));
    }

    private static long num(Object o) {
        try {
            return Long.parseLong(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long vipExpiry(Map<String, Object> u) {
        try {
            return Long.parseLong(String.valueOf(u.get("vip_expiry")));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
