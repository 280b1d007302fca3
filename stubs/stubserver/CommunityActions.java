// Stand-in for the app's back end (not available): cooperation, tasks, complaints, upgrade, creation pay, circle of concern, clothing store.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Call.map;
import static stubserver.Call.num;

/**
 * Cooperation: a user's serials are the items of "comic_groups" (obj_type 3) and
 * "drama_groups" (obj_type 13) whose user_id is theirs (group_id, title, title_image, tags or category:
 * tag names, or comma-joined tag ids as the serials' own actions keep them; content_num, else their comics or dramas); author cards in "cooperation_cards" (user_id, user_type, tags, works: the chosen
 * serials' obj_id and obj_type); published
 * cooperations in "cooperations"; applications in "cooperation_applies" (status 0 waiting, 1 cooperating,
 * 3 ended); update rates in
 * "cooperation_update_rates" (update_rate_id, update_rate_name...). Answers are shaped as the app's
 * data.model.cooperation classes read them.
 * Error codes: error_888 missing parameter, error_306 not logged in, error_2001 no such
 * cooperation/application/work, error_2002 own cooperation, error_2003 applied already,
 * error_2004 no author card.
 * <p>
 * Tasks: the task definitions are the store list "task_defs" (type_id, name, reward_type,
 * reward_num, total_count, and done_list/done_key: the store list whose items with done_key equal to
 * the user's id count as done, e.g. "follow_objs"/"follower_id"); claims in "task_claims". A task
 * is "0" to do, "1" done and unclaimed, "2" claimed. Claiming a reward_type 2 (coins) or 1 (gems)
 * task adds reward_num to the user's coins or gems. Error codes: error_2101 no such task,
 * error_2102 not done yet, error_2103 claimed already. A def without done_list is done by its own "status" (a redeem code task,
 * type_id 15 with obj_id and title_image, status 1: open to all). The coin box (Task/open_box) opens once all coin tasks are
 * taken and gives the config's task_box_gain; boxes opened are "task_boxes" (user_id). Redeem codes are "redeem_codes", each used
 * once ("redeem_code_uses"): error_4603 no such code, error_4604 used. The task dialogs offer the operator's
 * "task_recommend_works" and "task_recommend_users". Special tasks are "special_tasks" (task_id, name, icon,
 * reward_type 1 gems / 2 coins, reward_num, jump_url, status 0 to do / 1 done), shown as "2" to a user who took
 * the reward (UserCentreActions' SpecialTask/gain_task_reward).
 * Newbie tasks (the task centre's first tab) are "newbie_tasks" (task_id, task_title, title_name: the group
 * they show under, reward_type 1 gems / 2 coins / 3 cloth tickets / 4 gold gems, reward_num, url, total_count,
 * done_list/done_key as above, or done_field: a profile field that is done once set, else their stored status);
 * claims in "newbie_task_claims". The newbie suits are "newbie_suits" (type 1 to 5, own_type, gems, coins), one
 * a day while the config's newbie_days from the user's sign-up last; claims in "newbie_suit_claims". Error
 * codes as the daily tasks', error_2104 no such suit, error_2105 ended or taken.
 * The update award is the config's update_award, taken once a user ("update_award_takes"); error_4609 none to take.
 * <p>
 * Complaints: an appeal against a report of the user's content ("reports": report_obj_id, user_id)
 * is kept in "appeals" (report_obj_id, user_id, message, images, status 1 in process / 2 upheld /
 * 3 invalid, date). Error codes: error_2201 no such report of the user's, error_2202 appealed
 * already, error_2203 no appeal. A banned user ("user_bans": user_id, word, key) is answered error_889
 * by every action that needs a session; the ban's appeal is kept in "appeals" with obj_type 1.
 * <p>
 * Upgrade: a newer build is announced by the config's downurl and download_version (store config);
 * its notes are the "update_alerts" item of that download_version (content_list, resource_type,
 * resource_value).
 * <p>
 * Creation pay: paid works are "pay_singles" (single_id, single_type, title, image, price,
 * original_price, discount_type, block_count, word_count, intro, alert_title, author_id), bought
 * with the user's gems; purchases in "pay_purchases" (log_id, user_id the buyer, single_id, single_type, price, time). Nothing is paid until a buy_single.
 * Error codes: error_2301 no such work, error_2302 not enough gems.
 * <p>
 * Circle of concern: blogs in "blogs" (id, user_id, message, images [{url, width, height}],
 * like_num, publish_time), newest first; their comments in "blog_comments" (comment_id, blog_id,
 * user_id, message, parent_id, like_num...), newest first, has_like read from "blog_comment_likes" (comment_id, user_id,
 * kept by SquareActions' Blog/like_comment); a comment by another tells the blog's author (a "notifications" row of
 * type 10, UserCentreActions, read by the trend messages). Error codes: error_2401 no such blog.
 * <p>
 * Clothing store: the goods are "clothing_goods" (id, title, title_thumb, price, price_type, type,
 * res_count, tag_list, business_class_list, first_class_id, second_class_id, sex 0 any / 1 / 2,
 * sales), as the app's ClothingGoodsItemData reads them; has_buy comes from "clothing_purchases".
 * A goods of type 1 sells the sp_packages row of its id, of type 2 the set (EditorCatalogueActions) of its id; it costs
 * ticket_price cloth tickets when positive and the user holds that many, else discount_cost gems (price_type 1) or coins;
 * a buy adds a purchase and a sale. The filter options of a class are "clothing_filters" (first_class_id,
 * second_class_id, title, reset_flag, tab_list [{content_type, first_id, second_id, title}], def_datas); a chosen tab
 * keeps the goods of its class (first_id) and sub class (second_id). The buy-all offer is the first of
 * "clothing_buy_all_offers" (icon, remaining_time, descption_image, name, price: paid with money, so never bought here). The shop's tabs
 * are "sp_shop_tabs" and (Q-DIY) "q_shop_tabs" (type_id, name, tab_image, has_new). A new user takes the config's
 * newbie_cloth_tickets once ("cloth_ticket_gifts"). Error codes: error_1910 no such goods, error_4101 bought (or taken)
 * already, error_340 / error_1701 not enough coins / gems, error_4104 no buy-all offer.
 * Searches are counted in "clothing_search_keywords"; the most searched are the hot keywords.
 * The store's classes are "clothing_classes" (class_id, name, has_filter, category) and
 * "clothing_sub_classes" (class_id, parent_id, name).
 */
public final class CommunityActions {
    private CommunityActions() {
    }

    public static void register(StubServer s) {
        registerTasks(s);
        registerNewbie(s);
        registerComplaints(s);
        registerBanAppeals(s);
        registerUpgrade(s);
        registerCreationPay(s);
        registerBlogs(s);
        registerClothing(s);
        registerWorks(s);
        s.on("Cooperation/check_add_cooperation", c -> {
            c.needUser();
            return map("result", true);
        });
        s.on("Cooperation/cooperation_home_page_user_info", c -> {
            Map<String, Object> u = c.needUser();
            Map<String, Object> out = userInfo(u);
            Map<String, Object> card = card(c, c.userId());
            out.put("card_info", card == null ? null : cardInfo(c, card));
            out.put("cooperation_art_count", Call.where(c.store.list("cooperations"), "user_id", c.userId()).size());
            out.put("cooperation_unread_count", 0);
            out.put("unread_message_count", 0);
            return out;
        });
        // the author card: type and tags ("a,b"); replaces the user's card
        s.on("Cooperation/user_card_edit", c -> {
            c.need("user_type", "tags");
            c.needUser();
            c.store.list("cooperation_cards").removeAll(Call.where(c.store.list("cooperation_cards"), "user_id", c.userId()));
            List<String> tags = new ArrayList<>();
            for (String t : c.p("tags").split(",")) if (!t.trim().isEmpty()) tags.add(t.trim());
            List<Map<String, Object>> works = new ArrayList<>();
            if (!c.p("magnum_opus_list").isEmpty()) {
                for (Object o : (List<?>) Json.parse(c.p("magnum_opus_list"))) {
                    works.add(map("obj_id", String.valueOf(((Map<?, ?>) o).get("obj_id")), "obj_type", num(((Map<?, ?>) o).get("obj_type"))));
                }
            }
            c.store.list("cooperation_cards").add(map("user_id", c.userId(), "user_type", c.num("user_type", 0), "tags", tags,
                    "works", works));
            return null;
        });
        s.on("Cooperation/user_card_info", c -> {
            String id = c.p("user_id").isEmpty() ? c.needUser().get("user_id").toString() : c.p("user_id");
            Map<String, Object> u = c.store.users.get(id);
            if (u == null) throw new Call.Fail("error_2001", "no such user");
            Map<String, Object> out = userInfo(u);
            Map<String, Object> card = card(c, id);
            out.put("card_info", card == null ? null : cardInfo(c, card));
            return out;
        });
        s.on("Cooperation/cooperation_update_rate_list", c -> map("list", new ArrayList<>(c.store.list("cooperation_update_rates"))));
        // the session user's serials of one kind (list_type 3 comic, 13 drama)
        s.on("Cooperation/group_list", c -> {
            c.needUser();
            List<Map<String, Object>> arts = new ArrayList<>();
            for (Map<String, Object> g : Call.where(c.store.list(c.num("list_type", 3) == 13 ? "drama_groups" : "comic_groups"), "user_id", c.userId())) {
                arts.add(art(c, g, c.num("list_type", 3) == 13 ? 13 : 3));
            }
            return map("list", c.page(arts));
        });
        // the cooperation home: the newest four cooperations (first page only) and club recruitment notes after
        // recruit_last_id: clubs calling for members (type 1), or users looking for a club (type 2) for has_club 1
        s.on("Cooperation/cooperation_home_page_list", c -> {
            List<Map<String, Object>> cos = new ArrayList<>();
            if (c.num("page", 1) <= 1) {
                for (Map<String, Object> co : c.store.list("cooperations")) {
                    if (cos.size() == 4) break;
                    List<Map<String, Object>> mine = Call.where(applies(c, co.get("id")), "user_id", c.userId());
                    Map<String, Object> owner = c.store.users.get(String.valueOf(co.get("user_id")));
                    cos.add(map("id", co.get("id"), "type", co.get("cooperation_type"), "content", coArt(c, co),
                            "user_info", owner == null ? null : userInfo(owner),
                            "status", mine.isEmpty() ? null : map("apply_id", mine.get(0).get("id"), "status", mine.get(0).get("status"))));
                }
            }
            boolean byClub = c.num("has_club", 0) != 1;
            List<Map<String, Object>> notes = Call.where(c.store.list("club_recruits"), "type", byClub ? "1" : "2");
            int from = 0;
            for (int i = 0; i < notes.size(); i++) {
                if (String.valueOf(notes.get(i).get("recruit_id")).equals(c.p("recruit_last_id"))) from = i + 1;
            }
            List<Map<String, Object>> recruits = new ArrayList<>();
            for (Map<String, Object> r : notes.subList(from, Math.min(from + 10, notes.size()))) {
                Map<String, Object> who = c.store.users.get(String.valueOf(r.get("user_id")));
                List<Map<String, Object>> club = Call.where(c.store.list("clubs"), "club_id", r.get("club_id"));
                recruits.add(map("recruit_id", r.get("recruit_id"), "content", r.get("content"), "create_time", r.get("create_time"),
                        "tags", new ArrayList<>(), "user", byClub || who == null ? null : userInfo(who),
                        "club", !byClub || club.isEmpty() ? null : ClubActions.info(c, club.get(0))));
            }
            return map("list", list(map("cooperation_list", cos, "recruit_list", recruits)));
        });
        // how many comic and drama serials the session user has (the card's type step)
        s.on("Cooperation/cooperation_group_count", c -> {
            c.needUser();
            return map("comic_group_count", Call.where(c.store.list("comic_groups"), "user_id", c.userId()).size(),
                    "drama_group_count", Call.where(c.store.list("drama_groups"), "user_id", c.userId()).size());
        });
        // publishes a cooperation on one of the user's serials
        s.on("Cooperation/cooperation_edit", c -> {
            c.need("cooperation_type", "obj_id", "desc");
            c.needUser();
            if (card(c, c.userId()) == null) throw new Call.Fail("error_2004", "先定制你的作者名片吧");
            Map<String, Object> work = ownWork(c, c.p("obj_id"));
            String id = "co" + c.store.newId();
            c.store.list("cooperations").add(0, map("id", id, "user_id", c.userId(), "cooperation_type", c.num("cooperation_type", 1),
                    "update_rate", c.p("update_rate"), "obj_id", c.p("obj_id"), "obj_type", work.get("obj_type"), "desc", c.p("desc"),
                    "created", System.currentTimeMillis() / 1000));
            return map("cooperation_id", id);
        });
        s.on("Cooperation/cooperation_filter_menu", c -> {
            List<Map<String, Object>> tags = new ArrayList<>();
            tags.add(map("id", "", "name", "全部"));
            Set<Object> seen = new LinkedHashSet<>();
            for (Map<String, Object> card : c.store.list("cooperation_cards")) seen.addAll((List<?>) card.get("tags"));
            for (Object t : seen) tags.add(map("id", t, "name", t));
            return map("author_options", list(map("id", "", "label", "全部"), map("id", "1", "label", "男"), map("id", "2", "label", "女")),
                    "tag_options", tags,
                    "sort_options", list(map("id", "new", "label", "最新"), map("id", "hot", "label", "最热")));
        });
        // cooperations of one type, filtered by the author's sex and card tag, newest or most applied first
        s.on("Cooperation/cooperation_filter_list", c -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> co : Call.where(c.store.list("cooperations"), "cooperation_type", c.num("cooperation_type", 1))) {
                Map<String, Object> owner = c.store.users.get(String.valueOf(co.get("user_id")));
                if (!c.p("author_sex").isEmpty() && !c.p("author_sex").equals(String.valueOf(owner.get("sex")))) continue;
                Map<String, Object> card = card(c, String.valueOf(co.get("user_id")));
                if (!c.p("tag_id").isEmpty() && (card == null || !((List<?>) card.get("tags")).contains(c.p("tag_id")))) continue;
                found.add(co);
            }
            if ("hot".equals(c.p("sort"))) {
                found.sort((a, b) -> applies(c, b.get("id")).size() - applies(c, a.get("id")).size());
            }
            return filterRows(c, found);
        });
        // cooperations of one type whose work title, message or author's nickname holds the keyword, newest first
        s.on("Cooperation/cooperation_search", c -> {
            c.need("keyword");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> co : Call.where(c.store.list("cooperations"), "cooperation_type", c.num("cooperation_type", 1))) {
                Map<String, Object> owner = c.store.users.get(String.valueOf(co.get("user_id")));
                if (String.valueOf(coArt(c, co).get("obj_title")).contains(c.p("keyword")) || String.valueOf(co.get("desc")).contains(c.p("keyword"))
                        || owner != null && String.valueOf(owner.get("nickname")).contains(c.p("keyword"))) {
                    found.add(co);
                }
            }
            return filterRows(c, found);
        });
        // one cooperation as the apply screen shows it: its author (applier), work and message, and the viewer (replier)
        s.on("Cooperation/get_cooperater_info", c -> {
            c.need("cooperation_id");
            Map<String, Object> co = cooperation(c, c.p("cooperation_id"));
            Map<String, Object> out = map("cooperation_id", co.get("id"), "cooperation_content", co.get("desc"),
                    "applier", userInfo(c.store.users.get(String.valueOf(co.get("user_id")))),
                    "apply_art_info", coArt(c, co));
            if (c.user() != null) out.put("replier", userInfo(c.user()));
            return out;
        });
        // the session user applies to a cooperation with one of their serials
        s.on("Cooperation/apply_cooperation", c -> {
            c.need("cooperation_id", "obj_id", "message");
            c.needUser();
            Map<String, Object> co = cooperation(c, c.p("cooperation_id"));
            if (c.userId().equals(co.get("user_id"))) throw new Call.Fail("error_2002", "你不能跟自己合作哦！");
            if (!Call.where(applies(c, co.get("id")), "user_id", c.userId()).isEmpty()) throw new Call.Fail("error_2003", "已申请");
            Map<String, Object> work = ownWork(c, c.p("obj_id"));
            String id = "ap" + c.store.newId();
            c.store.list("cooperation_applies").add(0, map("id", id, "cooperation_id", co.get("id"), "user_id", c.userId(),
                    "obj_id", c.p("obj_id"), "obj_type", work.get("obj_type"), "message", c.p("message"), "status", 0,
                    "created", System.currentTimeMillis() / 1000));
            return map("apply_id", id);
        });
        // one application: the cooperation's author, work and message beside the applicant's
        s.on("Cooperation/get_apply_cooperater_info", c -> {
            c.need("apply_id");
            List<Map<String, Object>> found = Call.where(c.store.list("cooperation_applies"), "id", c.p("apply_id"));
            if (found.isEmpty()) throw new Call.Fail("error_2001", "no such application");
            Map<String, Object> ap = found.get(0);
            Map<String, Object> co = cooperation(c, String.valueOf(ap.get("cooperation_id")));
            Map<String, Object> applicant = c.store.users.get(String.valueOf(ap.get("user_id")));
            return map("cooperation_id", co.get("id"), "cooperation_content", co.get("desc"),
                    "applier", userInfo(c.store.users.get(String.valueOf(co.get("user_id")))),
                    "apply_art_info", coArt(c, co),
                    "replier", userInfo(applicant), "apply_message", ap.get("message"),
                    "reply_art_info", art(c, serial(c, ap), ((Number) ap.get("obj_type")).intValue()));
        });
    }

    /**
     * Cooperation works: an accepted application (status 1) is a relation between the cooperation's
     * author and the applicant, relation_id its id; ending it sets status 3 and keeps the reason.
     */
    private static void registerWorks(StubServer s) {
        // the session user's running cooperations, each with the user's own work and the other side's
        s.on("Cooperation/cooperation_list", c -> {
            c.needUser();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> ap : Call.where(c.store.list("cooperation_applies"), "status", 1)) {
                Map<String, Object> side = sides(c, ap);
                if (side == null) continue;
                side.put("apply_id", ap.get("id"));
                side.put("relation_id", ap.get("id"));
                side.put("apply_status", 1);
                side.put("apply_message", ap.get("message"));
                rows.add(side);
            }
            return map("list", c.page(rows));
        });
        // ends one of the session user's cooperations with a reason
        s.on("Cooperation/end_cooperation", c -> {
            c.need("relation_id", "message");
            c.needUser();
            List<Map<String, Object>> found = Call.where(Call.where(c.store.list("cooperation_applies"), "id", c.p("relation_id")), "status", 1);
            Map<String, Object> side = found.isEmpty() ? null : sides(c, found.get(0));
            if (side == null) throw new Call.Fail("error_2001", "no such cooperation");
            found.get(0).put("status", 3);
            found.get(0).put("end_message", c.p("message"));
            side.put("my_user_info", userInfo(c.user()));
            return map("apply_status", 0, "message", "", "detail", side);
        });
    }

    /** The session user's work, the other user and their work in one relation, or null if the user is in neither side. */
    private static Map<String, Object> sides(Call c, Map<String, Object> ap) {
        Map<String, Object> co = cooperation(c, String.valueOf(ap.get("cooperation_id")));
        Map<String, Object> coWork = coArt(c, co);
        Map<String, Object> apWork = art(c, serial(c, ap), ((Number) ap.get("obj_type")).intValue());
        if (c.userId().equals(String.valueOf(co.get("user_id")))) {
            return map("my_work_info", coWork, "other_work_info", apWork,
                    "other_user_info", userInfo(c.store.users.get(String.valueOf(ap.get("user_id")))));
        }
        if (c.userId().equals(String.valueOf(ap.get("user_id")))) {
            return map("my_work_info", apWork, "other_work_info", coWork,
                    "other_user_info", userInfo(c.store.users.get(String.valueOf(co.get("user_id")))));
        }
        return null;
    }

    private static void registerTasks(StubServer s) {
        // the session user's daily tasks and the coin box (surplus: coins claimed, total: coins on offer)
        s.on("Task/my_task", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> tasks = new ArrayList<>();
            int surplus = 0, total = 0;
            // the daily list reads the first four entries of task_info as the newbie tasks, so those defs lead
            List<Map<String, Object>> defs = new ArrayList<>(Call.where(c.store.list("task_defs"), "newbie", true));
            for (Map<String, Object> def : c.store.list("task_defs")) if (!defs.contains(def)) defs.add(def);
            for (Map<String, Object> def : defs) {
                String status = taskStatus(c, def);
                int count = taskCount(c, def);
                tasks.add(map("type_id", def.get("type_id"), "task_name", def.get("name"), "name", def.get("name"),
                        "reward_type", def.get("reward_type"), "reward_num", String.valueOf(def.get("reward_num")), "status", status,
                        "count", Math.min(count, num(def.get("total_count"))), "total_count", def.get("total_count"), "jump_url", "", "icon", "",
                        "obj_id", String.valueOf(def.getOrDefault("obj_id", ""))));
                if (num(def.get("reward_type")) == 2) {
                    total += num(def.get("reward_num"));
                    if ("2".equals(status)) surplus += num(def.get("reward_num"));
                }
            }
            boolean opened = !Call.where(c.store.list("task_boxes"), "user_id", c.userId()).isEmpty();
            return map("asset_info", map("my_coin", String.valueOf(num(u.get("coins"))), "gems", String.valueOf(num(u.get("gems"))), "box_status", opened ? 2 : total > 0 && surplus >= total ? 1 : 0, "has_special",
                    c.store.list("special_tasks").isEmpty() ? 0 : 1, "surplus_coin", String.valueOf(surplus), "total_coin", String.valueOf(total)),
                    "newbie_task", new ArrayList<>(), "task_info", tasks);
        });
        // claims a done task's reward
        s.on("Task/task_receive", c -> {
            c.need("type_id");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("task_defs"), "type_id", c.p("type_id"));
            if (found.isEmpty()) throw new Call.Fail("error_2101", "no such task");
            Map<String, Object> def = found.get(0);
            String status = taskStatus(c, def);
            if ("2".equals(status)) throw new Call.Fail("error_2103", "已领取");
            if (!"1".equals(status)) throw new Call.Fail("error_2102", "任务未完成");
            c.store.list("task_claims").add(map("user_id", c.userId(), "type_id", def.get("type_id"), "time", System.currentTimeMillis() / 1000));
            String asset = num(def.get("reward_type")) == 2 ? "coins" : num(def.get("reward_type")) == 1 ? "gems" : null;
            if (asset != null) u.put(asset, num(u.get(asset)) + num(def.get("reward_num")));
            return null;
        });
        s.on("Task/my_invite_task_new", c -> {
            c.needUser();
            int invited = Call.where(c.store.list("invites"), "inviter_id", c.userId()).size();
            return map("invite_num", invited, "invitee_num", invited, "is_activity", 0, "normal_gems", 0, "total_gems", 0,
                    "gold_gems", 0, "total_gold_gems", 0, "notice", "", "rules", new ArrayList<>(), "award_grade", new ArrayList<>());
        });
        s.on("SpecialTask/get_use_task_list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : c.store.list("special_tasks")) out.add(UserCentreActions.specialTask(c, t));
            return map("list", out);
        });
        // the coin box, once every coin task's reward is taken: the config's task_box_gain (res_type 1 gems / 2 coins, res_value), once
        s.on("Task/open_box", c -> {
            Map<String, Object> u = c.needUser();
            int surplus = 0, total = 0;
            for (Map<String, Object> def : c.store.list("task_defs")) {
                if (num(def.get("reward_type")) != 2) continue;
                total += num(def.get("reward_num"));
                if ("2".equals(taskStatus(c, def))) surplus += num(def.get("reward_num"));
            }
            if (!Call.where(c.store.list("task_boxes"), "user_id", c.userId()).isEmpty()) throw new Call.Fail("error_2103", "box opened already");
            if (total == 0 || surplus < total) throw new Call.Fail("error_2102", "the coin tasks are not all taken");
            Object conf = c.store.config.get("task_box_gain");
            Map<?, ?> gain = conf instanceof Map ? (Map<?, ?>) conf : map();
            String asset = num(gain.get("res_type")) == 1 ? "gems" : "coins";
            u.put(asset, num(u.get(asset)) + num(gain.get("res_value")));
            c.store.list("task_boxes").add(map("user_id", c.userId(), "time", System.currentTimeMillis() / 1000));
            return map("gain", map("res_type", num(gain.get("res_type")), "res_value", num(gain.get("res_value"))));
        });
        // the redeem code dialog of a task row (obj_id): the task def's title_image
        s.on("Task/get_redeem_code_info", c -> {
            List<Map<String, Object>> defs = Call.where(c.store.list("task_defs"), "obj_id", c.p("obj_id"));
            return map("title_image", defs.isEmpty() ? "" : defs.get(0).getOrDefault("title_image", ""));
        });
        // a code of the operator's "redeem_codes" (code, type 1 gems / 2 coins / 6 a prize shown with its page, value, title, img,
        // url), each used once ("redeem_code_uses": code, user_id, obj_id, time); gems and coins go to the user
        s.on("Task/submit_redeem_code", c -> {
            c.need("redeem_code");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("redeem_codes"), "code", c.p("redeem_code"));
            if (found.isEmpty()) throw new Call.Fail("error_4603", "no such redeem code");
            if (!Call.where(c.store.list("redeem_code_uses"), "code", c.p("redeem_code")).isEmpty()) throw new Call.Fail("error_4604", "this code is used");
            Map<String, Object> code = found.get(0);
            String asset = num(code.get("type")) == 1 ? "gems" : num(code.get("type")) == 2 ? "coins" : null;
            if (asset != null) u.put(asset, num(u.get(asset)) + num(code.get("value")));
            c.store.list("redeem_code_uses").add(map("code", c.p("redeem_code"), "user_id", c.userId(), "obj_id", c.p("obj_id"), "time", Call.now()));
            return map("img", code.getOrDefault("img", ""), "title", code.getOrDefault("title", ""), "type", num(code.get("type")),
                    "url", code.getOrDefault("url", ""), "value", String.valueOf(code.getOrDefault("value", "")));
        });
        // works offered by the share (type 0, task 7), subscribe (1, task 16) and like (2, task 10) dialogs: the operator's
        // "task_recommend_works" (obj_id, obj_type 3 a comic serial / 21 a movie serial, title, title_image, single_id, token,
        // work_status), with the task's progress
        s.on("Task/get_recommend_work_list", c -> {
            c.needUser();
            List<Map<String, Object>> defs = Call.where(c.store.list("task_defs"), "type_id", new String[]{"7", "16", "10"}[Math.max(0, Math.min(2, c.num("type", 0)))]);
            Map<String, Object> info = defs.isEmpty() ? null : map("finish_num", Math.min(taskCount(c, defs.get(0)), Math.max(1, num(defs.get(0).get("total_count")))),
                    "need_num", Math.max(1, num(defs.get(0).get("total_count"))));
            return map("list", c.store.list("task_recommend_works"), "task_info", info);
        });
        // users the follow dialog (task 9) offers: the operator's "task_recommend_users" (user_id, title, desc, img_list) with the
        // user, their level and role card; a user the session user follows already is left out
        s.on("Task/get_task_recommend_action_info", c -> {
            c.needUser();
            List<Map<String, Object>> follows = Call.where(Call.where(c.store.list("follow_objs"), "follower_id", c.userId()), "obj_type", 1);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : c.store.list("task_recommend_users")) {
                Map<String, Object> u = c.store.users.get(String.valueOf(r.get("user_id")));
                if (u == null || !Call.where(follows, "obj_id", u.get("user_id")).isEmpty()) continue;
                List<?> images = r.get("img_list") instanceof List ? (List<?>) r.get("img_list") : new ArrayList<>();
                Map<String, Object> info = userInfo(u);
                info.put("setting_info", CreationActions.cardSetting(c, u).get("setting_info"));
                out.add(map("title", r.get("title"), "desc", r.get("desc"), "img_count", images.size(), "img_list", images,
                        "user_level", SocialActions.level(u), "user_info", info));
            }
            return out;
        });
    }

    private static void registerNewbie(StubServer s) {
        // the newbie tasks by group, as TaskNewList reads them
        s.on("Newbie/get_newbie_task_list_new", c -> {
            Map<String, Object> u = c.needUser();
            Map<String, List<Object>> groups = new LinkedHashMap<>();
            for (Map<String, Object> t : c.store.list("newbie_tasks")) {
                int total = Math.max(1, num(t.get("total_count")));
                groups.computeIfAbsent(String.valueOf(t.getOrDefault("title_name", "")), k -> new ArrayList<>())
                        .add(map("task_id", String.valueOf(t.get("task_id")), "task_title", t.get("task_title"), "reward_type", num(t.get("reward_type")),
                                "reward_num", num(t.get("reward_num")), "status", newbieStatus(c, u, t), "url", t.getOrDefault("url", ""),
                                "progress_bar_start", String.valueOf(Math.min(total, newbieCount(c, u, t))), "progress_bar_end", String.valueOf(total)));
            }
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, List<Object>> g : groups.entrySet()) out.add(map("title_name", g.getKey(), "task_list", g.getValue()));
            return out;
        });
        s.on("Newbie/get_newbie_task_reward", c -> {
            c.need("task_id");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("newbie_tasks"), "task_id", c.p("task_id"));
            if (found.isEmpty()) throw new Call.Fail("error_2101", "no such task");
            int status = newbieStatus(c, u, found.get(0));
            if (status == 2) throw new Call.Fail("error_2103", "已领取");
            if (status != 1) throw new Call.Fail("error_2102", "任务未完成");
            c.store.list("newbie_task_claims").add(map("user_id", c.userId(), "task_id", c.p("task_id"), "time", System.currentTimeMillis() / 1000));
            String asset = new String[]{null, "gems", "coins", "ticket", "gold_gems"}[Math.max(0, Math.min(4, num(found.get(0).get("reward_type"))))];
            if (asset != null) u.put(asset, num(u.get(asset)) + num(found.get(0).get("reward_num")));
            return null;
        });
        // the newbie suits, as NewbieActivityStatusItemData reads them
        s.on("Newbie/get_activity_status", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> claims = Call.where(c.store.list("newbie_suit_claims"), "user_id", c.userId());
            List<Object> suits = new ArrayList<>();
            for (Map<String, Object> t : c.store.list("newbie_suits")) {
                suits.add(map("type", num(t.get("type")), "has_received", Call.where(claims, "type", t.get("type")).isEmpty() ? 0 : 1,
                        "own_type", t.get("own_type"), "gems", num(t.get("gems")), "coins", num(t.get("coins"))));
            }
            long end = num(u.get("created")) + 86400L * num(c.store.config.get("newbie_days"));
            return map("end_date", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date(end * 1000)),
                    "remaining_days", remainingDays(c, u), "all_received", claims.size() >= suits.size() ? 1 : 0,
                    "today_received", Call.where(claims, "date", Call.today()).isEmpty() ? 0 : 1, "list", suits);
        });
        // takes one suit a day while the newbie days last: its gems and coins go to the user
        s.on("Newbie/gain_suit", c -> {
            c.need("type");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("newbie_suits"), "type", c.p("type"));
            if (found.isEmpty()) throw new Call.Fail("error_2104", "no such suit");
            List<Map<String, Object>> claims = Call.where(c.store.list("newbie_suit_claims"), "user_id", c.userId());
            if (remainingDays(c, u) == 0 || !Call.where(claims, "date", Call.today()).isEmpty() || !Call.where(claims, "type", c.p("type")).isEmpty()) {
                throw new Call.Fail("error_2105", "ended or taken");
            }
            Map<String, Object> suit = found.get(0);
            c.store.list("newbie_suit_claims").add(map("user_id", c.userId(), "type", c.p("type"), "date", Call.today()));
            u.put("gems", num(u.get("gems")) + num(suit.get("gems")));
            u.put("coins", num(u.get("coins")) + num(suit.get("coins")));
            return map("own_type", suit.get("own_type"), "gain", map("gems", String.valueOf(num(suit.get("gems"))), "coins", String.valueOf(num(suit.get("coins")))));
        });
        // the store's coupon guide: status 0 while the user has not taken the newbie cloth tickets
        s.on("Newbie/check_shop_get_cloth_ticket_status", c -> map("status",
                Call.where(c.store.list("cloth_ticket_gifts"), "user_id", c.needUser().get("user_id")).isEmpty() ? 0 : 1));
        s.on("Newbie/get_spdiy_shop_cloth_ticket", c -> {
            Map<String, Object> u = c.needUser();
            if (!Call.where(c.store.list("cloth_ticket_gifts"), "user_id", u.get("user_id")).isEmpty()) throw new Call.Fail("error_4101", "taken already");
            c.store.list("cloth_ticket_gifts").add(map("user_id", u.get("user_id"), "date", Call.today()));
            u.put("ticket", num(u.get("ticket")) + num(c.store.config.get("newbie_cloth_tickets")));
            return map("asset", asset(u));
        });
    }

    private static int remainingDays(Call c, Map<String, Object> u) {
        long days = (System.currentTimeMillis() / 1000 - num(u.get("created"))) / 86400;
        return (int) Math.max(0, num(c.store.config.get("newbie_days")) - days);
    }

    private static int newbieCount(Call c, Map<String, Object> u, Map<String, Object> t) {
        if (t.get("done_field") != null) return String.valueOf(u.getOrDefault(String.valueOf(t.get("done_field")), "")).isEmpty() ? 0 : 1;
        return t.get("done_list") == null ? num(t.get("status")) : taskCount(c, t);
    }

    private static int newbieStatus(Call c, Map<String, Object> u, Map<String, Object> t) {
        if (!Call.where(Call.where(c.store.list("newbie_task_claims"), "user_id", c.userId()), "task_id", t.get("task_id")).isEmpty()) return 2;
        return newbieCount(c, u, t) >= Math.max(1, num(t.get("total_count"))) ? 1 : 0;
    }

    private static void registerComplaints(StubServer s) {
        s.on("Report/user_appeal", c -> {
            c.need("report_obj_id", "message");
            c.needUser();
            report(c);
            if (!Call.where(c.store.list("appeals"), "report_obj_id", c.p("report_obj_id")).isEmpty()) {
                throw new Call.Fail("error_2202", "已申诉");
            }
            c.store.list("appeals").add(0, map("report_obj_id", c.p("report_obj_id"), "user_id", c.userId(), "message", c.p("message"),
                    "images", c.p("images"), "status", 1,
                    "date", Call.nowToMinute()));
            return null;
        });
        s.on("Report/get_user_appeal_info", c -> {
            c.need("report_obj_id");
            c.needUser();
            report(c);
            List<Map<String, Object>> found = Call.where(c.store.list("appeals"), "report_obj_id", c.p("report_obj_id"));
            if (found.isEmpty()) throw new Call.Fail("error_2203", "no appeal");
            return new LinkedHashMap<>(found.get(0));
        });
    }

    /**
     * A banned user (Call.needUser answers error_889) reads why and appeals: the ban's appeal is an
     * "appeals" item with obj_type 1 and obj_id the user's id.
     */
    private static void registerBanAppeals(StubServer s) {
        s.on("Report/get_user_ban_word", c -> {
            Map<String, Object> u = c.user();
            if (u == null) throw new Call.Fail("error_306", "not logged in");
            List<Map<String, Object>> bans = Call.where(c.store.list("user_bans"), "user_id", u.get("user_id"));
            return map("word", bans.isEmpty() ? "" : bans.get(0).get("word"), "key", bans.isEmpty() ? "" : bans.get(0).get("key"),
                    "is_appended", appeal(c, u).isEmpty() ? 0 : 1);
        });
        s.on("Report/user_appeal_new", c -> {
            c.need("obj_type", "message");
            Map<String, Object> u = c.user();
            if (u == null) throw new Call.Fail("error_306", "not logged in");
            if (!appeal(c, u).isEmpty()) throw new Call.Fail("error_2202", "已申诉");
            c.store.list("appeals").add(0, map("obj_type", c.p("obj_type"), "obj_id", appealObj(c, u), "user_id", u.get("user_id"),
                    "message", c.p("message"), "images", c.p("images"), "status", 1,
                    "date", Call.nowToMinute()));
            return null;
        });
        s.on("Report/get_user_appeal_info_new", c -> {
            c.need("obj_type");
            Map<String, Object> u = c.user();
            if (u == null) throw new Call.Fail("error_306", "not logged in");
            List<Map<String, Object>> found = appeal(c, u);
            if (found.isEmpty()) throw new Call.Fail("error_2203", "no appeal");
            return map("info", new LinkedHashMap<>(found.get(0)));
        });
    }

    /** The user's appeal of the object the call names (obj_type, obj_id; a ban's appeal names no object: the user). */
    private static List<Map<String, Object>> appeal(Call c, Map<String, Object> u) {
        String type = c.p("obj_type").isEmpty() ? "1" : c.p("obj_type");
        return Call.where(Call.where(Call.where(c.store.list("appeals"), "obj_type", type), "obj_id", appealObj(c, u)), "user_id", u.get("user_id"));
    }

    private static String appealObj(Call c, Map<String, Object> u) {
        return c.p("obj_id").isEmpty() ? String.valueOf(u.get("user_id")) : c.p("obj_id");
    }

    private static void registerUpgrade(StubServer s) {
        s.on("UpdateAlert/get_update_alert_info", c -> {
            List<Map<String, Object>> found = Call.where(c.store.list("update_alerts"), "download_version", c.p("download_version"));
            return found.isEmpty() ? map("content_list", new ArrayList<>(), "resource_type", 0, "resource_value", 0) : found.get(0);
        });
        // the update award (config update_award: resource_type 1 gems / 2 coins, resource_value), once a user ("update_award_takes")
        s.on("UpdateAlert/gain_update_award", c -> {
            Map<String, Object> u = c.needUser();
            Map<String, Object> award = updateAward(c, u);
            if (award == null) throw new Call.Fail("error_4609", "no update award to take");
            String asset = num(award.get("resource_type")) == 1 ? "gems" : "coins";
            u.put(asset, num(u.get(asset)) + num(award.get("resource_value")));
            c.store.list("update_award_takes").add(map("user_id", u.get("user_id"), "time", Call.now()));
            return map("asset", map("coins", num(u.get("coins")), "gems", num(u.get("gems"))));
        });
    }

    /** The update award the user has not taken (App/sync's alert_award_info), or null. */
    static Map<String, Object> updateAward(Call c, Map<String, Object> u) {
        Object award = c.store.config.get("update_award");
        if (!(award instanceof Map) || num(((Map<?, ?>) award).get("resource_value")) <= 0
                || !Call.where(c.store.list("update_award_takes"), "user_id", u.get("user_id")).isEmpty()) return null;
        return map("content_list", new ArrayList<>(), "resource_type", num(((Map<?, ?>) award).get("resource_type")),
                "resource_value", num(((Map<?, ?>) award).get("resource_value")));
    }

    private static void registerCreationPay(StubServer s) {
        s.on("CreationPay/get_pay_single_info", c -> {
            c.need("single_id");
            Map<String, Object> single = paySingle(c);
            Map<String, Object> u = c.user();
            Map<String, Object> author = c.store.users.get(String.valueOf(single.get("author_id")));
            Map<String, Object> out = new LinkedHashMap<>(single);
            out.put("type", num(single.get("single_type")));
            out.put("gems", u == null ? 0 : num(u.get("gems")));
            out.put("has_buy", bought(c, single) ? 1 : 0);
            out.put("avatar", author == null ? "" : author.get("avatar"));
            out.put("identity_level", author == null ? 0 : author.getOrDefault("identity_level", 0));
            return out;
        });
        s.on("CreationPay/buy_single", c -> {
            c.need("single_id");
            Map<String, Object> u = c.needUser();
            Map<String, Object> single = paySingle(c);
            if (!bought(c, single)) {
                int price = num(single.get("price"));
                if (num(u.get("gems")) < price) throw new Call.Fail("error_2302", "钻石不足");
                u.put("gems", num(u.get("gems")) - price);
                c.store.list("pay_purchases").add(map("user_id", c.userId(), "single_id", single.get("single_id"),
                        "single_type", single.get("single_type"), "price", price,
                        "log_id", c.store.newId(), "time", Call.now()));
            }
            return map("gems", u.get("gems"));
        });
    }

    private static Map<String, Object> paySingle(Call c) {
        List<Map<String, Object>> found = Call.where(c.store.list("pay_singles"), "single_id", c.p("single_id"));
        if (!c.p("single_type").isEmpty()) found = Call.where(found, "single_type", c.p("single_type"));
        if (found.isEmpty()) throw new Call.Fail("error_2301", "no such work");
        return found.get(0);
    }

    private static boolean bought(Call c, Map<String, Object> single) {
        return !Call.where(Call.where(c.store.list("pay_purchases"), "user_id", c.userId()), "single_id", single.get("single_id")).isEmpty();
    }

    private static void registerBlogs(StubServer s) {
        s.on("Blog/check_publish_blog", c -> {
            c.needUser();
            return map("gif_size_max", c.store.config.getOrDefault("blog_gif_size_max", 5120));
        });
        // a blog of the session user's, with the images already on the file host
        s.on("UserBlog/send_blog", c -> {
            c.need("message");
            c.needUser();
            List<Map<String, Object>> images = new ArrayList<>();
            if (!c.p("img_list").isEmpty()) {
                for (Object o : (List<?>) Json.parse(c.p("img_list"))) {
                    Map<?, ?> img = (Map<?, ?>) o;
                    images.add(map("url", img.get("url"), "width", img.get("max_width"), "height", img.get("max_height")));
                }
            }
            String id = "b" + c.store.newId();
            c.store.list("blogs").add(0, map("id", id, "user_id", c.userId(), "message", c.p("message"), "images", images,
                    "like_num", 0, "publish_time", Call.nowToMinute()));
            return map("blog_id", id);
        });
        s.on("Blog/get_blog_info", c -> {
            c.need("blog_id");
            List<Map<String, Object>> found = Call.where(c.store.list("blogs"), "id", c.p("blog_id"));
            if (found.isEmpty()) throw new Call.Fail("error_2401", "no such blog");
            Map<String, Object> out = new LinkedHashMap<>(found.get(0));
            out.put("user", userInfo(c.store.users.get(String.valueOf(out.remove("user_id")))));
            out.put("has_like", Call.where(Call.where(c.store.list("blog_likes"), "blog_id", out.get("id")), "user_id", c.userId()).isEmpty() ? 0 : 1);
            return out;
        });
        // a blog's comments, newest first, a page after the last_comment_id cursor
        s.on("Blog/get_comment_list", c -> {
            c.need("blog_id");
            List<Map<String, Object>> all = Call.where(c.store.list("blog_comments"), "blog_id", c.p("blog_id"));
            int from = 0;
            for (int k = 0; k < all.size(); k++) {
                if (all.get(k).get("comment_id").equals(c.p("last_comment_id"))) from = k + 1;
            }
            int size = c.num("pagesize", 20);
            Map<String, Object> me = c.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
                Map<String, Object> u = c.store.users.get(String.valueOf(m.get("user_id")));
                Map<String, Object> one = new LinkedHashMap<>(m);
                one.put("nickname", u.get("nickname"));
                one.put("avatar", u.get("avatar"));
                one.put("has_like", me == null || Call.where(Call.where(c.store.list("blog_comment_likes"), "comment_id", m.get("comment_id")),
                        "user_id", me.get("user_id")).isEmpty() ? 0 : 1);
                one.put("has_follow", 0);
                out.add(one);
            }
            return map("comments", out);
        });
        s.on("Blog/add_comment", c -> {
            c.need("blog_id", "content");
            c.needUser();
            if (Call.where(c.store.list("blogs"), "id", c.p("blog_id")).isEmpty()) throw new Call.Fail("error_2401", "no such blog");
            String replyTo = "";
            if (!c.p("parent_id").isEmpty()) {
                for (Map<String, Object> m : Call.where(c.store.list("blog_comments"), "comment_id", c.p("parent_id"))) {
                    replyTo = String.valueOf(c.store.users.get(String.valueOf(m.get("user_id"))).get("nickname"));
                }
            }
            String id = "bc" + c.store.newId();
            c.store.list("blog_comments").add(0, map("comment_id", id, "blog_id", c.p("blog_id"), "user_id", c.userId(),
                    "message", c.p("content"), "parent_id", c.p("parent_id"), "reply_to_user", replyTo, "like_num", 0,
                    "create_time", Call.nowToMinute()));
            // the blog's author is told (a notice of type 10, the trend messages; data: the comment), unless they wrote it
            Map<String, Object> blog = Call.where(c.store.list("blogs"), "id", c.p("blog_id")).get(0), me = c.user();
            if (!String.valueOf(c.userId()).equals(String.valueOf(blog.get("user_id")))) {
                c.store.list("notifications").add(0, map("id", "n" + (c.store.list("notifications").size() + 1), "user_id", blog.get("user_id"),
                        "type", 10, "sender_id", c.userId(), "nickname", me.get("nickname"), "avatar", me.get("avatar"),
                        "title", me.get("nickname"), "content", c.p("content"), "relation_id", blog.get("id"), "data", id,
                        "created", Call.nowToMinute(), "status", 1));
            }
            return map("id", id);
        });
    }

    private static void registerClothing(StubServer s) {
        // goods whose title or tags hold the keyword, for the user's sex, in the asked order
        s.on("SpdiySearch/get_search_result", c -> {
            c.need("keyword");
            String key = c.p("keyword").toLowerCase(java.util.Locale.ROOT);
            countSearch(c, c.p("keyword"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> g : goods(c)) {
                boolean hit = String.valueOf(g.get("title")).toLowerCase(java.util.Locale.ROOT).contains(key);
                for (Object t : (List<?>) g.getOrDefault("tag_list", new ArrayList<>())) {
                    hit |= String.valueOf(t).toLowerCase(java.util.Locale.ROOT).contains(key);
                }
                if (hit) found.add(g);
            }
            sortGoods(found, c.num("sort_type", 1));
            return map("result_list", c.page(found));
        });
        s.on("SpdiySearch/get_filter_option_result", c -> map("filter_list", new ArrayList<>()));
        s.on("SpdiySearch/hot_keyword_list", c -> {
            List<Map<String, Object>> counted = new ArrayList<>(c.store.list("clothing_search_keywords"));
            counted.sort((a, b) -> num(b.get("count")) - num(a.get("count")));
            List<Map<String, Object>> out = new ArrayList<>();
            for (int i = 0; i < counted.size() && i < 10; i++) out.add(keyword(String.valueOf(counted.get(i).get("keyword")), 1));
            return map("list", out);
        });
        s.on("SpdiySearch/get_automated_keyword", c -> {
            String key = c.p("keyword").toLowerCase(java.util.Locale.ROOT);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : goods(c)) {
                if (!key.isEmpty() && String.valueOf(g.get("title")).toLowerCase(java.util.Locale.ROOT).contains(key)) {
                    out.add(keyword(String.valueOf(g.get("title")), 0));
                }
            }
            return map("search_list", out);
        });
        // the user's wealth for the store's header
        s.on("Spdiy/get_asset_info", c -> {
            Map<String, Object> u = c.user();
            return map("assets", map("coins", u == null ? 0 : num(u.get("coins")), "gems", u == null ? 0 : num(u.get("gems")),
                    "gold_gems", u == null ? 0 : num(u.get("gold_gems")), "cloth_ticket", u == null ? 0 : num(u.get("ticket"))),
                    "cloud_category_list", new ArrayList<>(), "buy_all_block", buyAllOffer(c));
        });
        s.on("Spdiy/get_first_class_name", c -> map("list", new ArrayList<>(c.store.list("clothing_classes"))));
        s.on("Spdiy/get_second_class_name", c -> {
            c.need("class_id");
            return map("list", new ArrayList<>(Call.where(c.store.list("clothing_sub_classes"), "parent_id", c.p("class_id"))));
        });
        // the goods of one class (and sub class), for the user's sex; sp_type 1 all (recommended,
        // most sold first), 2 the gift packs (type 3)
        s.on("Spdiy/get_resource_list", c -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> g : goods(c)) {
                if (c.num("sp_type", 0) == 2 && num(g.get("type")) != 3) continue;
                if (!c.p("first_class_id").isEmpty() && !c.p("first_class_id").equals(String.valueOf(g.get("first_class_id")))) continue;
                if (!c.p("second_class_id").isEmpty() && !c.p("second_class_id").equals(String.valueOf(g.get("second_class_id")))) continue;
                if (!filtered(c, g)) continue;
                found.add(g);
            }
            if (c.num("sp_type", 0) == 1) sortGoods(found, 2);
            return map("list", c.page(found));
        });
        // one package of the store for its preview: the goods row with the session user's has_buy (its
        // actionList when it keeps one; without, the package itself is the one preview page)
        s.on("Spdiy/package_info", c -> {
            c.need("package_id");
            for (Map<String, Object> g : goods(c)) {
                if (c.p("package_id").equals(String.valueOf(g.get("id")))) return g;
            }
            throw new Call.Fail("error_1910", "no such package");
        });
        // a set of the store for its preview: its packages and its price in cloth tickets
        s.on("Spdiy/get_set_info_shop", c -> {
            c.need("set_id");
            Map<String, Object> set = goodsRow(c, c.p("set_id"), 2);
            List<Map<String, Object>> actions = new ArrayList<>();
            for (Map<String, Object> pk : Call.where(c.store.list("sp_packages"), "set_id", set.get("id"))) {
                actions.add(map("package_id", pk.get("id"), "package_title", pk.get("title"), "package_title_thumb", pk.get("title_thumb")));
            }
            return map("set_package_list", actions, "ticket_price", num(set.get("ticket_price")));
        });
        s.on("Spdiy/package_buy", c -> {
            c.need("package_id");
            return buyGoods(c, goodsRow(c, c.p("package_id"), 1));
        });
        s.on("Spdiy/buy_package_set", c -> {
            c.need("set_id");
            return buyGoods(c, goodsRow(c, c.p("set_id"), 2));
        });
        // the filter options of a class (and sub class)
        s.on("Spdiy/get_filter_option_list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : Call.where(c.store.list("clothing_filters"), "first_class_id", c.p("first_class_id"))) {
                String sub = String.valueOf(f.getOrDefault("second_class_id", ""));
                if (sub.isEmpty() || sub.equals(c.p("second_class_id"))) out.add(f);
            }
            return map("filter_list", out);
        });
        s.on("Spdiy/get_buy_all_package_and_set_info_rmb", c -> {
            if (buyAllOffer(c) == null) throw new Call.Fail("error_4104", "no buy-all offer");
            return buyAllOffer(c);
        });
        // the shop's tabs with the user's wealth
        s.on("Spdiy/shop_category_tag", c -> {
            Map<String, Object> u = c.user();
            return map("assets", u == null ? asset(new LinkedHashMap<>()) : asset(u), "buy_all_block", buyAllOffer(c),
                    "spdiy_category_list", c.store.list("sp_shop_tabs"), "cloud_category_list", c.store.list("q_shop_tabs"));
        });
    }

    /** Whether goods are of one of the classes chosen in filter_json ([{first_id, second_id}]), or none are chosen. */
    private static boolean filtered(Call c, Map<String, Object> g) {
        if (c.p("filter_json").isEmpty()) return true;
        for (Object o : (List<?>) Json.parse(c.p("filter_json"))) {
            Map<?, ?> tab = (Map<?, ?>) o;
            String sub = tab.get("second_id") == null ? "" : String.valueOf(tab.get("second_id"));
            if (String.valueOf(tab.get("first_id")).equals(String.valueOf(g.get("first_class_id")))
                    && (sub.isEmpty() || sub.equals(String.valueOf(g.get("second_class_id"))))) return true;
        }
        return false;
    }

    /** The store's buy-all offer (BuyAllInfo and ClothingAllPackageInfo read it), or null. */
    private static Map<String, Object> buyAllOffer(Call c) {
        List<Map<String, Object>> offers = c.store.list("clothing_buy_all_offers");
        return offers.isEmpty() ? null : offers.get(0);
    }

    /** The goods of an id and type, else error_1910. */
    private static Map<String, Object> goodsRow(Call c, String id, int type) {
        List<Map<String, Object>> found = Call.where(Call.where(c.store.list("clothing_goods"), "id", id), "type", type);
        if (found.isEmpty()) throw new Call.Fail("error_1910", "no such package");
        return found.get(0);
    }

    /** The session's user buys goods once: it is paid, counted as a sale and recorded in "clothing_purchases". */
    private static Map<String, Object> buyGoods(Call c, Map<String, Object> goods) {
        Map<String, Object> me = c.needUser();
        List<Map<String, Object>> purchases = c.store.list("clothing_purchases");
        if (!Call.where(Call.where(purchases, "user_id", me.get("user_id")), "goods_id", goods.get("id")).isEmpty()) {
            throw new Call.Fail("error_4101", "already bought");
        }
        pay(me, goods, num(goods.get("price_type")) == 1);
        goods.put("sales", num(goods.get("sales")) + 1);
        purchases.add(map("user_id", me.get("user_id"), "goods_id", goods.get("id")));
        return map("asset", asset(me));
    }

    /**
     * Takes what goods cost from a user: ticket_price cloth tickets when positive and the user holds that many, else
     * discount_cost gems (gems) or coins, error_1701 / error_340 when they have too few.
     */
    static void pay(Map<String, Object> u, Map<String, Object> goods, boolean gems) {
        int tickets = num(goods.get("ticket_price"));
        if (tickets > 0 && num(u.get("ticket")) >= tickets) {
            u.put("ticket", num(u.get("ticket")) - tickets);
            return;
        }
        String field = gems ? "gems" : "coins";
        int left = num(u.get(field)) - num(goods.get("discount_cost"));
        if (left < 0) throw gems ? new Call.Fail("error_1701", "not enough gems") : new Call.Fail("error_340", "not enough coins");
        u.put(field, left);
    }

    /** A user's wealth as UserAsset reads it. */
    static Map<String, Object> asset(Map<String, Object> u) {
        return map("coins", num(u.get("coins")), "gems", num(u.get("gems")), "gold_gems", num(u.get("gold_gems")), "cloth_ticket", num(u.get("ticket")));
    }

    /** The goods for the asked sex (2 or none: all), with the session user's has_buy. */
    private static List<Map<String, Object>> goods(Call c) {
        List<Map<String, Object>> out = new ArrayList<>();
        int sex = c.num("sex", 2);
        for (Map<String, Object> g : c.store.list("clothing_goods")) {
            int own = num(g.getOrDefault("sex", 0));
            if (sex != 2 && own != 0 && own != sex) continue;
            Map<String, Object> one = new LinkedHashMap<>(g);
            one.put("has_buy", Call.where(Call.where(c.store.list("clothing_purchases"), "user_id", c.userId()), "goods_id", g.get("id")).isEmpty() ? 0 : 1);
            out.add(one);
        }
        return out;
    }

    /** 2 most sold, 3 newest (as stored), 4 cheapest, 5 dearest; otherwise as stored. */
    private static void sortGoods(List<Map<String, Object>> goods, int sortType) {
        if (sortType == 2) goods.sort((a, b) -> num(b.get("sales")) - num(a.get("sales")));
        if (sortType == 4) goods.sort((a, b) -> num(a.get("price")) - num(b.get("price")));
        if (sortType == 5) goods.sort((a, b) -> num(b.get("price")) - num(a.get("price")));
    }

    private static Map<String, Object> keyword(String word, int hot) {
        return map("is_hot", hot, "search_type", 1, "display_keyword", word, "search_keyword", word);
    }

    private static void countSearch(Call c, String word) {
        for (Map<String, Object> m : c.store.list("clothing_search_keywords")) {
            if (word.equals(m.get("keyword"))) {
                m.put("count", num(m.get("count")) + 1);
                return;
            }
        }
        c.store.list("clothing_search_keywords").add(map("keyword", word, "count", 1));
    }

    private static Map<String, Object> report(Call c) {
        List<Map<String, Object>> found = Call.where(Call.where(c.store.list("reports"), "report_obj_id", c.p("report_obj_id")), "user_id", c.userId());
        if (found.isEmpty()) throw new Call.Fail("error_2201", "no such report");
        return found.get(0);
    }

    private static int taskCount(Call c, Map<String, Object> def) {
        if (def.get("done_list") == null) return num(def.get("status"));
        return Call.where(c.store.list(String.valueOf(def.get("done_list"))), String.valueOf(def.get("done_key")), c.userId()).size();
    }

    private static String taskStatus(Call c, Map<String, Object> def) {
        if (!Call.where(Call.where(c.store.list("task_claims"), "user_id", c.userId()), "type_id", def.get("type_id")).isEmpty()) return "2";
        return taskCount(c, def) >= Math.max(1, num(def.get("total_count"))) ? "1" : "0";
    }

    static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<>();
        for (Object o : items) l.add(o);
        return l;
    }

    /** A user as the app's User/UserInfo read it. */
    static Map<String, Object> userInfo(Map<String, Object> u) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : new String[]{"user_id", "nickname", "avatar", "sex", "intro"}) out.put(k, u.get(k));
        out.put("is_vip", u.getOrDefault("is_vip", 0));
        out.put("identity_level", u.getOrDefault("identity_level", 0));
        return out;
    }

    private static Map<String, Object> card(Call c, String userId) {
        List<Map<String, Object>> found = Call.where(c.store.list("cooperation_cards"), "user_id", userId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** A card as CardInfo reads it: its type, tags and chosen works (works: obj_id, obj_type). */
    private static Map<String, Object> cardInfo(Call c, Map<String, Object> card) {
        List<Map<String, Object>> arts = new ArrayList<>();
        for (Object o : (List<?>) card.getOrDefault("works", new ArrayList<>())) {
            Map<?, ?> w = (Map<?, ?>) o;
            arts.add(art(c, serial(c, map("obj_id", w.get("obj_id"), "obj_type", w.get("obj_type"))), num(w.get("obj_type"))));
        }
        // the card keeps the tag ids the app sends; CardInfo reads their names
        List<Object> names = new ArrayList<>();
        for (Object t : (List<?>) card.get("tags")) {
            Object name = t;
            for (Map<String, Object> tag : WorksActions.tagList(c)) {
                if (String.valueOf(t).equals(String.valueOf(tag.get("id")))) name = tag.get("name");
            }
            names.add(name);
        }
        return map("user_type", card.get("user_type"), "tags", names, "art_infos", arts);
    }

    /** A serial as the app's ArtInfo/WorkInfo read it. */
    private static Map<String, Object> art(Call c, Map<String, Object> g, int type) {
        boolean cooperating = false;
        for (Map<String, Object> ap : Call.where(c.store.list("cooperation_applies"), "obj_id", g.get("group_id"))) {
            cooperating |= ((Number) ap.get("status")).intValue() == 1;
        }
        return map("obj_id", g.get("group_id"), "obj_type", type, "obj_type_name", type == 3 ? "漫画" : "对话剧",
                "obj_title", g.getOrDefault("title", g.get("name")), "obj_img", g.getOrDefault("title_image", ""), "tags", tagNames(c, g),
                "obj_content_num", g.containsKey("content_num") ? g.get("content_num")
                        : Call.where(c.store.list(type == 3 ? "comics" : "dramas"), "group_id", g.get("group_id")).size(), "obj_count", g.getOrDefault("views", 0),
                "obj_likes", g.getOrDefault("likes", 0), "has_cooperation", cooperating ? 1 : 0,
                "update_rate_obj", rate(c, g.get("update_rate")));
    }

    /** A serial's tags as names: a list as given, or the names of its comma-joined tag ids ("tags", a drama serial's "category"). */
    private static List<Object> tagNames(Call c, Map<String, Object> g) {
        Object tags = g.containsKey("tags") ? g.get("tags") : g.get("category");
        List<Object> names = new ArrayList<>();
        if (tags instanceof List) {
            names.addAll((List<?>) tags);
        } else if (tags != null) {
            for (Map<String, Object> t : WorksActions.tags(c, tags.toString())) names.add(t.get("name"));
        }
        return names;
    }

    /** The update rate with this id, or an empty one (the app reads its fields unchecked). */
    private static Map<String, Object> rate(Call c, Object id) {
        List<Map<String, Object>> found = Call.where(c.store.list("cooperation_update_rates"), "update_rate_id", id);
        return found.isEmpty() ? map("update_rate_id", "", "update_rate_name", "", "update_rate_img", "", "update_rate_colour", "")
                : found.get(0);
    }

    /** The work a cooperation names, with the cooperation's update rate. */
    private static Map<String, Object> coArt(Call c, Map<String, Object> co) {
        Map<String, Object> art = art(c, serial(c, co), ((Number) co.get("obj_type")).intValue());
        art.put("update_rate_obj", rate(c, co.get("update_rate")));
        return art;
    }

    /** The session user's serial with this id, as an ArtInfo. */
    private static Map<String, Object> ownWork(Call c, String id) {
        for (String name : new String[]{"comic_groups", "drama_groups"}) {
            for (Map<String, Object> g : Call.where(Call.where(c.store.list(name), "group_id", id), "user_id", c.userId())) {
                return art(c, g, name.startsWith("comic") ? 3 : 13);
            }
        }
        throw new Call.Fail("error_2001", "no such work: " + id);
    }

    /** The serial a cooperation or application names (obj_id, obj_type). */
    private static Map<String, Object> serial(Call c, Map<String, Object> item) {
        String name = ((Number) item.get("obj_type")).intValue() == 13 ? "drama_groups" : "comic_groups";
        List<Map<String, Object>> found = Call.where(c.store.list(name), "group_id", item.get("obj_id"));
        return found.isEmpty() ? map("group_id", item.get("obj_id"), "title", "") : found.get(0);
    }

    /** One page of cooperations as FilterCooperation rows, with the session user's application to each. */
    private static Map<String, Object> filterRows(Call c, List<Map<String, Object>> found) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> co : c.page(found)) {
            Map<String, Object> owner = c.store.users.get(String.valueOf(co.get("user_id")));
            Map<String, Object> work = coArt(c, co);
            List<Map<String, Object>> mine = Call.where(applies(c, co.get("id")), "user_id", c.userId());
            out.add(map("id", co.get("id"), "describe", co.get("desc"), "user_info", userInfo(owner),
                    "work_info", work, "apply_status", mine.isEmpty() ? map("id", "", "status", 1) : map("id", mine.get(0).get("id"), "status", 2)));
        }
        return map("list", out);
    }

    private static Map<String, Object> cooperation(Call c, String id) {
        List<Map<String, Object>> found = Call.where(c.store.list("cooperations"), "id", id);
        if (found.isEmpty()) throw new Call.Fail("error_2001", "no such cooperation");
        return found.get(0);
    }

    private static List<Map<String, Object>> applies(Call c, Object cooperationId) {
        return Call.where(c.store.list("cooperation_applies"), "cooperation_id", cooperationId);
    }
}
