// Stand-in for the app's back end (not available): the actions of the user centre, settings and onboarding.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;
import static stubserver.Call.num;

/**
 * Follows are the start actions' "follow_objs" entries with obj_type 1 (follower_id follows obj_id).
 * Gems-to-coins offers are the list "coins_exchange_scales" ({gems, coins, money, android_item}), gems recharge
 * offers "gems_charge_scales" ({gems, money, android_item, url}); the
 * coins and gems logs are "coins_log" ({log_id, user_id, log_coin_num, log_desc, log_time}) and "gems_log"
 * (the same with log_gem_num and log_status). The privacy switches are the list
 * "privacy_settings" ({type, title}); a user's choice is kept in the profile as "privacy_TYPE" (1 allowed).
 * Interest tags are the list "tags" (as WorksActions answers them); a user's choice is kept in the profile as "tag_ids".
 * The onboarding recommends the other users sharing one of the chosen tags whom the user does not follow yet (obj_type 1),
 * and User/user_follow_objs follows those picked ("1_ID", as User/follow does; error_4502 for another kind).
 * The gold-gem switch (gold gems may pay) is the profile's "allow_gold_gem" (0 until set); the club invite switch
 * is ClubSocialActions' "allow_invite" (on until set).
 * A bound phone is the Store's phones entry (phone -> user id).
 * Error codes: error_888 missing parameter, error_303 wrong code or phone bound to another user, error_306 not logged in, error_1802 no such user,
 * error_1701 not enough gems.
 */
public final class UserActions {
    private UserActions() {
    }

    public static void register(StubServer s) {
        // the content check: the text with every listed word masked by '*' (the app compares it with what it sent);

        // another user's page: the profile, the counts, whether the session user follows them and is their friend
        s.on("User/user_info", c -> {
            c.need("user_id");
            Map<String, Object> u = user(c, c.p("user_id"));
            Map<String, Object> p = StartActions.profile(c, u);
            p.put("is_friend", LiveActions.isFriend(c, c.userId(), String.valueOf(u.get("user_id"))) ? 1 : 0);
            return map("profile", p, "fans_count", p.get("fans_count"), "follows_count", p.get("follows_count"),
                    "has_follow", follows(c, c.userId(), c.p("user_id")) ? "1" : "0", "is_allow_look_follow", 1);
        });
        // another user's home cards: the clubs and channels they joined, the serials they made and the serials they liked
        // (the first three of each), when there are any
        s.on("UserHomePage/get_user_home_tab_info", c -> {
            Map<String, Object> u = user(c, c.p("user_id"));
            List<Map<String, Object>> box = new ArrayList<>();
            List<Map<String, Object>> joined = joined(c, c.p("user_id"));
            if (!joined.isEmpty()) box.add(map("join_list", map("list", joined.subList(0, Math.min(3, joined.size())))));
            List<Map<String, Object>> works = serials(c, u);
            if (!works.isEmpty()) box.add(map("works_list", map("serials_count", works.size(), "serials_works", works.subList(0, Math.min(3, works.size())))));
            List<Map<String, Object>> liked = ChannelAndSerialActions.likedRows(c, ChannelAndSerialActions.likes(c, c.p("user_id")));
            if (!liked.isEmpty()) box.add(map("like_works_list", map("serials_works", liked.subList(0, Math.min(3, liked.size())))));
            return map("box_list", box);
        });
        // the clubs (obj_type 1) then channels (obj_type 3) that user_id is a member of
        s.on("UserHomePage/get_user_joined_list", c -> {
            c.need("user_id");
            user(c, c.p("user_id"));
            return map("list", c.page(joined(c, c.p("user_id"))));
        });
        // follow and fans lists: of user_id, else of the session user
        s.on("User/follow_list", c -> map("follow_list", profiles(c, c.page(followed(c, owner(c))))));
        s.on("User/my_fans", c -> map("fans", profiles(c, c.page(fans(c, owner(c))))));
        s.on("UserHomePage/get_follow_list", c -> map("list", items(c, c.page(followed(c, owner(c))))));
        // wealth: balances, the gems-to-coins offers and the exchange itself
        s.on("UserExtend/get_my_wealth", c -> {
            Map<String, Object> u = c.needUser();
            return map("gold_gems", u.get("gold_gems"), "gems", u.get("gems"), "coins", u.get("coins"),
                    "gifts", Call.where(c.store.list("gifts"), "to_user_id", u.get("user_id")).size(), "has_new", 0, "has_gold_new", 0,
                    "allow_gold_gem", num(u.get("allow_gold_gem")));
        });
        s.on("UserRes/get_my_coins", c -> {
            Map<String, Object> u = c.needUser();
            return map("coins", u.get("coins"), "gems", u.get("gems"), "has_new", 0);
        });
        s.on("UserRes/get_coins_info", c -> map("exg_scale", c.store.list("coins_exchange_scales"),
                "activity_desc", c.store.config.containsKey("coins_activity_desc") ? c.store.config.get("coins_activity_desc") : ""));
        s.on("UserRes/exchange_coins", c -> {
            c.need("use_gems");
            Map<String, Object> u = c.needUser();
            Map<String, Object> scale = null;
            for (Map<String, Object> m : c.store.list("coins_exchange_scales")) {
                if (c.p("use_gems").equals(String.valueOf(m.get("gems")))) scale = m;
            }
            if (scale == null) throw new Call.Fail("error_888", "no such offer: " + c.p("use_gems"));
            int gems = num(u.get("gems")), use = num(scale.get("gems")), got = num(scale.get("coins"));
            if (gems < use) throw new Call.Fail("error_1701", "not enough gems");
            u.put("gems", gems - use);
            u.put("coins", num(u.get("coins")) + got);
            String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
            String desc = use + " gems for " + got + " coins";
            c.store.list("gems_log").add(0, map("log_id", String.valueOf(c.store.list("gems_log").size() + 1), "user_id", u.get("user_id"),
                    "log_gem_num", "-" + use, "log_desc", desc, "log_time", time, "log_status", 0));
            c.store.list("coins_log").add(0, map("log_id", String.valueOf(c.store.list("coins_log").size() + 1), "user_id", u.get("user_id"),
                    "log_coin_num", "+" + got, "log_desc", desc, "log_time", time));
            return map("coins", u.get("coins"), "gems", u.get("gems"));
        });
        // the gems recharge offers (paid through the payment stand-ins, which answer unpaid)
        s.on("UserRes/get_charge_scales", c -> map("charge_scale", c.store.list("gems_charge_scales"), "allow_gold_gem", c.user() == null ? 0 : num(c.user().get("allow_gold_gem")),
                "activity_desc", "", "desc", ""));
        // gold gems (income): the balance, the gold-gems-to-gems offer (config "gold_gems_exchange_scale" {gems, gold_gems}),
        // the exchange and its log "gold_gems_log" (as "gems_log")
        s.on("UserRes/get_my_gems", c -> {
            Map<String, Object> u = c.needUser();
            return map("gems", u.get("gems"), "gold_gems", u.get("gold_gems"),
                    "contribution_fee_income", num(u.get("contribution_fee_income")), "has_income_new", 0);
        });
        s.on("UserRes/exchange_gems_info", c -> map("exg_scale", goldScale(c), "gold_gems", c.needUser().get("gold_gems")));
        s.on("UserRes/exchange_gems", c -> {
            c.need("use_gems");
            Map<String, Object> u = c.needUser();
            Map<String, Object> scale = goldScale(c);
            int use = c.num("use_gems", 0), gold = num(u.get("gold_gems"));
            if (use <= 0) throw new Call.Fail("error_888", "nothing to exchange");
            if (gold < use) throw new Call.Fail("error_1701", "not enough gold gems");
            int got = use * num(scale.get("gems")) / num(scale.get("gold_gems"));
            u.put("gold_gems", gold - use);
            u.put("gems", num(u.get("gems")) + got);
            c.store.list("gold_gems_log").add(0, map("log_id", String.valueOf(c.store.list("gold_gems_log").size() + 1),
                    "user_id", u.get("user_id"), "log_gem_num", "-" + use, "log_desc", use + " gold gems for " + got + " gems",
                    "log_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()), "log_status", 0));
            return map("result", true);
        });
        s.on("UserRes/get_gold_gems_log", c -> map("log_list",
                c.page(Call.where(c.store.list("gold_gems_log"), "user_id", c.needUser().get("user_id")))));
        // the session user's coins and gems logs, newest first (data {"log_list": [...]})
        s.on("UserRes/get_coins_log", c -> map("log_list",
                c.page(Call.where(c.store.list("coins_log"), "user_id", c.needUser().get("user_id")))));
        s.on("UserRes/get_gems_log", c -> map("log_list",
                c.page(Call.where(c.store.list("gems_log"), "user_id", c.needUser().get("user_id")))));
        // privacy switches: every listed one, allowed unless the user closed it
        s.on("UserHomePage/get_privacy_setting_list", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : c.store.list("privacy_settings")) {
                Object allow = u.get("privacy_" + p.get("type"));
                out.add(map("type", p.get("type"), "title", p.get("title"), "is_allow", allow == null ? 1 : allow));
            }
            return map("list", out);
        });
        s.on("UserHomePage/modify_privacy_setting_info", c -> {
            c.need("type", "is_close");
            Map<String, Object> u = c.needUser();
            if (Call.where(c.store.list("privacy_settings"), "type", c.p("type")).isEmpty()) {
                throw new Call.Fail("error_888", "no such privacy setting: " + c.p("type"));
            }
            u.put("privacy_" + c.p("type"), "1".equals(c.p("is_close")) ? 0 : 1);
            return null;
        });
        // onboarding: the interest tags (data is the list itself, AutoResponseWrapper<List<Tag>>) and the
        // user's choice; the answer is 1 when these are the user's first tags (AutoResponseWrapper<Integer>)
        s.on("User/save_user_tag", c -> {
            c.need("tag_names");
            Map<String, Object> u = c.needUser();
            for (String id : c.p("tag_names").split(",")) {
                if (Call.where(WorksActions.tagList(c), "id", id.trim()).isEmpty()) throw new Call.Fail("error_888", "no such tag: " + id);
            }
            boolean first = u.get("tag_ids") == null;
            u.put("tag_ids", c.p("tag_names"));
            return first ? 1 : 0;
        });
        // onboarding's recommended users for the chosen tags (tag_names: tag ids), and following the picked ones
        s.on("User/get_recommend_user_list", c -> {
            Map<String, Object> me = c.needUser();
            List<String> chosen = java.util.Arrays.asList(c.p("tag_names").split(","));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> u : c.store.users.values()) {
                if (u == me || follows(c, (String) me.get("user_id"), (String) u.get("user_id"))) continue;
                for (String t : String.valueOf(u.getOrDefault("tag_ids", "")).split(",")) {
                    if (!t.trim().isEmpty() && chosen.contains(t.trim())) {
                        out.add(map("obj_id", u.get("user_id"), "obj_type", 1, "obj_img", u.get("avatar"), "obj_name", u.get("nickname"),
                                "identity_level", num(u.get("identity_level"))));
                        break;
                    }
                }
            }
            return out;
        });
        s.on("User/user_follow_objs", c -> {
            Map<String, Object> me = c.needUser();
            for (String id : c.p("ids").split(",")) {
                if (id.trim().isEmpty()) continue;
                if (!id.trim().startsWith("1_")) throw new Call.Fail("error_4502", "cannot follow this: " + id);
                StartActions.follow(c, me, id.trim().substring(2));
            }
            return null;
        });
        // the gold-gem switch (UserSetupActivity): read, and set by set_flag (1 on); answers 1, set
        s.on("User/get_gold_gem_switch", c -> map("allow_gold_gem", num(c.needUser().get("allow_gold_gem"))));
        s.on("User/set_gold_gem_switch", c -> {
            c.need("set_flag");
            Map<String, Object> u = c.needUser();
            u.put("allow_gold_gem", c.num("set_flag", 0) == 1 ? 1 : 0);
            return 1;
        });
        // the club invite switch of a user in no club: its state ("true"/"false") and flipping it
        s.on("User/is_allow_invite", c -> map("result", String.valueOf(c.needUser().get("allow_invite") == null
                || num(c.user().get("allow_invite")) == 1)));
        s.on("User/switch_allow_invite", c -> {
            Map<String, Object> u = c.needUser();
            boolean on = u.get("allow_invite") == null || num(u.get("allow_invite")) == 1;
            u.put("allow_invite", on ? 0 : 1);
            return map("result", String.valueOf(!on));
        });
        // bind (or change) the session user's phone with the code texted by User/get_verified; a number new to the
        // back end needs a password. The first binding earns the reward the operator set (bind_phone_action 2).
        s.on("User/edit_bind_phone", c -> {
            c.need("phone_num", "captcha");
            Map<String, Object> u = c.needUser();
            String phone = c.p("phone_num"), id = (String) u.get("user_id");
            String code = c.store.codes.get(phone);
            if (code == null || !code.equals(c.p("captcha"))) throw new Call.Fail("error_303", "wrong verification code");
            String owner = c.store.phones.get(phone);
            if (owner != null && !owner.equals(id)) throw new Call.Fail("error_303", "this phone is already bound");
            if (owner == null) c.need("password");
            boolean first = !c.store.phones.containsValue(id);
            c.store.phones.values().remove(id);
            c.store.phones.put(phone, id);
            if (!c.p("password").isEmpty()) c.store.passwords.put(id, c.p("password"));
            c.store.codes.remove(phone);
            boolean reward = first && "2".equals(String.valueOf(c.store.config.get("bind_phone_action")));
            int type = num(c.store.config.get("bind_phone_reward_type")), n = num(c.store.config.get("bind_phone_reward_num"));
            if (reward) u.put(type == 1 ? "coins" : "gems", num(u.get(type == 1 ? "coins" : "gems")) + n);
            return map("reward_status", reward ? 1 : 0, "reward_type", type, "reward_num", reward ? n : 0);
        });
        s.on("UserHomePage/get_fan_list", c -> map("list", items(c, c.page(fans(c, owner(c))))));
    }

    private static final String[] SIGNS = {"Capricorn", "Aquarius", "Pisces", "Aries", "Taurus", "Gemini", "Cancer",
            "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius"};
    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22}; // first day of the next sign, by month

    /**
     * The profile's birthday ("Y-M-D", or "M-D" without a year) and star sign ({key 1-12 from Capricorn,
     * name}), from the year_id, month_id and day_id that User/user_edit keeps, written as the app's birthday
     * setter sends them; unset, they are 0: "0-0-0" and the sign {key 0, name ""}. The age counts from the
     * year this year, 0 without one.
     */
    static void birthday(Map<String, Object> u, Map<String, Object> p) {
        String y = u.get("year_id") == null ? "" : String.valueOf(u.get("year_id"));
        int m = num(u.get("month_id")), d = num(u.get("day_id"));
        p.put("age", y.matches("\\d{4}") ? java.time.LocalDate.now().getYear() - Integer.parseInt(y) : 0);
        if (m < 1 || m > 12 || d < 1) {
            p.put("birthday", "0-0-0");
            p.put("constellation", map("key", 0, "name", ""));
            return;
        }
        p.put("birthday", (y.isEmpty() ? "" : y + "-") + m + "-" + d);
        int k = d < SIGN_START[m - 1] ? m - 1 : m % 12;
        p.put("constellation", map("key", k + 1, "name", SIGNS[k]));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> goldScale(Call c) {
        Object scale = c.store.config.get("gold_gems_exchange_scale");
        if (!(scale instanceof Map) || num(((Map<String, Object>) scale).get("gold_gems")) <= 0) {
            throw new Call.Fail("error_888", "no gold gems exchange offer");
        }
        return (Map<String, Object>) scale;
    }

    static Map<String, Object> user(Call c, String id) {
        Map<String, Object> u = c.store.users.get(id);
        if (u == null) throw new Call.Fail("error_1802", "no such user");
        return u;
    }

    /**
     * The clubs and channels id is a member of, as UserJoinItem reads them; member_desc is the member's post in the
     * app's words: a club's 1 社长, 2 管理员, 3 普通成员 (PlanCommentView), a channel's 1 主编, 4 副主编
     * (ChannelMemberItem), 2 编辑 (a member joins by "申请编辑"); is_follow whether the session user follows it.
     */
    private static List<Map<String, Object>> joined(Call c, String id) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : Call.where(c.store.list("club_members"), "user_id", id)) {
            for (Map<String, Object> club : Call.where(c.store.list("clubs"), "club_id", m.get("club_id"))) {
                out.add(map("obj_id", club.get("club_id"), "obj_type", 1, "obj_title", club.get("name"), "obj_thumb", club.getOrDefault("logo_url", ""),
                        "member_desc", new String[]{"", "社长", "管理员", "普通成员"}[Math.min(3, Math.max(0, num(m.get("member_type_id"))))],
                        "is_follow", ClubSocialActions.follows(c, c.user(), club) ? 1 : 0));
            }
        }
        for (Map<String, Object> m : Call.where(c.store.list("channel_members"), "user_id", id)) {
            for (Map<String, Object> ch : Call.where(c.store.list("channels"), "channel_id", m.get("channel_id"))) {
                out.add(map("obj_id", ch.get("channel_id"), "obj_type", 3, "obj_title", ch.get("title"), "obj_thumb", ch.getOrDefault("title_image", ""),
                        "member_desc", new String[]{"", "主编", "编辑", "", "副主编"}[Math.min(4, Math.max(0, num(m.get("member_type"))))],
                        "is_follow", Call.where(Call.where(c.store.list("channel_follows"), "channel_id", ch.get("channel_id")), "user_id", c.userId()).isEmpty() ? 0 : 1));
            }
        }
        return out;
    }

    /** The comic (3), drama (13) and movie (21) serials the user made, as SerialsWorks reads them. */
    static List<Map<String, Object>> serials(Call c, Map<String, Object> u) {
        List<Map<String, Object>> out = WorksActions.myGroups(c, u);
        for (Map<String, Object> g : Call.where(c.store.list("drama_groups"), "user_id", u.get("user_id"))) {
            out.add(map("group_id", g.get("group_id"), "type", 13, "title", g.get("title"), "title_image", g.getOrDefault("title_image", ""),
                    "latest_index", Call.where(c.store.list("dramas"), "group_id", g.get("group_id")).size()));
        }
        for (Map<String, Object> g : Call.where(c.store.list("movie_groups"), "user_id", u.get("user_id"))) {
            out.add(map("group_id", g.get("group_id"), "type", 21, "title", g.get("title"), "title_image", g.getOrDefault("title_image", ""),
                    "latest_index", Call.where(c.store.list("movie_singles"), "group_id", g.get("group_id")).size()));
        }
        return out;
    }

    private static String owner(Call c) {
        if (!c.p("user_id").isEmpty()) return (String) user(c, c.p("user_id")).get("user_id");
        return (String) c.needUser().get("user_id");
    }

    static boolean follows(Call c, String follower, String id) {
        return !Call.where(Call.where(Call.where(c.store.list("follow_objs"), "follower_id", follower), "obj_type", 1), "obj_id", id).isEmpty();
    }

    /** Users that id follows, newest follow first. */
    static List<Map<String, Object>> followed(Call c, String id) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : Call.where(Call.where(c.store.list("follow_objs"), "follower_id", id), "obj_type", 1)) {
            Map<String, Object> u = c.store.users.get(String.valueOf(f.get("obj_id")));
            if (u != null) out.add(u);
        }
        return out;
    }

    /** Users that follow id, newest first. */
    private static List<Map<String, Object>> fans(Call c, String id) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : Call.where(Call.where(c.store.list("follow_objs"), "obj_id", id), "obj_type", 1)) {
            Map<String, Object> u = c.store.users.get(String.valueOf(f.get("follower_id")));
            if (u != null) out.add(u);
        }
        return out;
    }

    private static List<Map<String, Object>> profiles(Call c, List<Map<String, Object>> users) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : users) out.add(StartActions.profile(c, u));
        return out;
    }

    /** {has_follow, user_profile} rows; has_follow is whether the session user follows that one. */
    private static List<Map<String, Object>> items(Call c, List<Map<String, Object>> users) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : users) {
            out.add(map("has_follow", follows(c, c.userId(), (String) u.get("user_id")) ? 1 : 0, "user_profile", StartActions.profile(c, u)));
        }
        return out;
    }
}
