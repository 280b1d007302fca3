// Stand-in for the app's back end (not available): the user centre (gifts, honours and experience, withdrawal, messages).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;
import static stubserver.Call.num;

/**
 * Gifts: the gifts on offer are the list "gift_catalogue" (id, title, price, currency_type 1 gems / 2 coins,
 * img_url, message); given gifts are "gifts" (log_id, user_id the giver, to_user_id, gift_id, title, price,
 * currency_type, comic_id, create_time, year, month), newest first. A user is told of their first gift once
 * (the profile's "first_gift_told").
 * Honours: "honors" (honor_id, user_id, type 1/4/5 hot, 2 match, 3 adopted reward, sp_type, title, content, created,
 * group_id, group_name, comic_id, author_id, reward_coins, reward_gems, reward_exp; a match honour names its
 * match_id), newest first; a match honour's rank and share come from the votes of "match_groups" (match_id,
 * group_id, vote) and its name from "matches" (match_id, match_name), as MiscActions keeps them.
 * Experience: the log "exp_log" (user_id, year, month, remark, create_time, exp), newest first; the ways to
 * gain it are the list "exp_ways" (type, name, list: [{content, exp, day_limit_exp}]).
 * Bank cards: "bank_cards" (id, user_id, ac_name, ac_num, ac_bank, phone_num, is_bind), bound with a code sent to
 * the card's phone (the Store's codes); the bank's name is the "bank_bins" entry (prefix, bank) whose prefix starts
 * the card number (error_1805 for a number no bank issues). Withdrawing gold gems: config "gold_gems_withdraw_scale" ({gems, money}: gems per money yuan) and
 * "gold_gems_withdraw_limit" (the least); a withdrawal takes the gold gems, is kept in "withdrawals" (user_id,
 * bank_id, gems, money, time) and shows in the gold gems log (UserActions' "gold_gems_log", with log_withdraw).
 * Messages: the categories the message centre lists are "notification_categories" ({type}: 1 comments, 2 likes,
 * 3 follows, 5 gifts...); notices are "notifications" (id, user_id the one told, type, sender_id, nickname, avatar,
 * title, content, relation_id, created, status), newest first; notification_category_page's page is read after (status 0);
 * a gift given writes one (type 5), a comment on a
 * reward answer one for its author (type 8, PrestigeAndCloudShopActions' Comment/add_answer_comment); follows (type 3) are
 * read from the start actions' "follow_objs".
 * The recommend feed: the reasons offered for closing a box are "reduce_reasons" (name, tag, is_need_jump); a
 * close is kept in "reduced_works" (user_id, box_id, box_type, reason_tag, obj_type, obj_id: one row a work of
 * work_list, or one for the box when box_id is given), and FeedActions' feed leaves those boxes out for that user.
 * A block's "change" (换一换) gives the next pagesize of the operator's serials for it, after those it gave the user last
 * time and round again: "recommend_groups" (RecommendSerial's keys, block 1 the official serials, 2 the multi movies)
 * and "recommend_channels"; the user's place is the profile's "turn_" + list + block. HomePage/get_new_tags_list
 * answers the interest tags (WorksActions.tagList).
 * Users to follow (User/get_interest_user_list): others sharing one of the session user's interest tags (profile
 * "tag_ids", as UserActions keeps them) whom the user does not follow yet.
 * Another user's works: their "comic_groups" and their published comics of "comics" outside a serial (CreationActions).
 * Levels: "user_levels" (total_level, phase, exp it starts from), the level page's picture the config's "level_desc".
 * Works income: the "pay_purchases" (CommunityActions: log_id, user_id the buyer, single_id, price, time) of the user's
 * "pay_singles", by the serial their group_id names; a serial's fees by month and by paid work.
 * Member centre: "vip_levels" (level, exp, privilege_list), the user's growth their profile's "member_exp".
 * Trends (User/get_new_user_action_list): a user's posts ("weibos") and blogs ("blogs"), deleted by their id.
 * Special tasks: a reward taken is kept in "special_task_claims" (user_id, task_id).
 * Favourite comics: "favorites" (user_id, comic_id), newest first; Comic/favorite_list answers those comics of
 * ComicActions' "comics", and Comic/comic_info their has_favorite.
 * Error codes: error_888 missing parameter, error_303 wrong code, error_1803 no such bank card, error_1804 below the
 * withdrawal limit, error_1701 not enough gold gems, error_306 not logged in, error_1802 no such user,
 * error_1701 not enough gems, error_340 not enough coins, error_3301 no such honour, error_1901 no such comic,
 * error_2101 no such special task, error_2102 special task not finished, error_2103 its reward taken already,
 * error_3401 no such trend of the session user's, error_1902 no such serial (as CreationActions).
 */
public final class UserCentreActions {
    private UserCentreActions() {
    }

    public static void register(StubServer s) {
        // another user's works page: their comic serials (type 3) with the published comics' count, newest first
        s.on("Creation/get_user_group_list", c -> {
            c.need("user_id");
            Map<String, Object> u = UserActions.user(c, c.p("user_id"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> g : Call.where(c.store.list("comic_groups"), "user_id", u.get("user_id"))) {
                List<Map<String, Object>> comics = WorksActions.comics(c, String.valueOf(g.get("group_id")), true);
                rows.add(map("group_id", g.get("group_id"), "type", 3, "type_name", "comic", "title", g.get("name"),
                        "title_image", g.get("title_image"), "latest_index", comics.size(),
                        "last_update", comics.isEmpty() ? g.get("created") : comics.get(comics.size() - 1).get("last_updated"),
                        "like_num", g.getOrDefault("like_num", 0), "userinfo", map("user_id", u.get("user_id"), "nickname", u.get("nickname"))));
            }
            return map("count", rows.size(), "list", rows);
        });
        // and their published single comics (type 4: outside any serial; drafts are left out), newest first;
        // the author's own works page (is_outside 0) lists their drafts too (published 0), with the share text of dramas
        s.on("Creation/get_user_single_list", c -> {
            c.need("user_id");
            Map<String, Object> u = UserActions.user(c, c.p("user_id"));
            boolean own = "0".equals(c.p("is_outside")) && String.valueOf(u.get("user_id")).equals(c.userId());
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : Call.where(c.store.list("comics"), "author_id", u.get("user_id"))) {
                Object gid = m.get("group_id");
                boolean draft = "0".equals(String.valueOf(m.get("state")));
                if ((draft && !own) || !(gid == null || "".equals(gid) || "0".equals(String.valueOf(gid)))) continue;
                rows.add(map("single_id", String.valueOf(m.get("id")), "type", 4, "type_name", "comic", "comic_type", 0,
                        "title", m.get("title"), "title_image", m.get("title_image"), "data_json", m.get("data_json"),
                        "last_update", m.get("last_updated"), "like_num", m.getOrDefault("likes", 0), "published", draft ? 0 : 1,
                        "nick_name", u.get("nickname")));
            }
            return map("count", rows.size(), "list", c.page(rows),
                    "share_info", map("drama_share_desc", c.store.config.getOrDefault("drama_share_desc", "")));
        });
        // the gifts on offer, a page after last_id, with the receiver's avatar
        s.on("UserExtend/get_gift_list", c -> {
            Map<String, Object> to = c.p("receiver_id").isEmpty() ? null : UserActions.user(c, c.p("receiver_id"));
            List<Map<String, Object>> all = c.store.list("gift_catalogue");
            int size = Math.max(1, c.num("pagesize", 8));
            return map("list", c.page(all), "page_total", (all.size() + size - 1) / size,
                    "avatar", to == null ? "" : to.get("avatar"), "identity_level", to == null ? 0 : to.get("identity_level"),
                    "under_message", c.store.config.getOrDefault("gift_under_message", ""));
        });
        // giving a gift for a comic: paid from the giver's gems or coins, kept in "gifts"
        s.on("UserExtend/give_gift", c -> giveGift(c, c.p("comic_id")));
        // the session user's received and given gifts: the count, then the list, newest first
        s.on("UserExtend/received_gift_info", c -> map("gift_num", received(c).size()));
        s.on("UserExtend/given_gift_info", c -> map("gift_num", given(c).size()));
        s.on("UserExtend/received_gift_list", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> mine = received(c);
            Map<String, Object> first = map();
            if (!mine.isEmpty() && !"1".equals(String.valueOf(u.get("first_gift_told")))) {
                Map<String, Object> giver = c.store.users.get(String.valueOf(mine.get(mine.size() - 1).get("user_id")));
                first = map("giver_id", giver.get("user_id"), "giver_name", giver.get("nickname"), "giver_avatar", giver.get("avatar"),
                        "identity_level", giver.get("identity_level"), "currency", mine.get(mine.size() - 1).get("currency_type"),
                        "price", mine.get(mine.size() - 1).get("price"));
                u.put("first_gift_told", "1");
            }
            return map("list", named(c, c.page(mine)), "first_info", first);
        });
        s.on("UserExtend/given_gift_list", c -> map("list", named(c, c.page(given(c)))));

        // honours of user_id (else of the session user); a match honour's place in its match
        s.on("UserExtend/get_honor_list", c -> {
            String id = c.p("user_id").isEmpty() ? (String) c.needUser().get("user_id") : (String) UserActions.user(c, c.p("user_id")).get("user_id");
            return map("list", c.page(Call.where(c.store.list("honors"), "user_id", id)));
        });
        s.on("UserExtend/get_honor_info", c -> {
            c.need("honor_id");
            List<Map<String, Object>> found = Call.where(c.store.list("honors"), "honor_id", c.p("honor_id"));
            if (found.isEmpty()) throw new Call.Fail("error_3301", "no such honour");
            Map<String, Object> h = found.get(0);
            List<Map<String, Object>> entries = Call.where(c.store.list("match_groups"), "match_id", h.get("match_id"));
            int votes = 0, mine = 0, rank = 1;
            for (Map<String, Object> e : entries) {
                votes += num(e.get("vote"));
                if (String.valueOf(h.get("group_id")).equals(String.valueOf(e.get("group_id")))) mine = num(e.get("vote"));
            }
            for (Map<String, Object> e : entries) {
                if (num(e.get("vote")) > mine) rank++;
            }
            List<Map<String, Object>> match = Call.where(c.store.list("matches"), "match_id", h.get("match_id"));
            return map("match_rank", rank, "match_name", match.isEmpty() ? "" : match.get(0).get("match_name"),
                    "percent", votes == 0 ? "0%" : (mine * 100 / votes) + "%", "group_id", h.get("group_id"));
        });
        // the session user's experience log, a page at a time, and the ways to gain experience
        s.on("UserExtend/get_exp_log_list", c -> map("list", c.page(Call.where(c.store.list("exp_log"), "user_id", c.needUser().get("user_id")))));
        s.on("UserExtend/gain_exp_way", c -> map("list", c.store.list("exp_ways")));

        // the message centre's categories, and one category's notices by page or after last_id
        s.on("Notification/notification_page", c -> {
            c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> k : c.store.list("notification_categories")) out.add(map("type", k.get("type")));
            return map("notification_status", out);
        });
        // a page given is read: answered as it was, kept with status 0 (read, as the app's Notification reads it)
        s.on("Notification/notification_category_page", c -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> n : c.page(notices(c))) {
                l.add(new java.util.LinkedHashMap<>(n));
                n.put("status", 0);
            }
            return map("list", l, "notification_list", l); // the square messages' comment tab reads notification_list
        });
        s.on("Notification/notification_category_page_new", c -> map("list", c.page(notices(c))));

        // closing a recommend box: the reasons, then the close (work_list: [{obj_type, obj_id}])
        s.on("HomePage/get_reduce_recommend_work_reason", c -> map("list", c.store.list("reduce_reasons")));
        s.on("HomePage/reduce_recommend_work", c -> {
            c.need("box_type", "reason_tag");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> rows = new ArrayList<>();
            if (!c.p("box_id").isEmpty()) rows.add(map("obj_type", "", "obj_id", ""));
            for (Object w : (List<?>) Json.parse(c.p("work_list").isEmpty() ? "[]" : c.p("work_list"))) {
                Map<?, ?> work = (Map<?, ?>) w;
                rows.add(map("obj_type", String.valueOf(work.get("obj_type")), "obj_id", String.valueOf(work.get("obj_id"))));
            }
            if (rows.isEmpty()) throw new Call.Fail("error_888", "nothing to close");
            for (Map<String, Object> r : rows) {
                r.put("user_id", u.get("user_id"));
                r.put("box_id", c.p("box_id"));
                r.put("box_type", c.p("box_type"));
                r.put("reason_tag", c.p("reason_tag"));
                c.store.list("reduced_works").add(r);
            }
            return null;
        });
        s.on("HomePage/get_recommend_group_list", c -> map("list", turn(c, "recommend_groups", Call.where(c.store.list("recommend_groups"), "block", c.p("type")))));
        s.on("HomePage/get_channel_recommend_list", c -> map("list", turn(c, "recommend_channels", c.store.list("recommend_channels"))));
        s.on("HomePage/get_new_tags_list", WorksActions::tagList);
        // users to follow: others sharing one of the user's interest tags, not yet followed
        s.on("User/get_interest_user_list", c -> {
            Map<String, Object> me = c.needUser();
            List<String> mine = tags(me);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> u : c.store.users.values()) {
                if (u == me || UserActions.follows(c, (String) me.get("user_id"), (String) u.get("user_id"))) continue;
                List<String> shared = new ArrayList<>(tags(u));
                shared.retainAll(mine);
                if (shared.isEmpty()) continue;
                List<String> names = new ArrayList<>();
                for (String id : shared) {
                    for (Map<String, Object> t : Call.where(WorksActions.tagList(c), "id", id)) names.add(String.valueOf(t.get("name")));
                }
                out.add(map("user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"),
                        "identity_level", u.get("identity_level"), "identity_desc", u.get("identity_desc"),
                        "recommend_reason", String.join(", ", names), "text", u.get("intro")));
            }
            return map("list", out);
        });

        // bank cards: a code to the card's phone, binding with it, the user's cards, unbinding
        s.on("UserRes/get_card_info", c -> {
            c.need("ac_num");
            return map("bank_name", bank(c, c.p("ac_num")));
        });
        s.on("UserRes/bind_bank_verify", c -> {
            c.need("ac_num", "phone_num");
            c.needUser();
            StartActions.sendCode(c, c.p("phone_num"));
            return null;
        });
        s.on("UserRes/bind_bank", c -> {
            c.need("ac_name", "ac_num", "phone_num", "check_code");
            Map<String, Object> u = c.needUser();
            if (!c.p("check_code").equals(c.store.codes.get(c.p("phone_num")))) throw new Call.Fail("error_303", "wrong code");
            c.store.codes.remove(c.p("phone_num"));
            String bank = bank(c, c.p("ac_num"));
            List<Map<String, Object>> cards = c.store.list("bank_cards");
            cards.add(0, map("id", cards.size() + 1, "user_id", u.get("user_id"), "ac_name", c.p("ac_name"), "ac_num", c.p("ac_num"),
                    "ac_bank", bank, "phone_num", c.p("phone_num"), "is_bind", true));
            return map("result", true);
        });
        s.on("UserRes/get_bank_list", c -> map("bank_card_list", c.page(cards(c))));
        s.on("UserRes/unbind_bank", c -> {
            c.need("bank_id");
            c.store.list("bank_cards").remove(card(c, c.p("bank_id")));
            return map("result", true);
        });
        // withdrawing gold gems to a bank card
        s.on("UserRes/gold_gem_withdraw_info", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> mine = cards(c);
            return map("is_bind", !mine.isEmpty(), "charge_scales", withdrawScale(c), "bank_info", mine.isEmpty() ? map() : mine.get(0),
                    "withdraw_limit", num(c.store.config.get("gold_gems_withdraw_limit")), "gold_gems", num(u.get("gold_gems")));
        });
        s.on("UserRes/gold_gem_withdraw_proc", c -> {
            c.need("bank_id", "gems");
            Map<String, Object> u = c.needUser();
            Map<String, Object> card = card(c, c.p("bank_id"));
            Map<String, Object> scale = withdrawScale(c);
            int gems = c.num("gems", 0), gold = num(u.get("gold_gems"));
            if (gems <= 0 || gems < num(c.store.config.get("gold_gems_withdraw_limit"))) throw new Call.Fail("error_1804", "below the withdrawal limit");
            if (gold < gems) throw new Call.Fail("error_1701", "not enough gold gems");
            int money = gems * num(scale.get("money")) / num(scale.get("gems"));
            u.put("gold_gems", gold - gems);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
            String num = String.valueOf(card.get("ac_num"));
            c.store.list("withdrawals").add(0, map("user_id", u.get("user_id"), "bank_id", card.get("id"), "gems", gems, "money", money, "time", time));
            c.store.list("gold_gems_log").add(0, map("log_id", String.valueOf(c.store.list("gold_gems_log").size() + 1),
                    "user_id", u.get("user_id"), "log_gem_num", "-" + gems, "log_desc", gems + " gold gems withdrawn",
                    "log_withdraw", card.get("ac_bank") + " (" + num.substring(Math.max(0, num.length() - 4)) + ") " + money,
                    "log_time", time, "log_status", 0));
            return map("result", true, "gold_gems", u.get("gold_gems"));
        });
        // favourite comics: one row a user and comic, newest first; the list answers the comics themselves
        s.on("Comic/favorite", c -> {
            c.need("comic_id");
            Object me = c.needUser().get("user_id");
            Object id = ComicActions.comic(c, c.p("comic_id")).get("id");
            if (favorite(c, me, id) == null) c.store.list("favorites").add(0, map("user_id", me, "comic_id", id));
            return null;
        });
        s.on("Comic/favorite_remove", c -> {
            c.need("comic_id");
            c.store.list("favorites").remove(favorite(c, c.needUser().get("user_id"), c.p("comic_id")));
            return null;
        });
        s.on("Comic/favorite_list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : c.page(Call.where(c.store.list("favorites"), "user_id", c.needUser().get("user_id")))) {
                List<Map<String, Object>> found = Call.where(c.store.list("comics"), "id", f.get("comic_id"));
                if (found.isEmpty()) continue;
                Map<String, Object> one = new java.util.LinkedHashMap<>(found.get(0));
                one.put("comic_id", one.get("id"));
                one.put("has_favorite", 1);
                out.add(one);
            }
            return map("comics", out);
        });
        // the level page: the user's experience is the sum of their "exp_log"; their level the highest row of
        // "user_levels" (total_level, phase, exp it starts from) that it reaches, the next row the one to reach
        s.on("UserExtend/my_grade", c -> {
            Map<String, Object> u = c.needUser();
            int exp = 0;
            for (Map<String, Object> e : Call.where(c.store.list("exp_log"), "user_id", u.get("user_id"))) exp += num(e.get("exp"));
            List<Map<String, Object>> levels = new ArrayList<>(c.store.list("user_levels"));
            levels.sort((a, b) -> Integer.compare(num(a.get("exp")), num(b.get("exp"))));
            Map<String, Object> start = map("total_level", 0, "phase", 0, "exp", 0), end = levels.isEmpty() ? start : levels.get(0);
            for (int i = 0; i < levels.size() && exp >= num(levels.get(i).get("exp")); i++) {
                start = levels.get(i);
                end = i + 1 < levels.size() ? levels.get(i + 1) : start;
            }
            return map("is_vip", MiscActions.vipExpiry(u) > System.currentTimeMillis() / 1000 ? 1 : 0,
                    "userLevel", map("total_level", start.get("total_level"), "phase", start.get("phase"), "exp", exp),
                    "start", start, "end", end, "level_desc", c.store.config.getOrDefault("level_desc", ""));
        });
        // the member centre: the levels of "vip_levels" (level from 1, exp it starts from, privilege_list [{type, name,
        // image, desc}]) and the user's growth (profile "member_exp"); their level the highest one the growth reaches
        s.on("UserExtend/get_member_center", c -> {
            c.need("user_id");
            Map<String, Object> u = c.store.users.get(c.p("user_id"));
            if (u == null) throw new Call.Fail("error_1802", "no such user");
            List<Map<String, Object>> levels = new ArrayList<>(c.store.list("vip_levels"));
            levels.sort((a, b) -> Integer.compare(num(a.get("level")), num(b.get("level"))));
            int exp = num(u.get("member_exp")), level = 1;
            for (Map<String, Object> l : levels) if (exp >= num(l.get("exp"))) level = num(l.get("level"));
            return map("total_exp", exp, "cur_level", level, "level_list", levels);
        });
        // works income: the gems that buyers paid (CommunityActions' "pay_purchases") for the session user's paid works
        // ("pay_singles" with author_id; one in a serial carries its group_id), in all and by serial
        s.on("CreationPay/my_contribution_fee", c -> {
            int gems = 0;
            for (Map<String, Object> single : Call.where(c.store.list("pay_singles"), "author_id", c.needUser().get("user_id"))) {
                gems += income(c, single);
            }
            return map("diamond_count", gems, "help_url", String.valueOf(c.store.config.getOrDefault("contribution_help_url", "")));
        });
        s.on("CreationPay/my_group_contribution_fee_list", c -> {
            Map<String, Map<String, Object>> rows = new java.util.LinkedHashMap<>();
            for (Map<String, Object> single : Call.where(c.store.list("pay_singles"), "author_id", c.needUser().get("user_id"))) {
                String gid = String.valueOf(single.getOrDefault("group_id", ""));
                List<Map<String, Object>> groups = Call.where(c.store.list("comic_groups"), "group_id", gid);
                if (groups.isEmpty()) continue;
                Map<String, Object> g = groups.get(0), row = rows.get(gid);
                if (row == null) {
                    rows.put(gid, row = map("group_id", gid, "type", 3, "title", g.getOrDefault("title", g.get("name")),
                            "title_img", g.getOrDefault("cover", g.get("title_image")), "pay_count", "0",
                            "total_count", String.valueOf(WorksActions.comics(c, gid, true).size()), "resource_value", 0));
                }
                row.put("pay_count", String.valueOf(num(row.get("pay_count")) + 1));
                row.put("resource_value", num(row.get("resource_value")) + income(c, single));
            }
            return map("list", c.page(new ArrayList<>(rows.values())));
        });
        // one serial's fees: the purchases (with their buyer user_id and time) of its paid works, in all and by month
        // (month_id yyyy-MM, newest first), a month's purchases newest first (cursor last_id, a purchase's log_id),
        // and by paid work (buy_count the purchases of today)
        s.on("CreationPay/my_group_summery", c -> {
            c.need("group_id");
            List<Map<String, Object>> groups = Call.where(c.store.list("comic_groups"), "group_id", c.p("group_id"));
            if (groups.isEmpty()) throw new Call.Fail("error_1902", "no such serial");
            Map<String, Object> g = groups.get(0);
            Map<String, Map<String, Object>> months = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
            int total = 0;
            for (Map<String, Object> p : groupPurchases(c)) {
                String id = String.valueOf(p.get("time")).substring(0, 7);
                Map<String, Object> m = months.computeIfAbsent(id, k -> map("month_id", k, "diamond_count", 0, "is_open", false,
                        "month", k.substring(0, 4) + "年" + Integer.parseInt(k.substring(5)) + "月"));
                m.put("diamond_count", num(m.get("diamond_count")) + num(p.get("price")));
                total += num(p.get("price"));
            }
            return map("title", g.getOrDefault("title", g.get("name")), "title_img", g.getOrDefault("cover", g.get("title_image")),
                    "diamond_total", total, "month_list", new ArrayList<>(months.values()));
        });
        s.on("CreationPay/my_group_month_list", c -> {
            c.need("group_id", "month_id");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : groupPurchases(c)) {
                if (!String.valueOf(p.get("time")).startsWith(c.p("month_id"))) continue;
                Map<String, Object> single = Call.where(c.store.list("pay_singles"), "single_id", p.get("single_id")).get(0);
                Map<String, Object> buyer = c.store.users.get(String.valueOf(p.get("user_id")));
                rows.add(map("log_id", p.get("log_id"), "buyer_name", buyer == null ? "" : buyer.get("nickname"), "resource_value", num(p.get("price")),
                        "time", p.get("time"), "title", single.get("title"), "title_img", single.getOrDefault("image", "")));
            }
            return map("list", c.page(rows));
        });
        s.on("CreationPay/my_group_single_list", c -> {
            c.need("group_id");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> single : Call.where(Call.where(c.store.list("pay_singles"), "author_id", c.needUser().get("user_id")), "group_id", c.p("group_id"))) {
                int today = 0;
                for (Map<String, Object> p : Call.where(c.store.list("pay_purchases"), "single_id", single.get("single_id"))) {
                    if (String.valueOf(p.get("time")).startsWith(Call.today())) today++;
                }
                rows.add(map("title", single.get("title"), "title_img", single.getOrDefault("image", ""), "resource_value", income(c, single), "buy_count", today));
            }
            return map("list", c.page(rows));
        });
        // a user's trends: their posts (WeiboActions' "weibos", type 3) and blogs (CommunityActions' "blogs", type 7), newest first,
        // in runs of one year; a trend's log_id is the post's or blog's id, and deleting the trend deletes that post or blog
        s.on("User/get_new_user_action_list", c -> {
            c.need("user_id");
            Map<String, Object> u = c.store.users.get(c.p("user_id"));
            if (u == null) throw new Call.Fail("error_1802", "no such user");
            List<Map<String, Object>> years = new ArrayList<>();
            for (Map<String, Object> t : c.page(trends(c, u))) {
                String year = String.valueOf(t.get("publish_time")).substring(0, 4);
                if (years.isEmpty() || !year.equals(years.get(years.size() - 1).get("year"))) years.add(map("year", year, "list", new ArrayList<>()));
                ((List<Object>) years.get(years.size() - 1).get("list")).add(t);
            }
            return map("list", years);
        });
        s.on("User/delete_user_action_info", c -> {
            c.need("log_id");
            Object me = c.needUser().get("user_id");
            for (String[] source : new String[][] {{"weibos", "weibo_id"}, {"blogs", "id"}}) {
                List<Map<String, Object>> found = Call.where(Call.where(c.store.list(source[0]), source[1], c.p("log_id")), "user_id", me);
                if (!found.isEmpty()) {
                    c.store.list(source[0]).remove(found.get(0));
                    return null;
                }
            }
            throw new Call.Fail("error_3401", "no such trend");
        });
        // the invite card of the daily tasks (MiscActions' "invites", "invite_award_grades", "invite_claims"): the
        // invites so far, the gems of the grades claimed, the grades and the invitees
        s.on("Task/my_invite_task", c -> {
            String me = (String) c.needUser().get("user_id");
            List<Map<String, Object>> invited = Call.where(c.store.list("invites"), "inviter_id", me), grades = new ArrayList<>(), invitees = new ArrayList<>();
            int gems = 0;
            for (Map<String, Object> g : c.store.list("invite_award_grades")) {
                grades.add(map("num", num(g.get("num")), "grade", num(g.get("grade")), "gems", num(g.get("gems"))));
                if (!Call.where(Call.where(c.store.list("invite_claims"), "user_id", me), "grade", g.get("grade")).isEmpty()) gems += num(g.get("gems"));
            }
            for (Map<String, Object> i : invited) {
                Map<String, Object> u = c.store.users.get(String.valueOf(i.get("invitee_id")));
                invitees.add(map("user_id", num(i.get("invitee_id")), "nick_name", u == null ? "" : u.get("nickname"), "avatar", u == null ? "" : u.get("avatar")));
            }
            return map("invite_info", map("num", invited.size(), "gems", gems, "coins", 0, "invitee_num", invited.size(),
                    "is_double", "0", "award_grade", grades), "invitee_list", invitees);
        });
        // a special task's reward (CommunityActions' "special_tasks"), once a user, when the task is done (status 1)
        s.on("SpecialTask/gain_task_reward", c -> {
            c.need("task_id");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("special_tasks"), "task_id", c.p("task_id"));
            if (found.isEmpty()) throw new Call.Fail("error_2101", "no such task");
            Map<String, Object> task = specialTask(c, found.get(0));
            if (num(task.get("status")) == 2) throw new Call.Fail("error_2103", "reward taken already");
            if (num(task.get("status")) != 1) throw new Call.Fail("error_2102", "task not finished");
            c.store.list("special_task_claims").add(map("user_id", u.get("user_id"), "task_id", task.get("task_id")));
            String asset = num(task.get("reward_type")) == 1 ? "gems" : "coins";
            u.put(asset, num(u.get(asset)) + num(task.get("reward_num")));
            return null;
        });
    }

    /** A special task as the session user sees it: status 2 once they took its reward. */
    static Map<String, Object> specialTask(Call c, Map<String, Object> task) {
        Map<String, Object> out = new java.util.LinkedHashMap<>(task);
        if (!Call.where(Call.where(c.store.list("special_task_claims"), "user_id", c.userId()), "task_id", task.get("task_id")).isEmpty()) {
            out.put("status", 2);
        }
        return out;
    }

    /** The session user's favourite row of that comic, or null. */
    static Map<String, Object> favorite(Call c, Object userId, Object comicId) {
        List<Map<String, Object>> found = Call.where(Call.where(c.store.list("favorites"), "user_id", userId), "comic_id", comicId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Whether the session user closed this feed box (its id, or every work it holds). */
    static boolean reduced(Call c, Map<String, Object> box) {
        List<Map<String, Object>> mine = Call.where(c.store.list("reduced_works"), "user_id", c.userId());
        if (mine.isEmpty()) return false;
        if (!String.valueOf(box.getOrDefault("jump_id", "")).isEmpty()
                && !Call.where(Call.where(mine, "box_id", box.get("jump_id")), "box_type", box.get("type")).isEmpty()) return true;
        Object serials = box.get("_serials_json");
        if (!(serials instanceof List) || ((List<?>) serials).isEmpty()) return false;
        for (Object one : (List<?>) serials) {
            Object obj = one instanceof Map ? ((Map<?, ?>) one).get("obj") : null;
            if (!(obj instanceof Map)) return false;
            if (Call.where(Call.where(mine, "obj_id", ((Map<?, ?>) obj).get("id")), "obj_type", ((Map<?, ?>) obj).get("type")).isEmpty()) return false;
        }
        return true;
    }

    /** The next pagesize items of a block's list for the session user, after those given last time, round again. */
    private static List<Map<String, Object>> turn(Call c, String name, List<Map<String, Object>> items) {
        Map<String, Object> u = c.needUser();
        List<Map<String, Object>> out = new ArrayList<>();
        int at = num(u.get("turn_" + name + c.p("type"))), size = Math.min(c.num("pagesize", 6), items.size());
        for (int k = 0; k < size; k++) out.add(items.get((at + k) % items.size()));
        u.put("turn_" + name + c.p("type"), items.isEmpty() ? 0 : (at + size) % items.size());
        return out;
    }

    private static List<String> tags(Map<String, Object> u) {
        List<String> out = new ArrayList<>();
        for (String t : String.valueOf(u.getOrDefault("tag_ids", "")).split(",")) {
            if (!t.trim().isEmpty() && !"null".equals(t.trim())) out.add(t.trim());
        }
        return out;
    }

    /** One trend row as the app's TrendInfo reads it (type 3 a post of sp_type its post type, 7 a blog), approved (status 2). */
    /** The user's trends (CircleOfConcern): their posts and blogs, newest first. */
    static List<Map<String, Object>> trends(Call c, Map<String, Object> u) {
        Map<String, Object> who = map("user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"));
        List<Map<String, Object>> trends = new ArrayList<>();
        for (Map<String, Object> p : Call.where(c.store.list("weibos"), "user_id", u.get("user_id"))) {
            trends.add(trend(3, num(p.get("type")), p.get("weibo_id"), p.get("title"), p.get("content"), p.get("img_obj_list"), p, who));
        }
        for (Map<String, Object> b : Call.where(c.store.list("blogs"), "user_id", u.get("user_id"))) {
            trends.add(trend(7, 0, b.get("id"), "", b.get("message"), b.get("images"), b, who));
        }
        trends.sort((a, b) -> Long.compare(num(b.get("create_time")), num(a.get("create_time"))));
        return trends;
    }

    static Map<String, Object> trend(int type, int spType, Object id, Object title, Object content, Object images, Map<String, Object> from, Map<String, Object> who) {
        List<?> imgs = images instanceof List ? (List<?>) images : new ArrayList<>();
        long created;
        try {
            created = new SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).parse(String.valueOf(from.get("publish_time"))).getTime() / 1000;
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
        return map("log_id", id, "target_id", id, "type", type, "sp_type", spType, "title", title, "content", content, "img_obj_list", imgs,
                "user_info", who, "like_num", num(from.get("like_num")), "comment_num", num(from.get("comment_num")), "has_like", 0,
                "status", 2, "publish_time", from.get("publish_time"), "create_time", created);
    }

    /** The purchases of the session user's paid works in the serial group_id names, newest first. */
    private static List<Map<String, Object>> groupPurchases(Call c) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> single : Call.where(Call.where(c.store.list("pay_singles"), "author_id", c.needUser().get("user_id")), "group_id", c.p("group_id"))) {
            out.addAll(Call.where(c.store.list("pay_purchases"), "single_id", single.get("single_id")));
        }
        out.sort((a, b) -> String.valueOf(b.get("time")).compareTo(String.valueOf(a.get("time"))));
        return out;
    }

    /** The gems that buyers paid for one paid work. */
    private static int income(Call c, Map<String, Object> single) {
        int gems = 0;
        for (Map<String, Object> p : Call.where(c.store.list("pay_purchases"), "single_id", single.get("single_id"))) gems += num(p.get("price"));
        return gems;
    }

    /** The session user's notices of the asked type; follows come from "follow_objs". */
    private static List<Map<String, Object>> notices(Call c) {
        c.need("type");
        Object me = c.needUser().get("user_id");
        List<Map<String, Object>> out = new ArrayList<>(Call.where(Call.where(c.store.list("notifications"), "user_id", me), "type", c.p("type")));
        if ("3".equals(c.p("type"))) {
            for (Map<String, Object> f : Call.where(Call.where(c.store.list("follow_objs"), "obj_id", me), "obj_type", 1)) {
                Map<String, Object> fan = c.store.users.get(String.valueOf(f.get("follower_id")));
                if (fan == null) continue;
                out.add(map("id", "f" + f.get("follower_id") + "_" + f.get("obj_time"), "user_id", me, "type", 3, "sender_id", fan.get("user_id"),
                        "nickname", fan.get("nickname"), "avatar", fan.get("avatar"), "title", fan.get("nickname"), "content", "followed you",
                        "created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(Long.parseLong(String.valueOf(f.get("obj_time"))) * 1000)),
                        "status", 0));
            }
        }
        return out;
    }

    /** The bank whose "bank_bins" prefix starts the card number, else error_1805 (unknown card). */
    private static String bank(Call c, String number) {
        for (Map<String, Object> b : c.store.list("bank_bins")) {
            if (number.startsWith(String.valueOf(b.get("prefix")))) return String.valueOf(b.get("bank"));
        }
        throw new Call.Fail("error_1805", "unknown card");
    }

    private static List<Map<String, Object>> cards(Call c) {
        return Call.where(c.store.list("bank_cards"), "user_id", c.needUser().get("user_id"));
    }

    /** One of the session user's cards, else error_1803. */
    private static Map<String, Object> card(Call c, String id) {
        List<Map<String, Object>> found = Call.where(cards(c), "id", id);
        if (found.isEmpty()) throw new Call.Fail("error_1803", "no such bank card");
        return found.get(0);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> withdrawScale(Call c) {
        Object scale = c.store.config.get("gold_gems_withdraw_scale");
        if (!(scale instanceof Map) || num(((Map<String, Object>) scale).get("gems")) <= 0) {
            throw new Call.Fail("error_888", "no withdrawal scale");
        }
        return (Map<String, Object>) scale;
    }

    private static List<Map<String, Object>> received(Call c) {
        return Call.where(c.store.list("gifts"), "to_user_id", c.needUser().get("user_id"));
    }

    private static List<Map<String, Object>> given(Call c) {
        return Call.where(c.store.list("gifts"), "user_id", c.needUser().get("user_id"));
    }

    /** Gift rows with the giver's and the receiver's nicknames. */
    private static List<Map<String, Object>> named(Call c, List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            Map<String, Object> one = new java.util.LinkedHashMap<>(r);
            Map<String, Object> giver = c.store.users.get(String.valueOf(r.get("user_id")));
            Map<String, Object> to = c.store.users.get(String.valueOf(r.get("to_user_id")));
            one.put("giver_name", giver == null ? "" : giver.get("nickname"));
            one.put("receiver_name", to == null ? "" : to.get("nickname"));
            out.add(one);
        }
        return out;
    }

    /** A gift from the session user to receiver_id for the comic (or comic serial) comicId, paid and kept in "gifts". */
    static Map<String, Object> giveGift(Call c, String comicId) {
        c.need("gift_id", "receiver_id");
        Map<String, Object> u = c.needUser();
        Map<String, Object> to = UserActions.user(c, c.p("receiver_id"));
        Map<String, Object> gift = null;
        for (Map<String, Object> g : c.store.list("gift_catalogue")) {
            if (c.p("gift_id").equals(String.valueOf(g.get("id")))) gift = g;
        }
        if (gift == null) throw new Call.Fail("error_888", "no such gift: " + c.p("gift_id"));
        int price = num(gift.get("price")), currency = num(gift.get("currency_type"));
        String purse = currency == 1 ? "gems" : "coins";
        if (num(u.get(purse)) < price) {
            throw currency == 1 ? new Call.Fail("error_1701", "not enough gems") : new Call.Fail("error_340", "not enough coins");
        }
        u.put(purse, num(u.get(purse)) - price);
        Calendar now = Calendar.getInstance();
        List<Map<String, Object>> gifts = c.store.list("gifts");
        gifts.add(0, map("log_id", gifts.size() + 1, "user_id", u.get("user_id"), "to_user_id", to.get("user_id"),
                "gift_id", gift.get("id"), "title", gift.get("title"), "price", price, "currency_type", currency,
                "comic_id", comicId, "create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now.getTime()),
                "year", now.get(Calendar.YEAR), "month", now.get(Calendar.MONTH) + 1));
        c.store.list("notifications").add(0, map("id", "n" + (c.store.list("notifications").size() + 1), "user_id", to.get("user_id"),
                "type", 5, "sender_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"),
                "title", u.get("nickname"), "content", "gave you " + gift.get("title"), "relation_id", comicId,
                "created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now.getTime()), "status", 0));
        return map("result", 1, "currency_type", currency, "receiver_value", price, "receiver_exp", 0, "giver_exp", 0,
                "asset", map("coins", num(u.get("coins")), "gems", num(u.get("gems"))), "exp_total", 0, "exp_val", 0, "medal_name", "");
    }
}
