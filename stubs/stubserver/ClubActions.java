// Stand-in for the app's back end (not available): the actions of comic clubs (create, home, members, sign-in, join, dismiss).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Clubs are kept in the list "clubs" (club_id, name, descp, logo_url, level, allow_member_num,
 * allow_apply, no_audit, created), their members in "club_members" (club_id, user_id,
 * member_type_id 1 leader / 3 member, join_time, sign_day, sign_award). A user is in one club at
 * most. Answers are shaped as the app's ClubInfo, ClubHomePageData, ComicClubMember,
 * ComicClubPermission(Item) and SignInData read them. Error codes: error_888 missing parameter,
 * error_306 not logged in, error_1101 not in (or not leading) the club, error_1102 already in a
 * club, error_1103 not enough coins, error_1104 no such club.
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
                        "join_time", now(), "sign_day", "", "sign_award", "0"));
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
        // the session user's own club, as its home shows it
        s.on("Club/club_home_page", c -> {
            Map<String, Object> m = membership(c, c.needUser());
            if (m == null) throw new Call.Fail("error_1101", "not in a club");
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
                        "member_type_id", 3, "join_time", now(), "sign_day", "", "sign_award", "0"));
            }
            return map("result", open);
        });
        // today's sign-in to the session user's club: the first of the day earns the award
        s.on("Club/club_sign_in", c -> {
            Map<String, Object> u = c.needUser();
            Map<String, Object> m = membership(c, u);
            if (m == null) throw new Call.Fail("error_1101", "not in a club");
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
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
    }

    /** The user's membership, or null. */
    static Map<String, Object> membership(Call c, Map<String, Object> u) {
        List<Map<String, Object>> l = Call.where(c.store.list("club_members"), "user_id", u.get("user_id"));
        return l.isEmpty() ? null : l.get(0);
    }

    static Map<String, Object> club(Call c, String id) {
        List<Map<String, Object>> l = Call.where(c.store.list("clubs"), "club_id", id);
        if (l.isEmpty()) throw new Call.Fail("error_1104", "no such club: " + id);
        return l.get(0);
    }

    /** ClubInfo */
    private static Map<String, Object> info(Call c, Map<String, Object> club) {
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
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Map<String, Object> p = info(c, club);
        p.put("member_list", members);
        p.put("user_type", post(inThis ? num(m.get("member_type_id")) : 0));
        p.put("status", map("join_permiss_status_id", status, "name", ""));
        p.put("is_sign", inThis && today.equals(m.get("sign_day")) ? 1 : 0);
        p.put("message_num", "0");
        p.put("work_comment_num_new", "0");
        p.put("has_follow", 0);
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

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static int num(Object o) {
        try {
            return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
