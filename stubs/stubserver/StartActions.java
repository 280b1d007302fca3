// Stand-in for the app's back end (not available): the actions of the start path (install, sign-up, log-in, profile, home lists).
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stubserver.Call.map;

/**
 * Error codes: error_888 missing parameter, error_306 not logged in, error_1802 no such user,
 * error_303 wrong password / code or phone taken, error_375 nickname taken or over 15 characters.
 * Third-party accounts (QQ, WeChat, Weibo as the sign-in SDK authorised them) are bound in "bound_accounts" (user_id,
 * name: qq/wechat/weibo, username: the platform's uid, token), one a platform for each user; the logins answer them as
 * "accounts". Error codes: error_371 the platform's uid is bound already (the login goes on with it), error_4501 not bound.
 * The beta programme's users are "beta_users" (user_id); the operator's switches "app_switches" (type, status); the
 * app's shares "app_shares" (user_id, time).
 */
public final class StartActions {
    private static final SecureRandom RANDOM = new SecureRandom();

    private StartActions() {
    }

    public static void register(StubServer s) {
        // install: a new device user with a session token
        s.on("App/install", c -> {
            Map<String, Object> u = c.store.newUser();
            u.put("device", c.p("device_model"));
            u.put("language", c.p("language"));
            String token = UUID.randomUUID().toString().replace("-", "");
            c.store.sessions.put(token, (String) u.get("user_id"));
            return map("install_token", token, "user_id", u.get("user_id"));
        });
        s.on("SplashScreen/news_splash_screen_list", c -> map("splash_screen_list", c.store.list("splash_screen_list")));

        s.on("User/check_phone", c -> {
            c.need("phone_num");
            return map("check_flag", c.store.userByPhone(c.p("phone_num")) != null);
        });
        s.on("User/get_verified", c -> {
            c.need("phone_num");
            sendCode(c, c.p("phone_num"));
            return null;
        });
        s.on("User/new_register", c -> {
            c.need("phone_num", "pwd", "check_code");
            String phone = c.p("phone_num");
            checkCode(c, phone);
            if (c.store.userByPhone(phone) != null) throw new Call.Fail("error_303", "this phone is already registered");
            // the device user of this session becomes the registered user, else a new one
            Map<String, Object> u = c.user();
            if (u == null || u.get("v") != null) u = c.store.newUser();
            c.store.register(u, phone, c.p("pwd"));
            c.store.codes.remove(phone);
            return map("user_id", u.get("user_id"));
        });
        s.on("User/reset_pwd", c -> {
            c.need("phone_num", "pwd", "check_code");
            Map<String, Object> u = c.store.userByPhone(c.p("phone_num"));
            if (u == null) throw new Call.Fail("error_1802", "no such user");
            checkCode(c, c.p("phone_num"));
            c.store.passwords.put((String) u.get("user_id"), c.p("pwd"));
            c.store.codes.remove(c.p("phone_num"));
            return null;
        });
        // log in with phone and password, or phone and a code from get_verified
        s.on("User/login", c -> {
            c.need("user");
            if (c.p("password").isEmpty() && c.p("check_code").isEmpty()) c.need("password");
            Map<String, Object> u = c.store.userByPhone(c.p("user"));
            if (u == null) throw new Call.Fail("error_1802", "no such user");
            String id = (String) u.get("user_id");
            if (!c.p("password").isEmpty()) {
                if (!c.p("password").equals(c.store.passwords.get(id))) throw new Call.Fail("error_303", "wrong password");
            } else {
                checkCode(c, c.p("user"));
                c.store.codes.remove(c.p("user"));
            }
            if (c.token == null) throw new Call.Fail("error_306", "no session, install first");
            c.store.sessions.put(c.token, id);
            return map("profile", profile(c, u), "accounts", accounts(c, u));
        });
        s.on("User/user_profile", c -> profile(c, c.needUser()));
        s.on("User/user_edit", c -> {
            Map<String, Object> u = c.needUser();
            String nick = c.p("nickname");
            if (!nick.isEmpty() && !nick.equals(u.get("nickname"))) {
                if (nick.length() > 15 || nicknameTaken(c, nick)) throw new Call.Fail("error_375", "nickname is taken or too long");
                u.put("nickname", nick);
            }
            if (!c.p("password").isEmpty()) c.store.passwords.put((String) u.get("user_id"), c.p("password"));
            for (String k : new String[]{"intro", "comment_notify", "favorite_notify", "notify_sound_enabled", "notify_sound",
                    "sfx", "vibration", "allow_favorite", "hide_all_comics", "sex", "location", "avatar", "year_id", "month_id"}) {
                if (c.params.containsKey(k)) u.put(k, c.p(k));
            }
            if (c.params.containsKey("date_id")) u.put("day_id", c.p("date_id"));
            return profile(c, u);
        });
        s.on("User/random_nickname", c -> {
            String nick;
            do {
                nick = "user" + (100000 + RANDOM.nextInt(900000));
            } while (nicknameTaken(c, nick));
            return map("nickname", nick);
        });
        s.on("User/is_guide_user", c -> map("result",
                Call.where(c.store.list("works"), "user_id", c.needUser().get("user_id")).isEmpty() ? 1 : 0));
        // follows (obj_type 1 = user), read by the follow tab and the profile counts
        s.on("User/follow", c -> {
            c.need("following_id");
            follow(c, c.needUser(), c.p("following_id"));
            return null;
        });
        s.on("User/follow_remove", c -> {
            c.need("following_id");
            String me = (String) c.needUser().get("user_id");
            c.store.list("follow_objs").removeAll(Call.where(Call.where(Call.where(c.store.list("follow_objs"),
                    "follower_id", me), "obj_type", 1), "obj_id", c.p("following_id")));
            return null;
        });
        // binding a third-party account the sign-in SDK authorised: from the account screen (is_register 0) to the
        // session user; from a login (is_register 1) a device user that is not registered yet takes it, else a new user
        s.on("User/bind_account", c -> {
            c.need("name", "username", "session_token");
            List<Map<String, Object>> bound = Call.where(Call.where(c.store.list("bound_accounts"), "name", c.p("name")), "username", c.p("username"));
            if (!bound.isEmpty()) throw new Call.Fail("error_371", "this account is bound already");
            Map<String, Object> u = c.needUser();
            if ("1".equals(c.p("is_register"))) {
                if (u.get("v") != null || !Call.where(c.store.list("bound_accounts"), "user_id", u.get("user_id")).isEmpty()) u = c.store.newUser();
                // the platform's profile, "avatar::nickname"
                String[] who = c.p("user_token").split("::", 2);
                if (who.length == 2 && !"null".equals(who[1]) && !nicknameTaken(c, who[1])) u.put("nickname", who[1]);
                if (!"null".equals(who[0])) u.put("avatar", who[0]);
                u.put("sex", c.p("sex"));
            }
            c.store.list("bound_accounts").removeAll(Call.where(Call.where(c.store.list("bound_accounts"), "user_id", u.get("user_id")), "name", c.p("name")));
            c.store.list("bound_accounts").add(map("user_id", u.get("user_id"), "name", c.p("name"), "username", c.p("username"), "token", c.p("session_token")));
            return null;
        });
        // logging in with a bound third-party account (a new user when nobody has it yet)
        s.on("User/thirdparty_login", c -> {
            c.need("name", "username", "session_token");
            if (c.token == null) throw new Call.Fail("error_306", "no session, install first");
            List<Map<String, Object>> bound = Call.where(Call.where(c.store.list("bound_accounts"), "name", c.p("name")), "username", c.p("username"));
            Map<String, Object> u;
            if (bound.isEmpty()) {
                u = c.store.newUser();
                c.store.list("bound_accounts").add(map("user_id", u.get("user_id"), "name", c.p("name"), "username", c.p("username"), "token", c.p("session_token")));
            } else {
                u = c.store.users.get(String.valueOf(bound.get(0).get("user_id")));
                bound.get(0).put("token", c.p("session_token"));
            }
            c.store.sessions.put(c.token, (String) u.get("user_id"));
            return map("profile", profile(c, u), "accounts", accounts(c, u));
        });
        s.on("User/unbind_account", c -> {
            c.need("name", "username");
            List<Map<String, Object>> bound = Call.where(Call.where(Call.where(c.store.list("bound_accounts"), "user_id", c.needUser().get("user_id")),
                    "name", c.p("name")), "username", c.p("username"));
            if (bound.isEmpty()) throw new Call.Fail("error_4501", "this account is not bound");
            c.store.list("bound_accounts").removeAll(bound);
            return null;
        });
        s.on("App/sync", c -> {
            Map<String, Object> u = c.needUser();
            return map("user_resource", map("coins", u.get("coins"), "gems", u.get("gems"), "gold_gems", u.get("gold_gems"),
                    "cloth_ticket", u.get("ticket")), "chuman_id", u.get("user_id"), "home_page_alert", HomeActions.alertStatus(c),
                    "alert_award_info", CommunityActions.updateAward(c, u));
        });
        // the beta programme: a user of the operator's "beta_users" (user_id) may take the config's beta_download_url
        s.on("App/beta_qualification_info", c -> {
            Map<String, Object> u = c.needUser();
            return map("is_allow", Call.where(c.store.list("beta_users"), "user_id", u.get("user_id")).isEmpty() ? 0 : 1,
                    "download_url", c.store.config.getOrDefault("beta_download_url", ""), "desc", c.store.config.getOrDefault("beta_desc", ""));
        });
        // the operator's switches "app_switches" (type, status 1 on / 0 off); a switch not set is off
        s.on("App/check_switch", c -> {
            c.need("type");
            List<Map<String, Object>> found = Call.where(c.store.list("app_switches"), "type", c.p("type"));
            return map("status", found.isEmpty() ? 0 : Call.num(found.get(0).get("status")));
        });
        // the user shared the app (the task centre's recommend task): kept in "app_shares" (user_id, time), which a task def may count
        s.on("App/shareApp", c -> {
            Map<String, Object> u = c.needUser();
            c.store.list("app_shares").add(map("user_id", u.get("user_id"), "time", Call.now()));
            return null;
        });

        // Qiniu: an upload token the form upload accepts; deleting a stored file
        s.on("App/qiniu_grant_token", c -> {
            c.needUser();
            String policy = Base64.getUrlEncoder().encodeToString(Json.write(map("scope", "stub",
                    "deadline", System.currentTimeMillis() / 1000 + 3600)).getBytes("UTF-8"));
            String token = "stub:" + UUID.randomUUID().toString().replace("-", "") + ":" + policy;
            c.store.uploadTokens.add(token);
            return map("auth_token", token);
        });
        s.on("App/qiniu_delete_file", c -> {
            c.need("key");
            c.needUser();
            c.store.files.remove(c.p("key"));
            return null;
        });

        // home tabs: feeds kept in named lists (seeded, or written by the actions that publish)
        s.on("HomePage/get_home_banner_list", c -> map("banner_list", c.store.list("banner_list"),
                "active_block", c.store.list("active_block")));
        s.on("HomePage/get_home_content_list", c -> map("list", c.page(c.store.list("home_content")), "content_new", 0));
        s.on("HomePage/get_new_content_list", c -> map("list", c.page(c.store.list("new_content"))));
        s.on("HomePage/get_follow_obj_list", c -> map("list",
                c.page(Call.where(c.store.list("follow_objs"), "follower_id", c.needUser().get("user_id")))));
        s.on("HomePage/get_recommend_obj_list", c -> map("list", c.page(c.store.list("recommend_objs"))));
        // the square's recommended posts ("posts"), but those the user closed (HomeActions' "post_dislikes")
        s.on("Post/get_user_recommend_post_list", c -> {
            List<Map<String, Object>> shown = new ArrayList<>();
            for (Map<String, Object> p : c.store.list("posts")) {
                if (Call.where(Call.where(c.store.list("post_dislikes"), "user_id", c.userId()), "post_id", p.get("post_id")).isEmpty()) shown.add(p);
            }
            return map("list", c.page(shown), "page", c.num("page", 1) + 1);
        });
    }

    static void follow(Call c, Map<String, Object> me, String id) {
        Map<String, Object> other = c.store.users.get(id);
        if (other == null) throw new Call.Fail("error_1802", "no such user");
        List<Map<String, Object>> follows = c.store.list("follow_objs");
        if (!Call.where(Call.where(Call.where(follows, "follower_id", me.get("user_id")), "obj_type", 1), "obj_id", id).isEmpty()) return;
        follows.add(0, map("follower_id", me.get("user_id"), "obj_type", 1, "obj_id", Long.parseLong(id),
                "obj_name", other.get("nickname"), "obj_img", other.get("avatar"), "obj_desc", other.get("intro"),
                "obj_time", String.valueOf(System.currentTimeMillis() / 1000), "obj_unread_num", "0"));
        PushActions.fromUser(c, id, 5, "obj_id", me.get("user_id"));
    }

    /** The user's bound third-party accounts as Accounts reads them (name, username, token). */
    private static List<Map<String, Object>> accounts(Call c, Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : Call.where(c.store.list("bound_accounts"), "user_id", u.get("user_id"))) {
            out.add(map("name", a.get("name"), "username", a.get("username"), "token", a.get("token")));
        }
        return out;
    }

    /** A new verification code for the phone; the server's output stands in for the text message that carries it. */
    static void sendCode(Call c, String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        c.store.codes.put(phone, code);
        System.out.println("stub server: SMS to " + phone + ": code " + code);
    }

    private static void checkCode(Call c, String phone) {
        String code = c.store.codes.get(phone);
        if (code == null || !code.equals(c.p("check_code"))) throw new Call.Fail("error_303", "wrong verification code");
    }

    private static boolean nicknameTaken(Call c, String nick) {
        for (Map<String, Object> u : c.store.users.values()) {
            if (nick.equals(u.get("nickname"))) return true;
        }
        return false;
    }

    /** The profile as UserProfile reads it, with the counts taken from the lists and the user's level. */
    static Map<String, Object> profile(Call c, Map<String, Object> u) {
        Map<String, Object> p = new java.util.LinkedHashMap<>(u);
        String id = (String) u.get("user_id");
        List<Map<String, Object>> follows = c.store.list("follow_objs");
        p.put("follows_count", Call.where(follows, "follower_id", id).size());
        p.put("fans_count", Call.where(Call.where(follows, "obj_id", id), "obj_type", 1).size());
        p.put("comic_count", Call.where(c.store.list("works"), "user_id", id).size());
        UserActions.birthday(u, p);
        p.put("setting", CreationActions.cardSetting(c, u));
        p.put("userLevel", SocialActions.level(u));
        return p;
    }
}
