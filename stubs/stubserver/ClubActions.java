// Stand-in for the app's back end (not available): the actions of comic clubs (create, home, members, sign-in, join, dismiss, quit, shop, tasks, activity ranking, recruitment).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;
import static stubserver.Call.num;
import static stubserver.Call.today;

/**
 * Clubs are kept in the list "clubs" (club_id, name, descp, logo_url, level, allow_member_num,
 * allow_apply, no_audit, created), their members in "club_members" (club_id, user_id,
 * member_type_id 1 leader / 2 admin / 3 member, join_time, sign_day, sign_award). A user is in one club at
 * most. Answers are shaped as the app's ClubInfo, ClubHomePageData, ComicClubMember,
 * ComicClubPermission(Item) and SignInData read them. Error codes: error_888 missing parameter,
 * error_306 not logged in, error_1101 not in (or not leading) the club, error_1102 already in a
 * club, error_1103 not enough coins (or activity), error_1104 no such club, error_1105 no such goods,
 * error_1106 goods already exchanged (or task award taken), error_1107 task not finished.
 * The activity boxes of "club_task_boxes" (level, active_value, res_type 1 gems / 2 coins / 5 activity, res_value) open once
 * a day for a member who reached their activity; opened ones are "club_task_box_claims" (user_id, level, day). Error codes:
 * error_4601 no such box, error_4602 its activity not reached. A club's activity (its members' task awards) ranks the clubs.
 * Recruitment notes are "club_recruits"; the tags a join request may carry are "recruit_tags" (id, name, image), a
 * note's plan the "club_works" entry (MiscActions) its work_id names.
 */
public final class ClubActions {
    /** What creating a club costs when the user setting create_club_coins is not set (the app's default). */
    static final int CREATE_COINS = 100;
    static final int SIGN_AWARD = 10;
    static final int ALLOW_MEMBERS = 30;

    private ClubActions() {
    }

    public static void register(StubServer s) {
        // id 0 creates a club led by the session's user (for the creation price); another id edits that club
        s.on("Club/edit_club", c -> {
            Map<String, Object> u = c.needUser();
            Map<String, Object> club;
            if (c.p("id").isEmpty() || "0".equals(c.p("id"))) {
                c.need("name");
                if (membership(c, u) != null) throw new Call.Fail("error_1102", "already in a club");
                int coins = num(u.get("coins"));
                if (coins < CREATE_COINS) throw new Call.Fail("error_1103", "not enough coins");
                u.put("coins", coins - CREATE_COINS);
                String id = c.store.newId();
                club = map("club_id", id, "name", c.p("name"), "descp", c.p("descp"), "logo_url", c.p("logo_url"),
                        "level", 1, "allow_member_num", ALLOW_MEMBERS, "allow_apply", 1, "no_audit", 0,
                        "created", String.valueOf(System.currentTimeMillis() / 1000));
                c.store.list("clubs").add(0, club);
                c.store.list("club_members").add(map("club_id", id, "user_id", u.get("user_id"), "member_type_id", 1,
                        "join_time", Call.now(), "sign_day", "", "sign_award", "0"));
            } else {
                club = club(c, c.p("id"));
                Map<String, Object> m = membership(c, u);
                if (m == null || !club.get("club_id").equals(m.get("club_id")) || num(m.get("member_type_id")) == 3) {
                    throw new Call.Fail("error_1101", "not a manager of this club");
                }
                if (!c.p("name").isEmpty()) club.put("name", c.p("name"));
                club.put("descp", c.p("descp"));
                club.put("logo_url", c.p("logo_url"));
            }
            return info(c, club);
        });
        // the session user's own club, as its home shows it; outside any club, club id 0 and what creating one costs
        s.on("Club/club_home_page", c -> {
            Map<String, Object> m = membership(c, c.needUser());
            if (m == null) {
                return map("club_id", "0", "user_type", post(0), "create_club_coins", String.valueOf(CREATE_COINS));
            }
            return page(c, club(c, String.valueOf(m.get("club_id"))));
        });
        s.on("Club/get_manage_info", c -> {
            c.need("club_id");
            c.needUser();
            return page(c, club(c, c.p("club_id")));
        });
        // another club's page, with what the session's user may do about joining it
        s.on("Club/comic_club_page", c -> {
            c.need("club_id");
            return page(c, club(c, c.p("club_id")));
        });
        s.on("Club/get_member_list", c -> {
            c.need("club_id");
            return members(c, club(c, c.p("club_id")));
        });
        s.on("Club/get_club_permiss", c -> {
            c.need("club_id");
            Map<String, Object> club = club(c, c.p("club_id"));
            return map("allow_apply", club.get("allow_apply"), "no_audit", club.get("no_audit"));
        });
        // joining a club that takes members without review
        s.on("Club/quick_join_club", c -> {
            c.need("club_id");
            Map<String, Object> u = c.needUser();
            Map<String, Object> club = club(c, c.p("club_id"));
            if (membership(c, u) != null) throw new Call.Fail("error_1102", "already in a club");
            boolean open = num(club.get("allow_apply")) == 1 && num(club.get("no_audit")) == 1
                    && members(c, club).size() < num(club.get("allow_member_num"));
            if (open) {
                c.store.list("club_members").add(map("club_id", club.get("club_id"), "user_id", u.get("user_id"),
                        "member_type_id", 3, "join_time", Call.now(), "sign_day", "", "sign_award", "0"));
            }
            return map("result", open);
        });
        // today's sign-in to the session user's club: the first of the day earns the award
        s.on("Club/club_sign_in", c -> {
            Map<String, Object> u = c.needUser();
            Map<String, Object> m = membership(c, u);
            if (m == null) throw new Call.Fail("error_1101", "not in a club");
            String today = today();
            boolean first = !today.equals(m.get("sign_day"));
            if (first) {
                int rank = 1;
                for (Map<String, Object> o : Call.where(c.store.list("club_members"), "club_id", m.get("club_id"))) {
                    if (today.equals(o.get("sign_day"))) rank++;
                }
                m.put("sign_day", today);
                m.put("sign_rank", rank);
                m.put("sign_award", String.valueOf(SIGN_AWARD));
                u.put("coins", num(u.get("coins")) + SIGN_AWARD);
            }
            List<Map<String, Object>> signs = new ArrayList<>();
            int signed = 0;
            for (Map<String, Object> o : Call.where(c.store.list("club_members"), "club_id", m.get("club_id"))) {
                boolean today_ = today.equals(o.get("sign_day"));
                if (today_) signed++;
                Map<String, Object> who = c.store.users.get(String.valueOf(o.get("user_id")));
                signs.add(map("user_id", o.get("user_id"), "avatar", who == null ? "" : who.get("avatar"),
                        "identity_level", 0, "is_sign", today_ ? "1" : "0", "award", today_ ? o.get("sign_award") : "0"));
            }
            return map("is_first", first ? "1" : "0", "award", String.valueOf(SIGN_AWARD),
                    "last_award", String.valueOf(m.get("sign_award")), "rank", String.valueOf(m.get("sign_rank")),
                    "sign_num", String.valueOf(signed), "member_num", String.valueOf(signs.size()), "sign_list", signs,
                    "award_list", new ArrayList<>(java.util.Collections.singletonList(
                            map("str", "sign in", "coins", String.valueOf(SIGN_AWARD)))));
        });
        // the leader dismisses the club: it and its memberships are gone
        s.on("Club/delete_club", c -> {
            c.need("club_id");
            Map<String, Object> u = c.needUser();
            Map<String, Object> club = club(c, c.p("club_id"));
            Map<String, Object> m = membership(c, u);
            if (m == null || !club.get("club_id").equals(m.get("club_id")) || num(m.get("member_type_id")) != 1) {
                throw new Call.Fail("error_1101", "only the leader dismisses a club");
            }
            c.store.list("clubs").remove(club);
            c.store.list("club_members").removeAll(Call.where(c.store.list("club_members"), "club_id", club.get("club_id")));
            return map("result", true);
        });
        // a member who is not the leader quits: their membership is gone, the club stays
        s.on("Club/quit_club", c -> {
            c.need("club_id");
            Map<String, Object> m = membership(c, c.needUser());
            if (m == null || !c.p("club_id").equals(String.valueOf(m.get("club_id")))) throw new Call.Fail("error_1101", "not in the club");
            if (num(m.get("member_type_id")) == 1) throw new Call.Fail("error_1101", "the leader dismisses the club instead");
            c.store.list("club_members").remove(m);
            return map("result", true);
        });
        // one member of a club as the member detail shows them
        s.on("Club/get_member_info", c -> {
            c.need("member_id");
            c.needUser();
            Map<String, Object> m = clubMember(c, c.p("member_id"));
            for (Map<String, Object> o : members(c, club(c, String.valueOf(m.get("club_id"))))) {
                if (c.p("member_id").equals(String.valueOf(o.get("user_id")))) return o;
            }
            throw new Call.Fail("error_888", "no such member: " + c.p("member_id"));
        });
        // the leader makes a member an admin (type 2) or an admin a member again (type 3)
        s.on("Club/change_member_type", c -> {
            c.need("member_id", "type");
            Map<String, Object> m = clubMember(c, c.p("member_id"));
            Map<String, Object> mine = membership(c, c.needUser());
            if (mine == null || !mine.get("club_id").equals(m.get("club_id")) || num(mine.get("member_type_id")) != 1) {
                throw new Call.Fail("error_1101", "only the club's leader changes a member's post");
            }
            int type = num(c.p("type"));
            if (m == mine || type != 2 && type != 3) throw new Call.Fail("error_888", "no such post: " + type);
            m.put("member_type_id", type);
            return map("result", true);
        });
        // a member of the club whose post is above the member's takes them out of it
        s.on("Club/remove_member", c -> {
            c.need("member_id");
            Map<String, Object> m = clubMember(c, c.p("member_id"));
            Map<String, Object> mine = membership(c, c.needUser());
            if (mine == null || !mine.get("club_id").equals(m.get("club_id")) || num(mine.get("member_type_id")) >= num(m.get("member_type_id"))) {
                throw new Call.Fail("error_1101", "only a higher post removes a member");
            }
            c.store.list("club_members").remove(m);
            return map("result", true);
        });
        // the leader's switches: whether the club takes applications, and whether they join without review
        for (String[] sw : new String[][]{{"open_allow_apply", "allow_apply", "1"}, {"close_allow_apply", "allow_apply", "0"},
                {"open_no_audit", "no_audit", "1"}, {"close_no_audit", "no_audit", "0"}}) {
            s.on("Club/" + sw[0], c -> {
                c.need("club_id");
                Map<String, Object> club = club(c, c.p("club_id"));
                Map<String, Object> mine = membership(c, c.needUser());
                if (mine == null || !club.get("club_id").equals(mine.get("club_id")) || num(mine.get("member_type_id")) != 1) {
                    throw new Call.Fail("error_1101", "only the leader changes the club's settings");
                }
                boolean changed = num(club.get(sw[1])) != num(sw[2]);
                club.put(sw[1], num(sw[2]));
                return map("result", changed);
            });
        }
        // the club shop: the goods of "club_goods" (goods_id, goods_name, goods_image, exchange_desc,
        // active_consume, gold_consume, diamond_consume) with the user's wealth; each is exchanged once
        s.on("ClubShop/get_club_shop_main_page", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> goods = new ArrayList<>();
            for (Map<String, Object> g : c.store.list("club_goods")) {
                Map<String, Object> o = new java.util.LinkedHashMap<>(g);
                o.put("is_exchange", exchanged(c, u, g) ? 2 : 1);
                goods.add(o);
            }
            return map("asset", asset(u), "goods_list", goods, "is_gift", ClubSocialActions.giftOpen(c, u) ? 1 : 0);
        });
        s.on("ClubShop/exchange_goods", c -> {
            c.need("goods_id");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> l = Call.where(c.store.list("club_goods"), "goods_id", c.p("goods_id"));
            if (l.isEmpty()) throw new Call.Fail("error_1105", "no such goods");
            Map<String, Object> g = l.get(0);
            if (exchanged(c, u, g)) throw new Call.Fail("error_1106", "already exchanged");
            int active = num(u.get("active")) - num(g.get("active_consume"));
            int coins = num(u.get("coins")) - num(g.get("gold_consume"));
            int gems = num(u.get("gems")) - num(g.get("diamond_consume"));
            if (active < 0 || coins < 0 || gems < 0) throw new Call.Fail("error_1103", "not enough to exchange");
            u.put("active", active);
            u.put("coins", coins);
            u.put("gems", gems);
            c.store.list("club_goods_exchanges").add(map("user_id", u.get("user_id"), "goods_id", g.get("goods_id"), "time", Call.now()));
            return map("asset", asset(u));
        });
        // today's club tasks of "club_tasks" (type, title, title_image, res_type 1 gems / 2 coins, res_value,
        // upper_res_value, active_value) and the activity boxes of "club_task_boxes" (level, active_value);
        // the task of type sign_in is done once the member signed in today, a claimed one is in "club_task_claims"
        s.on("Club/club_task_list", c -> tasks(c, c.needUser()));
        s.on("Club/gain_club_task_award", c -> {
            c.need("task_type");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> l = Call.where(c.store.list("club_tasks"), "type", c.p("task_type"));
            if (l.isEmpty()) throw new Call.Fail("error_1105", "no such task");
            int status = taskStatus(c, u, l.get(0));
            if (status == 0) throw new Call.Fail("error_1107", "task not finished");
            if (status == 2) throw new Call.Fail("error_1106", "award already taken");
            Map<String, Object> t = l.get(0);
            String asset = num(t.get("res_type")) == 1 ? "gems" : "coins";
            u.put(asset, num(u.get(asset)) + num(t.get("res_value")));
            u.put("active", num(u.get("active")) + num(t.get("active_value")));
            c.store.list("club_task_claims").add(map("user_id", u.get("user_id"), "type", t.get("type"), "day", today(),
                    "active_value", num(t.get("active_value"))));
            return tasks(c, u);
        });
        // the members of the session user's club by the activity their task awards earned, today or in all
        s.on("Club/today_club_active_contribute_rank", c -> contribution(c, c.needUser(), true));
        s.on("Club/club_active_contribute_rank", c -> contribution(c, c.needUser(), false));
        // recruitment notes of "club_recruits": type 1 a club's call for members (by one of its
        // managers), type 2 a user's request to join a club; both read back by get_recruit_list
        s.on("Club/edit_recruit", c -> {
            c.need("type", "content");
            Map<String, Object> u = c.needUser();
            Object clubId = "";
            if ("1".equals(c.p("type"))) {
                c.need("club_id");
                Map<String, Object> m = membership(c, u);
                if (m == null || !c.p("club_id").equals(String.valueOf(m.get("club_id"))) || num(m.get("member_type_id")) == 3) {
                    throw new Call.Fail("error_1101", "not a manager of this club");
                }
                clubId = m.get("club_id");
            }
            c.store.list("club_recruits").add(0, map("recruit_id", c.store.newId(), "type", c.p("type"), "club_id", clubId,
                    "user_id", u.get("user_id"), "content", c.p("content"), "work_id", c.p("work_id"), "tags", c.p("tags"),
                    "create_time", Call.now()));
            return map("result", true);
        });
        s.on("Club/get_recruit_list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : Call.where(c.store.list("club_recruits"), "type", c.p("type").isEmpty() ? "1" : c.p("type"))) {
                Map<String, Object> who = c.store.users.get(String.valueOf(r.get("user_id")));
                List<Map<String, Object>> club = Call.where(c.store.list("clubs"), "club_id", r.get("club_id"));
                // a club's call: may the session's user join it (1 by applying, 6 at once), as the recruitment's detail answers
                int status = !club.isEmpty() && ClubSocialActions.joinRefusal(c, c.user(), club.get(0)) == null ? (num(club.get(0).get("no_audit")) == 1 ? 6 : 1) : 0;
                List<Map<String, Object>> plan = Call.where(c.store.list("club_works"), "work_id", r.get("work_id"));
                out.add(map("recruit_id", r.get("recruit_id"), "content", r.get("content"), "create_time", r.get("create_time"),
                        // the writer of a user's request (type 2); a club's call is the club's, which the app reads from a row without one
                        "user", who == null || !"2".equals(String.valueOf(r.get("type"))) ? null : map("user_id", who.get("user_id"), "nickname", who.get("nickname"), "avatar", who.get("avatar")),
                        "club", club.isEmpty() ? null : info(c, club.get(0)), "tags", recruitTags(c, r.get("tags")),
                        "work_info", plan.isEmpty() ? null : map("work_id", num(plan.get(0).get("work_id")), "name", plan.get(0).get("name"),
                                "title_image", plan.get(0).get("title_image"), "desc", plan.get(0).getOrDefault("desc", ""),
                                "work_status", num(plan.get(0).get("work_status"))),
                        "status", map("join_permiss_status_id", status, "name", ClubSocialActions.STATUS_NAMES.get(status))));
            }
            return c.page(out);
        });
        // the tags a request to join a club may carry: the operator's "recruit_tags" (id, name, image)
        s.on("Club/get_user_recruit_tag", c -> map("list", c.store.list("recruit_tags")));
        // the club styles on sale, kept in "club_styles" as ComicClubUpgrade, marked bought / in use for the user's club
        s.on("Club/club_style_list", c -> {
            Map<String, Object> m = c.user() == null ? null : membership(c, c.user());
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> st : c.page(c.store.list("club_styles"))) out.add(ClubSocialActions.upgrade(c, m, st));
            return map("list", out);
        });
        // a member opens a box of today's activity that the member reached: its reward (res_type 1 gems / 2 coins / 5 activity), once a day
        s.on("Club/gain_club_task_lottery", c -> {
            c.need("award_level");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> l = Call.where(c.store.list("club_task_boxes"), "level", c.p("award_level"));
            if (l.isEmpty()) throw new Call.Fail("error_4601", "no such box");
            int status = boxStatus(c, u, l.get(0), todayActive(c, u));
            if (status == 0) throw new Call.Fail("error_4602", "not enough activity for this box");
            if (status == 2) throw new Call.Fail("error_1106", "box already opened");
            Map<String, Object> b = l.get(0);
            String asset = num(b.get("res_type")) == 1 ? "gems" : num(b.get("res_type")) == 5 ? "active" : "coins";
            u.put(asset, num(u.get(asset)) + num(b.get("res_value")));
            c.store.list("club_task_box_claims").add(map("user_id", u.get("user_id"), "level", num(b.get("level")), "day", today()));
            return map("res_type", num(b.get("res_type")), "res_value", num(b.get("res_value")));
        });
        // the clubs by the activity their members' task awards earned, this week (type 1: the last seven days) or today (type 2),
        // with the operator's banner (config club_rank_banner) and the place of club_id
        s.on("Club/club_active_rank", c -> {
            c.need("club_id");
            Map<String, Object> mine = c.user() == null ? null : membership(c, c.user());
            java.time.LocalDate from = java.time.LocalDate.now().minusDays("2".equals(c.p("type")) ? 0 : 6);
            List<Map<String, Object>> clubs = new ArrayList<>();
            for (Map<String, Object> club : c.store.list("clubs")) {
                int active = 0;
                for (Map<String, Object> m : Call.where(c.store.list("club_members"), "club_id", club.get("club_id"))) {
                    for (Map<String, Object> cl : Call.where(c.store.list("club_task_claims"), "user_id", m.get("user_id"))) {
                        if (!java.time.LocalDate.parse(String.valueOf(cl.get("day"))).isBefore(from)) active += num(cl.get("active_value"));
                    }
                }
                clubs.add(map("club_id", String.valueOf(club.get("club_id")), "logo", club.get("logo_url"), "name", club.get("name"),
                        "active_value", String.valueOf(active), "is_self", mine != null && club.get("club_id").equals(mine.get("club_id")) ? "1" : "0"));
            }
            clubs.sort((a, b) -> Integer.compare(num(b.get("active_value")), num(a.get("active_value"))));
            Map<String, Object> self = null;
            for (int i = 0; i < clubs.size(); i++) {
                clubs.get(i).put("active_rank", String.valueOf(i + 1));
                if (c.p("club_id").equals(clubs.get(i).get("club_id"))) self = clubs.get(i);
            }
            if (self == null) throw new Call.Fail("error_1104", "no such club: " + c.p("club_id"));
            return map("banner", c.store.config.getOrDefault("club_rank_banner", ""), "club_name", self.get("name"),
                    "active_value", self.get("active_value"), "active_rank", self.get("active_rank"), "club_list", c.page(clubs));
        });
        // the applications to the session user's club and its invitations (SquareActions' "club_joins"), newest first
        s.on("Club/get_club_join_list", c -> {
            Map<String, Object> m = membership(c, c.needUser());
            if (m == null) throw new Call.Fail("error_1101", "not in a club");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> j : Call.where(c.store.list("club_joins"), "club_id", m.get("club_id"))) {
                Map<String, Object> dealer = c.store.users.get(String.valueOf(j.get("deal_user_id")));
                out.add(map("join_id", num(j.get("join_id")), "type", num(j.get("type")), "content", j.get("content"),
                        "create_time", j.get("create_date"), "tags", recruitTags(c, j.get("tags")),
                        "join_user", clubUser(c.store.users.get(String.valueOf(j.get("user_id")))),
                        "invite_by", clubUser(c.store.users.get(String.valueOf(j.get("from_user_id")))), "deal_by", clubUser(dealer),
                        "status", map("join_status_id", num(j.get("status")), "name", SquareActions.JOIN_STATES[num(j.get("status"))])));
            }
            return map("list", c.page(out));
        });
        // the posts to the session user's club's post bar (WeiboActions' "region_posts" of the club's id), newest first;
        // type 2 opens the post (region_id is its id)
        s.on("Club/get_region_message_list", c -> {
            Map<String, Object> m = membership(c, c.needUser());
            if (m == null) throw new Call.Fail("error_1101", "not in a club");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : Call.where(c.store.list("region_posts"), "region_id", m.get("club_id"))) {
                Map<String, Object> who = c.store.users.get(String.valueOf(p.get("user_id")));
                List<?> images = p.get("img_list") instanceof List ? (List<?>) p.get("img_list") : new ArrayList<>();
                Object img = images.isEmpty() ? "" : images.get(0) instanceof Map ? ((Map<?, ?>) images.get(0)).get("url") : images.get(0);
                out.add(map("message_id", String.valueOf(p.get("post_id")), "type", 2, "region_id", String.valueOf(p.get("post_id")),
                        "avatar", who == null ? "" : who.get("avatar"), "identityLevel", 0, "nickname", who == null ? "" : who.get("nickname"),
                        "content", "posted " + p.get("title"), "sp_content", p.get("title"), "message_img", img));
            }
            return map("list", c.page(out));
        });
    }

    /** The "recruit_tags" of a note's comma-joined tag ids. */
    private static List<Map<String, Object>> recruitTags(Call c, Object ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : String.valueOf(ids).split(",")) out.addAll(Call.where(c.store.list("recruit_tags"), "id", id.trim()));
        return out;
    }

    /** ClubUser, or null. */
    private static Map<String, Object> clubUser(Map<String, Object> u) {
        return u == null ? null : map("user_id", num(u.get("user_id")), "avatar", u.get("avatar"), "identity_level", 0,
                "nickname", u.get("nickname"), "sex", num(u.get("sex")));
    }

    /** The activity the user's task awards earned today. */
    private static int todayActive(Call c, Map<String, Object> u) {
        int active = 0;
        for (Map<String, Object> cl : Call.where(c.store.list("club_task_claims"), "user_id", u.get("user_id"))) {
            if (today().equals(cl.get("day"))) active += num(cl.get("active_value"));
        }
        return active;
    }

    /** A box of today's activity: 0 not reached, 1 to open, 2 opened today ("club_task_box_claims"). */
    private static int boxStatus(Call c, Map<String, Object> u, Map<String, Object> box, int active) {
        for (Map<String, Object> cl : Call.where(Call.where(c.store.list("club_task_box_claims"), "user_id", u.get("user_id")), "level", box.get("level"))) {
            if (today().equals(cl.get("day"))) return 2;
        }
        return active >= num(box.get("active_value")) ? 1 : 0;
    }

    /** ComicClubTask: the day's activity, its boxes and tasks. */
    private static Map<String, Object> tasks(Call c, Map<String, Object> u) {
        if (membership(c, u) == null) throw new Call.Fail("error_1101", "not in a club");
        int active = todayActive(c, u);
        List<Map<String, Object>> boxes = new ArrayList<>();
        int total = 0;
        for (Map<String, Object> b : c.store.list("club_task_boxes")) {
            total = Math.max(total, num(b.get("active_value")));
            boxes.add(map("level", num(b.get("level")), "active_value", num(b.get("active_value")),
                    "status", boxStatus(c, u, b, active)));
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> t : c.store.list("club_tasks")) {
            Map<String, Object> o = new java.util.LinkedHashMap<>(t);
            o.put("status", taskStatus(c, u, t));
            items.add(o);
        }
        return map("active_today_value", active, "active_total_value", total, "award_today", boxes, "task_today", items);
    }

    /** ComicClubContribution: member_list best first, and my_info with my_rank. */
    private static Map<String, Object> contribution(Call c, Map<String, Object> u, boolean today) {
        Map<String, Object> m = membership(c, u);
        if (m == null) throw new Call.Fail("error_1101", "not in a club");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : Call.where(c.store.list("club_members"), "club_id", m.get("club_id"))) {
            Map<String, Object> who = c.store.users.get(String.valueOf(o.get("user_id")));
            if (who == null) continue;
            int active = 0;
            for (Map<String, Object> cl : Call.where(c.store.list("club_task_claims"), "user_id", o.get("user_id"))) {
                if (!today || today().equals(cl.get("day"))) active += num(cl.get("active_value"));
            }
            list.add(map("user_id", String.valueOf(o.get("user_id")), "nick_name", who.get("nickname"), "avatar", who.get("avatar"),
                    "identity_level", 0, "active_value", String.valueOf(active)));
        }
        list.sort((a, b) -> Integer.compare(num(b.get("active_value")), num(a.get("active_value"))));
        Map<String, Object> mine = null;
        for (int i = 0; i < list.size(); i++) {
            if (String.valueOf(u.get("user_id")).equals(list.get(i).get("user_id"))) {
                mine = new java.util.LinkedHashMap<>(list.get(i));
                mine.put("my_rank", i + 1);
            }
        }
        return map("member_list", list, "my_info", mine);
    }

    /** 0 not done, 1 done, 2 award taken (today). */
    private static int taskStatus(Call c, Map<String, Object> u, Map<String, Object> task) {
        for (Map<String, Object> cl : Call.where(c.store.list("club_task_claims"), "user_id", u.get("user_id"))) {
            if (today().equals(cl.get("day")) && String.valueOf(task.get("type")).equals(String.valueOf(cl.get("type")))) return 2;
        }
        Map<String, Object> m = membership(c, u);
        return "sign_in".equals(task.get("type")) && m != null && today().equals(m.get("sign_day")) ? 1 : 0;
    }

    /** UserAsset */
    static Map<String, Object> asset(Map<String, Object> u) {
        return map("coins", num(u.get("coins")), "active", num(u.get("active")), "gems", num(u.get("gems")),
                "cloth_ticket", num(u.get("cloth_ticket")));
    }

    private static boolean exchanged(Call c, Map<String, Object> u, Map<String, Object> goods) {
        for (Map<String, Object> e : Call.where(c.store.list("club_goods_exchanges"), "user_id", u.get("user_id"))) {
            if (String.valueOf(goods.get("goods_id")).equals(String.valueOf(e.get("goods_id")))) return true;
        }
        return false;
    }

    /** The user's membership, or null. */
    static Map<String, Object> membership(Call c, Map<String, Object> u) {
        List<Map<String, Object>> l = Call.where(c.store.list("club_members"), "user_id", u.get("user_id"));
        return l.isEmpty() ? null : l.get(0);
    }

    /** The membership of the user with this id, or error_888. */
    private static Map<String, Object> clubMember(Call c, String userId) {
        for (Map<String, Object> m : c.store.list("club_members")) {
            if (userId.equals(String.valueOf(m.get("user_id")))) return m;
        }
        throw new Call.Fail("error_888", "no such member: " + userId);
    }

    static Map<String, Object> club(Call c, String id) {
        List<Map<String, Object>> l = Call.where(c.store.list("clubs"), "club_id", id);
        if (l.isEmpty()) throw new Call.Fail("error_1104", "no such club: " + id);
        return l.get(0);
    }

    /** ClubInfo */
    static Map<String, Object> info(Call c, Map<String, Object> club) {
        Map<String, Object> i = new java.util.LinkedHashMap<>(club);
        i.put("member_num", members(c, club).size());
        return i;
    }

    /** The members as ComicClubMember: the leader first, then by joining. */
    static List<Map<String, Object>> members(Call c, Map<String, Object> club) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> ms = new ArrayList<>(Call.where(c.store.list("club_members"), "club_id", club.get("club_id")));
        ms.sort((a, b) -> Integer.compare(num(a.get("member_type_id")), num(b.get("member_type_id"))));
        for (Map<String, Object> m : ms) {
            Map<String, Object> u = c.store.users.get(String.valueOf(m.get("user_id")));
            if (u == null) continue;
            out.add(map("user_id", num(u.get("user_id")), "nickname", u.get("nickname"), "avatar", u.get("avatar"),
                    "sex", u.get("sex"), "join_time", m.get("join_time"), "is_vip", 0, "award_count", 0,
                    "type", post(num(m.get("member_type_id")))));
        }
        return out;
    }

    /** ClubHomePageData for the session's user (who may be in it, in another club, or in none). */
    private static Map<String, Object> page(Call c, Map<String, Object> club) {
        Map<String, Object> u = c.user();
        Map<String, Object> m = u == null ? null : membership(c, u);
        boolean inThis = m != null && club.get("club_id").equals(m.get("club_id"));
        List<Map<String, Object>> members = members(c, club);
        int status;
        if (inThis) status = 3;
        else if (m != null || num(club.get("allow_apply")) == 0 || members.size() >= num(club.get("allow_member_num"))) status = 0;
        else status = num(club.get("no_audit")) == 1 ? 6 : 1;
        String today = today();
        Map<String, Object> p = info(c, club);
        p.put("member_list", members);
        p.put("user_type", post(inThis ? num(m.get("member_type_id")) : 0));
        p.put("status", map("join_permiss_status_id", status, "name", ""));
        p.put("is_sign", inThis && today.equals(m.get("sign_day")) ? 1 : 0);
        p.put("message_num", inThis ? String.valueOf(ClubSocialActions.clubUnread(c, u, m)) : "0");
        p.put("work_comment_num_new", "0");
        p.put("has_follow", ClubSocialActions.follows(c, u, club) ? 1 : 0);
        p.put("active_rank", rank(c, club));
        p.put("rank_status", 0);
        p.put("create_club_coins", String.valueOf(CREATE_COINS));
        return p;
    }

    /** The club's place among all clubs by members, then age. */
    private static int rank(Call c, Map<String, Object> club) {
        int rank = 1, own = members(c, club).size();
        for (Map<String, Object> o : c.store.list("clubs")) {
            if (o != club && members(c, o).size() > own) rank++;
        }
        return rank;
    }

    private static Map<String, Object> post(int type) {
        return map("member_type_id", type, "name", type == 1 ? "leader" : type == 3 ? "member" : "");
    }
}
