// Stand-in for the app's back end (not available): prestige and apprentices, official rewards, comments on answers, the cloud shop and buying cloud packages, gift packs.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Prestige: a user's prestige is the profile's "fame_value" (as TribeActions reads it for tutors),
 * with the profile flags "is_expert", "is_tutor" and "allow_trainee". The ranges are the operator
 * list "fame_ranges" (value, desc): a user stands between the highest value not above theirs and
 * the next one (from 0 below the lowest; up to their own value above the highest). What brought
 * prestige is the list "fame_log" (log_id, user_id, type 1 system / 2 another user / 3 anonymous,
 * from_user_id, desc, value, limit_desc, time in seconds), newest first.
 * Apprentices: the works handed in to a tutor are "homework" (as TribeActions keeps it: trainee_id,
 * tutor_id, comic_id, title, title_image, status 1 not reviewed / 2 reviewed / 3 under review,
 * limit_time seconds left, fame_value, likes); reviewed ones are shown to newbies as guidance.
 * Official reward questions are the operator's rows of MiscActions' "reward_questions" with
 * official 1. Answers to reward questions (MiscActions' "reward_answers") take comments,
 * "answer_comments" (comment_id, answer_id, user_id, message, reply_to: the comment answered,
 * like_num, create_time), newest first, and their likes "answer_comment_likes" (comment_id, user_id).
 * Cloud packages: buying one with coins (see LegacyActions for the lists); the shop's recommend page
 * with the operator's banners "cloud_banners" (banner_image, cloud_package_id, category_id), its
 * category pages by EditorCatalogueActions' "package_columns", and the buy-all offer, if any, the first of
 * "cloud_buy_all_offers" (icon, remaining_time, and what it holds: name, price, background_count,
 * characters_count, dialogues_count, foreground_count, items_count; paid with money, so never bought here);
 * the mine tab lists the bought packages under their columns; search finds packages by name.
 * Reservations: packages on offer before they are out are the operator's "package_reserves" (reserve_id,
 * package_name, thumbnail, reserve_img, original_cost, discount_cost, price_type, time_desc, time_limit in seconds),
 * listed on the create tab; who reserved which is "package_reservations" (user_id, reserve_id).
 * Gift packs: "giftpacks" as ShopPackageInfoVal reads them (giftpack_id, title, title_image,
 * post_image, res_type 1 gems / 2 coins, discount_cost, link_url, list of resources: giftpack_res_id,
 * title, title_image, post_image, type, desc, link_url, res_count [{type, count}]), with an optional
 * "agreement" (title, content, image_url) the buyer must accept and "res_sources" (giftpack_res_id ->
 * list of {type, count, res_list}); what users bought is "giftpack_buys" (user_id, giftpack_id).
 * Plan pages seen from outside the club: a plan is MiscActions' "club_works" row (work_id, club_id,
 * name, desc, title_image, video_url, comment_num...), its club the "clubs" row (name, logo_url,
 * logo_frame, follow_num), its script chapters "work_chapters" (chapter_id, work_id, user_id, title,
 * title_image, content), oldest first. Plan characters are "work_roles" (role_id, work_id, role_name,
 * role_avatar, desc, role_setting: the JSON text of the setting images, role_title_thumb, role_sex,
 * data_json, role_user_id, role_time), oldest first; a plan holds at most its row's role_max_count
 * characters (else the config value "work_role_max_count", else 5); the old editor lists the characters of the plans of
 * the user's clubs ("club_members"). What buys more room is the
 * operator list "role_shop_items" (item_id, item_image, res_num, res_type). Who runs a block of a plan
 * (1 video, 2 script, 3 characters, 4 comics, 5 discussion) is "work_block_admins" (work_id,
 * block_id, user_id); a plan's video is its row's video_url, set by video_user_id at video_mtime;
 * only the characters block's admins add or change characters. Anyone may copy a plan's character
 * into their own Q-DIY characters, paying for its resources ("character_res": res_id, coins, gems).
 * The card game's pool and draws: see User/card_game_draw.
 * Replies to the comments of region posts (MiscActions' "region_post_comments") are
 * "post_comment_replies" (comment_id, post_comment_id, user_id, message, reply_to: the reply answered,
 * like_num, create_time), newest first; likes of comments "region_post_comment_likes" and of replies
 * "post_comment_reply_likes" (comment_id, user_id).
 * News (operator content): "news" (news_id, title, body: the HTML shown), their comments "news_comments"
 * (comment_id, news_id, user_id, message, like_num, create_time), newest first, and likes "news_likes"
 * (news_id, user_id); likes of the comments "news_comment_likes" (comment_id, user_id).
 * Error codes: error_888 missing parameter, error_306 not logged in, error_1910 no such package or
 * gift pack, error_4203 no buy-all offer, error_4204 no such reserve, error_4205 reserved already, error_340 too few coins, error_1701 too few gems, error_2901 no such answer, comment, reply or chapter,
 * error_1502 no such plan, error_2909 no such character, error_2910 the plan's characters are full,
 * error_2911 not an admin of the plan's characters, error_2912 no such comic (of yours, or in the
 * plan), error_2913 not an admin of the plan's comics, error_2914 not an admin of the plan's video,
 * error_2915 not the president of the plan's club, error_2916 not an admin of the plan's script (adding a
 * chapter), error_2917 not the writer of the chapter (nor, to take it out, the club's president),
 * error_2920 no cards left in the pool, error_2930 no such news, error_2931 a news comment liked already.
 */
public final class PrestigeAndCloudShopActions {
    /** What a paid card draw costs, and how many paid draws a day allows (as LotteryModel starts a day). */
    private static final int CARD_COST = 10;
    private static final int CARD_PAID_DRAWS = 2;

    private PrestigeAndCloudShopActions() {
    }

    public static void register(StubServer s) {
        registerPrestige(s);
        registerGiftpacks(s);
        registerAnswerComments(s);
        registerRoles(s);
        registerPostCommentReplies(s);
        registerNews(s);
        // the official reward questions ("reward_questions" rows with official 1, as MiscActions
        // keeps the questions), one page of them grouped by the day they are shown, newest first
        s.on("RewardQuestion/get_offi_reward_question_list", c -> {
            List<Map<String, Object>> days = new ArrayList<>();
            for (Map<String, Object> q : c.page(Call.where(c.store.list("reward_questions"), "official", 1))) {
                String day = String.valueOf(q.get("show_time")).split(" ")[0];
                if (days.isEmpty() || !day.equals(days.get(days.size() - 1).get("date"))) days.add(map("date", day, "questions", new ArrayList<>()));
                @SuppressWarnings("unchecked")
                List<Object> questions = (List<Object>) days.get(days.size() - 1).get("questions");
                questions.add(map("reward_question_id", q.get("reward_question_id"), "reward_type", q.get("reward_type"),
                        "question_desc", q.get("question_desc"), "question_img", q.get("question_img"), "comment_num", q.get("answer_num"),
                        "accept_value", q.get("accept_value"), "show_time", q.get("show_time"), "type", q.get("type"), "status", q.get("status")));
            }
            return map("offi_list", days);
        });
        // the card game (LotteryData): each day's first draw is free, two more cost CARD_COST coins each;
        // a draw takes one card of the operator's pool "card_prizes" (type coins or gems, number: the
        // prize; a row with a stock gives that many cards), the prize goes to the user's coins or gems,
        // and the draw is kept in "card_draws" (user_id, day, free, cost, type, number)
        s.on("User/card_game_draw", c -> {
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> draws = c.store.list("card_draws");
            List<Map<String, Object>> mine = Call.where(Call.where(draws, "user_id", me.get("user_id")), "day", Call.today());
            int free = Math.max(0, 1 - Call.where(mine, "free", 1).size());
            int paid = Math.max(0, CARD_PAID_DRAWS - Call.where(mine, "free", 0).size());
            if (free == 0 && paid == 0) return map("success", false);
            List<Map<String, Object>> pool = new ArrayList<>();
            for (Map<String, Object> p : c.store.list("card_prizes")) {
                if (p.get("stock") == null || Call.num(p.get("stock")) > 0) pool.add(p);
            }
            if (pool.isEmpty()) throw new Call.Fail("error_2920", "no cards left in the pool");
            int cost = free > 0 ? 0 : CARD_COST;
            if (Call.num(me.get("coins")) < cost) throw new Call.Fail("error_340", "not enough coins");
            Map<String, Object> prize = pool.get(new java.util.Random().nextInt(pool.size()));
            if (prize.get("stock") != null) prize.put("stock", Call.num(prize.get("stock")) - 1);
            String type = "gems".equals(prize.get("type")) ? "gems" : "coins";
            int number = Call.num(prize.get("number"));
            me.put("coins", Call.num(me.get("coins")) - cost);
            me.put(type, Call.num(me.get(type)) + number);
            draws.add(map("user_id", me.get("user_id"), "day", Call.today(), "free", cost == 0 ? 1 : 0, "cost", cost,
                    "type", type, "number", number));
            if (cost == 0) free--; else paid--;
            return map("success", true, "type", type, "number", number, "isFreeGame", cost == 0 ? 1 : 0,
                    "asset", map("coins", String.valueOf(Call.num(me.get("coins"))), "gems", String.valueOf(Call.num(me.get("gems")))),
                    "lty_free_time", free, "lty_pay_time", paid, "lty_nxt_coin", CARD_COST);
        });
        // the user's works of one classify (obj_type 1 comic, 2 plays, 3 movie) in one serial: the items
        // of "works" (as MiscActions' get_reward_all_obj_list reads them) whose group_id names the serial
        s.on("RewardQuestion/get_reward_group_obj_list", c -> {
            c.need("obj_type", "group_id");
            Map<String, Object> me = c.needUser();
            int classify = c.num("obj_type", 0);
            List<Map<String, Object>> singles = new ArrayList<>();
            for (Map<String, Object> w : Call.where(Call.where(c.store.list("works"), "user_id", me.get("user_id")), "group_id", c.p("group_id"))) {
                int code = Call.num(w.get("obj_type"));
                if ((code < 10 ? 1 : code < 20 ? 2 : 3) == classify) singles.add(w);
            }
            return map("serials_works", new ArrayList<>(), "single_works", singles);
        });
        // a cloud package bought with coins: its discount_cost comes off the user's coins (as
        // LegacyActions keeps packages in "cloud_packages" and what was bought in "cloud_package_buys")
        s.on("CloudPackage/buy_cloud_package", c -> {
            c.need("package_id");
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("cloud_packages"), "package_id", c.p("package_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1910", "no such package");
            List<Map<String, Object>> buys = c.store.list("cloud_package_buys");
            if (Call.where(Call.where(buys, "user_id", me.get("user_id")), "package_id", found.get(0).get("package_id")).isEmpty()) {
                int left = Call.num(me.get("coins")) - Call.num(found.get(0).get("discount_cost"));
                if (left < 0) throw new Call.Fail("error_340", "not enough coins");
                me.put("coins", left);
                buys.add(map("user_id", me.get("user_id"), "package_id", found.get(0).get("package_id")));
            }
            return map("asset", map("coins", Call.num(me.get("coins")), "gems", Call.num(me.get("gems"))));
        });
        // the cloud shop's recommend page (RecommendData): the operator's banners and the packages, newest first
        s.on("CloudPackage/featured_page", c -> {
            List<Map<String, Object>> featured = new ArrayList<>();
            List<Map<String, Object>> packages = c.store.list("cloud_packages");
            for (int i = packages.size() - 1; i >= 0; i--) featured.add(LegacyActions.withBuy(c, packages.get(i)));
            return map("banner", c.store.list("cloud_banners"), "featured_list", featured);
        });
        // a category's page: its columns ("package_columns"), each with its packages (ColumnsInfo)
        s.on("CloudPackage/category_page_static", c -> {
            c.need("category_id");
            List<Map<String, Object>> columns = new ArrayList<>();
            for (Map<String, Object> col : Call.where(c.store.list("package_columns"), "category_id", c.p("category_id"))) {
                List<Map<String, Object>> in = new ArrayList<>();
                for (Map<String, Object> p : Call.where(c.store.list("cloud_packages"), "cloud_columns_id", col.get("column_id"))) in.add(LegacyActions.withBuy(c, p));
                columns.add(map("id", String.valueOf(col.get("column_id")), "columns_id", col.get("column_id"), "name", col.get("name"),
                        "cloud_category_id", c.p("category_id"), "package_list", in));
            }
            return map("column_info", columns);
        });
        // the buy-all offer (BuyAllInfo), if any: the first of "cloud_buy_all_offers" (icon, remaining_time in seconds)
        s.on("CloudPackage/get_buy_all_package_block", c -> {
            List<Map<String, Object>> offers = c.store.list("cloud_buy_all_offers");
            return offers.isEmpty() ? map("icon", "", "remaining_time", 0) : offers.get(0);
        });
        // what the buy-all offer holds (BuyAllPackageInfo: name, price and its counts, as the operator's offer gives them);
        // it is paid with money, which stays unpaid here
        s.on("CloudPackage/get_buy_all_package_info_rmb", c -> {
            List<Map<String, Object>> offers = c.store.list("cloud_buy_all_offers");
            if (offers.isEmpty()) throw new Call.Fail("error_4203", "no buy-all offer");
            return offers.get(0);
        });
        // the shop's mine tab: the packages the user bought, under their columns (ColumnsInfo), in the columns' order
        s.on("CloudPackage/my_package", c -> {
            List<Map<String, Object>> bought = LegacyActions.bought(c), columns = new ArrayList<>();
            for (Map<String, Object> col : c.store.list("package_columns")) {
                List<Map<String, Object>> in = Call.where(bought, "cloud_columns_id", col.get("column_id"));
                if (!in.isEmpty()) columns.add(map("id", String.valueOf(col.get("column_id")), "columns_id", col.get("column_id"),
                        "name", col.get("name"), "cloud_category_id", String.valueOf(col.get("category_id")), "package_list", in));
            }
            return columns;
        });
        // the packages whose name holds the keyword (PackageList)
        s.on("CloudPackage/search_package", c -> {
            c.need("keyword");
            return map("package_list", LegacyActions.named(c, c.store.list("cloud_packages"), c.p("keyword")));
        });
        // a package reserved before it is out (the create tab's reserve list, see reserves)
        s.on("PackageReserve/reserve_package", c -> {
            c.need("reserve_id");
            Map<String, Object> me = c.needUser();
            if (Call.where(c.store.list("package_reserves"), "reserve_id", c.p("reserve_id")).isEmpty()) {
                throw new Call.Fail("error_4204", "no such reserve");
            }
            List<Map<String, Object>> made = c.store.list("package_reservations");
            if (!Call.where(Call.where(made, "user_id", me.get("user_id")), "reserve_id", c.p("reserve_id")).isEmpty()) {
                throw new Call.Fail("error_4205", "already reserved");
            }
            made.add(map("user_id", me.get("user_id"), "reserve_id", c.p("reserve_id")));
            return null;
        });
    }

    /** The packages on offer for reservation (ReserveData), each with reserve_status 1 when the caller reserved it. */
    static List<Map<String, Object>> reserves(Call c) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : c.store.list("package_reserves")) {
            Map<String, Object> one = new java.util.LinkedHashMap<>(r);
            one.put("reserve_status", Call.where(Call.where(c.store.list("package_reservations"), "user_id", c.userId()),
                    "reserve_id", r.get("reserve_id")).isEmpty() ? 0 : 1);
            out.add(one);
        }
        return out;
    }

    private static void registerPrestige(StubServer s) {
        // PrestigeValue
        s.on("Tribe/my_fame_value", c -> {
            Map<String, Object> me = c.needUser();
            int fame = Call.num(me.get("fame_value"));
            Map<String, Object> start = null, end = null;
            List<Map<String, Object>> ranges = new ArrayList<>(c.store.list("fame_ranges"));
            ranges.sort((a, b) -> Call.num(a.get("value")) - Call.num(b.get("value")));
            for (Map<String, Object> r : ranges) {
                if (Call.num(r.get("value")) <= fame) {
                    start = r;
                } else {
                    end = r;
                    break;
                }
            }
            // below the lowest range the user starts from 0; above the highest their own value ends it
            if (start == null) start = map("value", 0, "desc", "");
            if (end == null) end = map("value", fame, "desc", "");
            int waiting = Call.where(Call.where(c.store.list("tutor_joins"), "tutor_id", me.get("user_id")), "status", 1).size();
            return map("my_fame_value", fame, "avatar", me.get("avatar"),
                    "is_expert", Call.num(me.get("is_expert")), "is_tutor", Call.num(me.get("is_tutor")),
                    "allow_trainee", Call.num(me.get("allow_trainee")), "unreadMessageCount", String.valueOf(waiting),
                    "start", range(start), "end", range(end));
        });
        // PrestigeRecordWrapper: the user's prestige and one page of what brought it
        s.on("Assessment/prestige_record_list", c -> {
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            for (Map<String, Object> r : c.page(Call.where(c.store.list("fame_log"), "user_id", me.get("user_id")))) {
                Map<String, Object> from = c.store.users.get(String.valueOf(r.get("from_user_id")));
                int value = Call.num(r.get("value"));
                out.add(map("type", Call.num(r.get("type")), "desc", r.get("desc"), "limit_desc", r.get("limit_desc"),
                        "nickname", from == null ? "" : from.get("nickname"), "avatar", from == null ? "" : from.get("avatar"),
                        "identity_level", 0, "value_str", (value > 0 ? "+" : "") + value,
                        "date_str", day.format(new Date(Call.num(r.get("time")) * 1000L))));
            }
            return map("count", Call.num(me.get("fame_value")), "records", out);
        });
        // a tutor's trainees' homework (ExpertCorrectionComic), cursor last_id = comic_id
        s.on("Tribe/get_tutor_homework_list", c -> {
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> h : Call.where(c.store.list("homework"), "tutor_id", me.get("user_id"))) {
                Map<String, Object> trainee = c.store.users.get(String.valueOf(h.get("trainee_id")));
                out.add(map("comic_id", h.get("comic_id"), "title", h.get("title"), "title_image", h.get("title_image"),
                        "nickname", trainee == null ? "" : trainee.get("nickname"), "limit_time", Call.num(h.get("limit_time")),
                        "fame_value", Call.num(h.get("fame_value")), "month", h.get("month"), "status", Call.num(h.get("status"))));
            }
            return map("homework_list", c.page(out));
        });
        // reviewed homework shown to newbies (BeginnerComic, and the tribe's newbie guidance tab)
        s.on("Tribe/get_newbie_guidance_list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> h : Call.where(c.store.list("homework"), "status", 2)) {
                out.add(map("comic_id", h.get("comic_id"), "title", h.get("title"), "title_image", h.get("title_image"),
                        "fame_value", Call.num(h.get("fame_value")), "likes", Call.num(h.get("likes")), "liked", false,
                        "author_id", h.get("trainee_id"), "has_like", 0));
            }
            return map("list", c.page(out));
        });
    }

    private static void registerGiftpacks(StubServer s) {
        // ShopPackageInfoVal with the session user's has_purchased
        s.on("Giftpack/get_giftpack_info", c -> {
            c.need("giftpack_id");
            Map<String, Object> out = new java.util.LinkedHashMap<>(giftpack(c, c.p("giftpack_id")));
            out.remove("agreement");
            out.remove("res_sources");
            out.put("has_purchased", Call.where(Call.where(c.store.list("giftpack_buys"), "user_id", c.userId()),
                    "giftpack_id", out.get("giftpack_id")).isEmpty() ? 0 : 1);
            return out;
        });
        // the terms a pack asks the buyer to agree to, or none (agreement_info null)
        s.on("Giftpack/get_agreement_content", c -> {
            c.need("giftpack_id");
            return map("agreement_info", giftpack(c, c.p("giftpack_id")).get("agreement"));
        });
        // where a pack's resource comes from (ShopPackageSourceInfoVal), from the pack's res_sources
        s.on("Giftpack/get_giftpack_res_list", c -> {
            c.need("giftpack_res_id");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : c.store.list("giftpacks")) {
                Object sources = p.get("res_sources");
                if (sources instanceof Map && ((Map<?, ?>) sources).get(c.p("giftpack_res_id")) != null) {
                    out.addAll((List<?>) ((Map<?, ?>) sources).get(c.p("giftpack_res_id")));
                }
            }
            return map("list", out);
        });
        // buying a pack: its discount_cost comes off the gems (res_type 1) or the coins (else)
        s.on("Giftpack/buy_giftpack", c -> {
            c.need("giftpack_id");
            Map<String, Object> me = c.needUser();
            Map<String, Object> pack = giftpack(c, c.p("giftpack_id"));
            List<Map<String, Object>> buys = c.store.list("giftpack_buys");
            if (Call.where(Call.where(buys, "user_id", me.get("user_id")), "giftpack_id", pack.get("giftpack_id")).isEmpty()) {
                boolean gems = Call.num(pack.get("res_type")) == 1;
                int left = Call.num(me.get(gems ? "gems" : "coins")) - Call.num(pack.get("discount_cost"));
                if (left < 0) throw gems ? new Call.Fail("error_1701", "not enough gems") : new Call.Fail("error_340", "not enough coins");
                me.put(gems ? "gems" : "coins", left);
                buys.add(map("user_id", me.get("user_id"), "giftpack_id", pack.get("giftpack_id")));
            }
            return map("asset", map("coins", Call.num(me.get("coins")), "gems", Call.num(me.get("gems")),
                    "gold_gems", Call.num(me.get("gold_gems"))));
        });
    }

    private static void registerNews(StubServer s) {
        // one news item (Comics: title, body, likes, comments, has_like for the session's user)
        s.on("App/getNewsInfo", c -> {
            Map<String, Object> n = news(c);
            List<Map<String, Object>> likes = Call.where(c.store.list("news_likes"), "news_id", n.get("news_id"));
            return map("news_id", n.get("news_id"), "title", n.get("title"), "body", n.get("body"), "likes", likes.size(),
                    "comments", Call.where(c.store.list("news_comments"), "news_id", n.get("news_id")).size(),
                    "has_like", Call.where(likes, "user_id", c.userId()).isEmpty() ? 0 : 1);
        });
        // the news item's comments, newest first, or most liked first, with their count
        s.on("App/brand_new_comment_news_list", c -> newsComments(c, false));
        s.on("App/get_hot_news_comment", c -> newsComments(c, true));
        // a comment (or, with reply_to, a reply to a comment) on a news item by the session's user,
        // kept newest first; getNewsInfo counts it among the item's comments
        s.on("App/brand_new_comment_news_add", c -> {
            c.need("message");
            Map<String, Object> me = c.needUser();
            Map<String, Object> n = news(c);
            List<Map<String, Object>> comments = c.store.list("news_comments");
            if (!c.p("reply_to").isEmpty() && Call.where(comments, "comment_id", c.p("reply_to")).isEmpty()) {
                throw new Call.Fail("error_888", "no such comment: " + c.p("reply_to"));
            }
            String id = "nc" + c.store.newId();
            comments.add(0, map("comment_id", id, "news_id", n.get("news_id"), "user_id", me.get("user_id"),
                    "message", c.p("message"), "reply_to", c.p("reply_to"), "like_num", 0,
                    "create_time", String.valueOf(System.currentTimeMillis() / 1000)));
            return map("comment_id", id);
        });
        // the session's user likes a comment on a news item, once; the lists show its like_num and has_like
        s.on("App/comment_news_add_like", c -> {
            c.need("comment_id");
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> found = Call.where(Call.where(c.store.list("news_comments"), "news_id", news(c).get("news_id")),
                    "comment_id", c.p("comment_id"));
            if (found.isEmpty()) throw new Call.Fail("error_2901", "no such comment: " + c.p("comment_id"));
            List<Map<String, Object>> likes = c.store.list("news_comment_likes");
            if (!Call.where(Call.where(likes, "comment_id", c.p("comment_id")), "user_id", me.get("user_id")).isEmpty()) {
                throw new Call.Fail("error_2931", "already liked");
            }
            likes.add(map("comment_id", c.p("comment_id"), "user_id", me.get("user_id")));
            found.get(0).put("like_num", Call.num(found.get(0).get("like_num")) + 1);
            return map();
        });
        // the session's user likes a news item, or takes the like back
        s.on("App/like_news", c -> {
            Map<String, Object> me = c.needUser();
            Map<String, Object> n = news(c);
            List<Map<String, Object>> likes = c.store.list("news_likes");
            List<Map<String, Object>> mine = Call.where(Call.where(likes, "news_id", n.get("news_id")), "user_id", me.get("user_id"));
            if (mine.isEmpty()) {
                likes.add(map("news_id", n.get("news_id"), "user_id", me.get("user_id")));
            } else {
                likes.removeAll(mine);
            }
            return map();
        });
    }

    private static Map<String, Object> newsComments(Call c, boolean hot) {
        List<Map<String, Object>> all = new ArrayList<>(Call.where(c.store.list("news_comments"), "news_id", news(c).get("news_id")));
        if (hot) all.sort((a, b) -> Integer.compare(Call.num(b.get("like_num")), Call.num(a.get("like_num"))));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : c.page(all)) {
            Map<String, Object> u = c.store.users.get(String.valueOf(m.get("user_id")));
            out.add(map("comment_id", m.get("comment_id"), "user_id", m.get("user_id"),
                    "nickname", u == null ? "" : u.get("nickname"), "avatar", u == null ? "" : u.get("avatar"),
                    "userLevel", u == null ? null : SocialActions.level(u),
                    "message", m.get("message"), "like_num", Call.num(m.get("like_num")),
                    "has_like", Call.where(Call.where(c.store.list("news_comment_likes"), "comment_id", m.get("comment_id")),
                            "user_id", c.userId()).isEmpty() ? 0 : 1,
                    "create_time", m.get("create_time"), "created", m.get("create_time")));
        }
        return map("comments", out, "count", String.valueOf(all.size()));
    }

    private static Map<String, Object> news(Call c) {
        c.need("news_id");
        List<Map<String, Object>> found = Call.where(c.store.list("news"), "news_id", c.p("news_id"));
        if (found.isEmpty()) throw new Call.Fail("error_2930", "no such news");
        return found.get(0);
    }

    private static void registerAnswerComments(StubServer s) {
        // one answer (as MiscActions keeps "reward_answers"), has_like when the session's user liked it
        s.on("RewardQuestion/get_answer_info", c -> {
            c.need("answer_id");
            Map<String, Object> info = new java.util.LinkedHashMap<>(answer(c));
            info.put("has_like", Call.where(Call.where(c.store.list("reward_answer_likes"), "answer_id", info.get("answer_id")),
                    "user_id", c.userId()).isEmpty() ? 0 : 1);
            return map("info", info);
        });
        // CommentListData: the answer's comments newest first (cursor last_id), with their count
        s.on("Comment/get_answer_new_comment_list", c -> {
            c.need("answer_id");
            List<Map<String, Object>> all = Call.where(c.store.list("answer_comments"), "answer_id", answer(c).get("answer_id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : c.page(all)) out.add(comment(c, m));
            return map("comments", out, "count", String.valueOf(all.size()));
        });
        // the most liked comments (liked at least once)
        s.on("Comment/get_answer_hot_comment_list", c -> {
            c.need("answer_id");
            List<Map<String, Object>> liked = new ArrayList<>();
            for (Map<String, Object> m : Call.where(c.store.list("answer_comments"), "answer_id", answer(c).get("answer_id"))) {
                if (Call.num(m.get("like_num")) > 0) liked.add(m);
            }
            liked.sort((a, b) -> Call.num(b.get("like_num")) - Call.num(a.get("like_num")));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : c.page(liked)) out.add(comment(c, m));
            return map("comments", out, "count", String.valueOf(liked.size()));
        });
        s.on("Comment/add_answer_comment", c -> {
            c.need("answer_id", "message");
            Map<String, Object> me = c.needUser();
            Map<String, Object> answer = answer(c);
            String id = c.store.newId();
            Map<String, Object> m = map("comment_id", id, "answer_id", answer.get("answer_id"), "user_id", me.get("user_id"),
                    "message", c.p("message"), "reply_to", c.p("reply_to"), "like_num", 0,
                    "create_time", Call.now());
            c.store.list("answer_comments").add(0, m);
            answer.put("comment_num", String.valueOf(Call.where(c.store.list("answer_comments"), "answer_id", answer.get("answer_id")).size()));
            // the answer's author is told (a notice of type 8, the square messages' comment tab), unless they wrote it
            if (!String.valueOf(me.get("user_id")).equals(String.valueOf(answer.get("user_id")))) {
                c.store.list("notifications").add(0, map("id", "n" + (c.store.list("notifications").size() + 1), "user_id", answer.get("user_id"),
                        "type", 8, "sender_id", me.get("user_id"), "nickname", me.get("nickname"), "avatar", me.get("avatar"),
                        "title", me.get("nickname"), "content", c.p("message"), "relation_id", answer.get("answer_id"),
                        "created", m.get("create_time"), "status", 0));
            }
            return comment(c, m);
        });
        s.on("Comment/like_answer_comment", c -> {
            c.need("comment_id");
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("answer_comments"), "comment_id", c.p("comment_id"));
            if (found.isEmpty()) throw new Call.Fail("error_2901", "no such comment");
            List<Map<String, Object>> likes = c.store.list("answer_comment_likes");
            if (Call.where(Call.where(likes, "comment_id", c.p("comment_id")), "user_id", me.get("user_id")).isEmpty()) {
                likes.add(map("comment_id", c.p("comment_id"), "user_id", me.get("user_id")));
                found.get(0).put("like_num", Call.num(found.get(0).get("like_num")) + 1);
            }
            return null;
        });
    }

    private static void registerRoles(StubServer s) {
        // ComicProjectWorkInfo of a plan, with its club's ClubInfo
        s.on("Work/get_out_work_info", PrestigeAndCloudShopActions::workInfo);
        s.on("Work/get_club_work_info", PrestigeAndCloudShopActions::workInfo);
        // the admins of one block of a plan (ComicProjectUserVal), from "work_block_admins"; position is their club post
        s.on("RightManagement/getWorkBlockAdminList", c -> {
            c.need("work_id", "block_id");
            List<Map<String, Object>> out = new ArrayList<>();
            Map<String, Object> work = work(c, c.p("work_id"));
            List<Map<String, Object>> members = Call.where(c.store.list("club_members"), "club_id", work.get("club_id"));
            for (Map<String, Object> a : blockAdmins(c, work, c.p("block_id"))) {
                Map<String, Object> u = c.store.users.get(String.valueOf(a.get("user_id")));
                List<Map<String, Object>> m = Call.where(members, "user_id", a.get("user_id"));
                out.add(map("user_id", a.get("user_id"), "nickname", u == null ? "" : u.get("nickname"),
                        "avatar", u == null ? "" : u.get("avatar"), "position", m.isEmpty() ? 0 : m.get(0).get("member_type_id"),
                        "admin_status", 1, "level", 0, "is_vip", 0));
            }
            return map("admin_list", out);
        });
        // the plan's club members (ComicProjectUserVal), admin_status 1 for the block's admins; position is the
        // member's club post (1 president, 2 admin)
        s.on("RightManagement/getWorkBlockAdminListEditingPattern", c -> {
            c.need("work_id", "block_id");
            Map<String, Object> work = work(c, c.p("work_id"));
            List<Map<String, Object>> admins = blockAdmins(c, work, c.p("block_id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : Call.where(c.store.list("club_members"), "club_id", work.get("club_id"))) {
                Map<String, Object> u = c.store.users.get(String.valueOf(m.get("user_id")));
                out.add(map("user_id", m.get("user_id"), "nickname", u == null ? "" : u.get("nickname"),
                        "avatar", u == null ? "" : u.get("avatar"), "position", m.get("member_type_id"),
                        "admin_status", Call.where(admins, "user_id", m.get("user_id")).isEmpty() ? 0 : 1, "level", 0, "is_vip", 0));
            }
            return map("member_list", out);
        });
        // the block's admins become the users in user_id_data (comma separated), set by the club's president
        s.on("RightManagement/saveWorkBlockAdmin", c -> {
            c.need("work_id", "block_id");
            Map<String, Object> me = c.needUser();
            Map<String, Object> work = work(c, c.p("work_id"));
            if (Call.where(Call.where(Call.where(c.store.list("club_members"), "club_id", work.get("club_id")), "user_id", me.get("user_id")),
                    "member_type_id", 1).isEmpty()) throw new Call.Fail("error_2915", "not the president of the plan's club");
            int block = Call.num(c.p("block_id"));
            c.store.list("work_block_admins").removeAll(blockAdmins(c, work, block));
            for (String id : c.p("user_id_data").split(",")) {
                if (!id.trim().isEmpty()) c.store.list("work_block_admins").add(map("work_id", work.get("work_id"), "block_id", block, "user_id", id.trim()));
            }
            return null;
        });
        // one page of the plan's script chapters (ComicProjectPlaysVal), the writer's nickname from the users
        s.on("Work/get_chapter_list", c -> {
            c.need("work_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> ch : c.page(Call.where(c.store.list("work_chapters"), "work_id", work(c, c.p("work_id")).get("work_id")))) {
                Map<String, Object> u = c.store.users.get(String.valueOf(ch.get("user_id")));
                out.add(map("chapter_id", ch.get("chapter_id"), "work_id", ch.get("work_id"), "user_id", ch.get("user_id"),
                        "title", ch.get("title"), "title_image", ch.get("title_image"), "content", ch.get("content"),
                        "nickname", u == null ? "" : u.get("nickname")));
            }
            return map("list", out);
        });
        // a script chapter written (id 0: a new one, by an admin of the script block 2) or rewritten by its writer
        s.on("Work/edit_work_chapter", c -> {
            c.need("work_id", "title", "content");
            Map<String, Object> me = c.needUser();
            Map<String, Object> work = work(c, c.p("work_id"));
            if (c.num("id", 0) == 0) {
                if (Call.where(blockAdmins(c, work, 2), "user_id", me.get("user_id")).isEmpty()) {
                    throw new Call.Fail("error_2916", "not an admin of the plan's script");
                }
                c.store.list("work_chapters").add(map("chapter_id", c.store.newId(), "work_id", work.get("work_id"),
                        "user_id", me.get("user_id"), "title", c.p("title"), "title_image", c.p("title_image"), "content", c.p("content")));
                MiscActions.tellPlan(c, work, me, 2, "wrote the chapter " + c.p("title"));
                return null;
            }
            Map<String, Object> ch = chapter(c, c.p("id"));
            if (!String.valueOf(me.get("user_id")).equals(String.valueOf(ch.get("user_id")))) throw new Call.Fail("error_2917", "not your chapter");
            ch.put("title", c.p("title"));
            ch.put("title_image", c.p("title_image"));
            ch.put("content", c.p("content"));
            return null;
        });
        // the plan's summary (its row's desc), rewritten by an admin of the script block 2
        s.on("Work/edit_work_desc", c -> {
            c.need("work_id");
            Map<String, Object> work = work(c, c.p("work_id"));
            if (Call.where(blockAdmins(c, work, 2), "user_id", c.needUser().get("user_id")).isEmpty()) {
                throw new Call.Fail("error_2916", "not an admin of the plan's script");
            }
            work.put("desc", c.p("desc"));
            return null;
        });
        // a script chapter taken out by its writer or by the president of the plan's club
        s.on("Work/del_work_chapter", c -> {
            c.need("chapter_id");
            Map<String, Object> me = c.needUser();
            Map<String, Object> ch = chapter(c, c.p("chapter_id"));
            Map<String, Object> work = work(c, String.valueOf(ch.get("work_id")));
            if (!String.valueOf(me.get("user_id")).equals(String.valueOf(ch.get("user_id")))
                    && Call.where(Call.where(Call.where(c.store.list("club_members"), "club_id", work.get("club_id")), "user_id", me.get("user_id")),
                    "member_type_id", 1).isEmpty()) throw new Call.Fail("error_2917", "not your chapter");
            c.store.list("work_chapters").remove(ch);
            return null;
        });
        // PlanVideo: the plan's video address (its row's video_url) and who set it when
        s.on("Work/get_work_video_info", c -> {
            c.need("work_id");
            Map<String, Object> work = work(c, c.p("work_id"));
            Map<String, Object> u = c.store.users.get(String.valueOf(work.get("video_user_id")));
            return map("content", work.get("video_url") == null ? "" : work.get("video_url"),
                    "nickname", u == null ? "" : u.get("nickname"), "mtime", work.get("video_mtime") == null ? "" : work.get("video_mtime"));
        });
        // a new video address for the plan, by an admin of its video block (1)
        s.on("Work/edit_work_video", c -> {
            c.need("work_id");
            Map<String, Object> me = c.needUser();
            Map<String, Object> work = work(c, c.p("work_id"));
            if (Call.where(blockAdmins(c, work, 1), "user_id", me.get("user_id")).isEmpty()) throw new Call.Fail("error_2914", "not an admin of the plan's video");
            work.put("video_url", c.p("video_url"));
            work.put("video_user_id", me.get("user_id"));
            work.put("video_mtime", Call.nowToMinute());
            return null;
        });
        // PlanCharacterBean rows of a plan
        s.on("Work/get_role_list", c -> {
            c.need("work_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : roles(c, work(c, c.p("work_id")))) {
                out.add(map("role_id", r.get("role_id"), "role_name", r.get("role_name"), "role_avatar", r.get("role_avatar")));
            }
            return map("role_list", out);
        });
        // PlanCharacterDetailBean, who added it from the users
        s.on("Work/get_role_info", c -> {
            c.need("role_id");
            Map<String, Object> out = new java.util.LinkedHashMap<>(role(c, c.p("role_id")));
            Map<String, Object> u = c.store.users.get(String.valueOf(out.get("role_user_id")));
            out.put("user_nickname", u == null ? "" : u.get("nickname"));
            return out;
        });
        // PlanCharacterCountBean
        s.on("Work/get_work_role_num", c -> {
            c.need("work_id");
            Map<String, Object> work = work(c, c.p("work_id"));
            return map("work_role_count", roles(c, work).size(), "work_role_max_count", roleMax(c, work));
        });
        // a new character (role_id empty or 0) while the plan has room, or changes to one of the plan's
        s.on("Work/role_edit", c -> {
            c.need("work_id", "role_name");
            Map<String, Object> me = c.needUser();
            Map<String, Object> work = work(c, c.p("work_id"));
            if (Call.where(blockAdmins(c, work, 3), "user_id", me.get("user_id")).isEmpty()) throw new Call.Fail("error_2911", "not an admin of the plan's characters");
            Map<String, Object> role;
            if (c.p("role_id").isEmpty() || "0".equals(c.p("role_id"))) {
                if (roles(c, work).size() >= roleMax(c, work)) throw new Call.Fail("error_2910", "the plan's characters are full");
                role = map("role_id", c.store.newId(), "work_id", work.get("work_id"), "role_user_id", me.get("user_id"),
                        "role_time", Call.today());
                c.store.list("work_roles").add(role);
                MiscActions.tellPlan(c, work, me, 3, "added the character " + c.p("role_name"));
            } else {
                role = role(c, c.p("role_id"));
                if (!String.valueOf(role.get("work_id")).equals(String.valueOf(work.get("work_id")))) throw new Call.Fail("error_2909", "no such character");
            }
            for (String k : new String[]{"role_name", "desc", "data_json", "role_avatar", "role_setting", "role_title_thumb", "role_sex"}) {
                role.put(k, c.p(k));
            }
            return map("role_id", role.get("role_id"));
        });
        // AddCharacterCountShopBean rows
        s.on("Work/get_role_shop_list", c -> map("shop_list", c.store.list("role_shop_items")));
        // one more block of character places for the plan ("add_count" of the item, 1 if unset), paid
        // from the buyer's coins or gems (res_type 1) like the other shop items
        s.on("Work/buy_role_max_count", c -> {
            c.need("item_id", "work_id");
            Map<String, Object> me = c.needUser();
            Map<String, Object> work = work(c, c.p("work_id"));
            List<Map<String, Object>> found = Call.where(c.store.list("role_shop_items"), "item_id", c.p("item_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1910", "no such item");
            Map<String, Object> item = found.get(0);
            boolean gems = Call.num(item.get("res_type")) == 1;
            int left = Call.num(me.get(gems ? "gems" : "coins")) - Call.num(item.get("res_num"));
            if (left < 0) throw gems ? new Call.Fail("error_1701", "not enough gems") : new Call.Fail("error_340", "not enough coins");
            me.put(gems ? "gems" : "coins", left);
            work.put("role_max_count", roleMax(c, work) + (item.get("add_count") == null ? 1 : Call.num(item.get("add_count"))));
            return map("asset", map("coins", Call.num(me.get("coins")), "gems", Call.num(me.get("gems"))));
        });
        // removes one of the plan's characters, by an admin of the plan's characters
        s.on("Work/get_role_del", c -> {
            c.need("role_id");
            Map<String, Object> me = c.needUser();
            Map<String, Object> role = role(c, c.p("role_id"));
            if (Call.where(blockAdmins(c, work(c, String.valueOf(role.get("work_id"))), 3), "user_id", me.get("user_id")).isEmpty()) {
                throw new Call.Fail("error_2911", "not an admin of the plan's characters");
            }
            c.store.list("work_roles").remove(role);
            return null;
        });
        // what copying a character costs: the summed prices of its resources ("character_res": res_id, coins, gems)
        s.on("Work/cal_role_price", c -> {
            c.needUser();
            int[] cost = rolePrice(c);
            return map("coins_cost", cost[0], "gems_cost", cost[1]);
        });
        // a plan's character copied into the user's own Q-DIY characters (CreationActions' "q_characters"),
        // its price (as cal_role_price gives it) paid from the user's coins and gems
        s.on("Work/add_work_character", c -> {
            c.need("role_id", "json_data");
            Map<String, Object> me = c.needUser();
            role(c, c.p("role_id"));
            int[] cost = rolePrice(c);
            int coins = Call.num(me.get("coins")) - cost[0], gems = Call.num(me.get("gems")) - cost[1];
            if (coins < 0) throw new Call.Fail("error_340", "not enough coins");
            if (gems < 0) throw new Call.Fail("error_1701", "not enough gems");
            me.put("coins", coins);
            me.put("gems", gems);
            String id = c.store.newId();
            Map<String, Object> ch = map("id", Integer.parseInt(id), "character_id", id, "name", c.p("name"),
                    "sex", c.num("sex", 0), "json_data", c.p("json_data"), "title_thumb", c.p("title_thumb"),
                    "user_id", me.get("user_id"), "created", String.valueOf(System.currentTimeMillis() / 1000));
            c.store.list("q_characters").add(0, ch);
            return ch;
        });
        // the old editor's plan tab: the characters of the plans of the user's clubs, as its Character reads them
        s.on("Work/get_work_character", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : Call.where(c.store.list("club_members"), "user_id", c.needUser().get("user_id"))) {
                for (Map<String, Object> w : Call.where(c.store.list("club_works"), "club_id", m.get("club_id"))) {
                    for (Map<String, Object> r : Call.where(c.store.list("work_roles"), "work_id", w.get("work_id"))) {
                        out.add(map("id", Call.num(r.get("role_id")), "character_id", r.get("role_id"), "name", r.get("role_name"),
                                "avatar", r.get("role_avatar"), "desc", r.get("desc"), "sex", Call.num(r.get("role_sex")),
                                "json_data", r.get("data_json"), "title_thumb", r.get("role_title_thumb"), "user_id", r.get("role_user_id")));
                    }
                }
            }
            return map("characterSpList", c.page(out));
        });
        // PlanListComic: the plan's comics ("work_comics": work_id, comic_id, sort) in their order, newest
        // first for sort 1; pagesize 0 (drag sorting) gives them all
        s.on("Work/get_work_comic_list", c -> {
            c.need("work_id");
            Map<String, Object> work = work(c, c.p("work_id"));
            List<Map<String, Object>> rows = new ArrayList<>(Call.where(c.store.list("work_comics"), "work_id", work.get("work_id")));
            rows.sort((a, b) -> Call.num(a.get("sort")) - Call.num(b.get("sort")));
            if ("1".equals(c.p("sort"))) java.util.Collections.reverse(rows);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : "0".equals(c.p("pagesize")) ? rows : c.page(rows)) {
                out.add(planComic(c, r.get("comic_id"), Call.num(r.get("sort"))));
            }
            return map("comic_count", rows.size(), "list", out);
        });
        // PlanListComicItem rows of the session user's comics that no plan holds yet
        s.on("Work/get_usable_comic_list", c -> {
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : c.page(Call.where(c.store.list("comics"), "author_id", me.get("user_id")))) {
                if (Call.where(c.store.list("work_comics"), "comic_id", m.get("id")).isEmpty()) out.add(planComic(c, m.get("id"), 0));
            }
            return map("list", out);
        });
        // adds the session user's comics (comma separated) to the plan, after those it holds
        s.on("Work/add_work_comic", c -> {
            c.need("work_id", "comic_ids");
            Map<String, Object> me = c.needUser();
            Map<String, Object> work = work(c, c.p("work_id"));
            List<Map<String, Object>> held = c.store.list("work_comics");
            int sort = Call.where(held, "work_id", work.get("work_id")).size();
            for (String id : c.p("comic_ids").split(",")) {
                List<Map<String, Object>> comic = Call.where(Call.where(c.store.list("comics"), "id", id.trim()), "author_id", me.get("user_id"));
                if (comic.isEmpty()) throw new Call.Fail("error_2912", "no such comic of yours");
                if (Call.where(held, "comic_id", id.trim()).isEmpty()) held.add(map("work_id", work.get("work_id"), "comic_id", id.trim(), "sort", ++sort));
            }
            MiscActions.tellPlan(c, work, me, 4, "added comics to the plan");
            return null;
        });
        // the order of all the plan's comics (comma separated, first to last), by an admin of its comics
        s.on("Work/sort_work_comic", c -> {
            c.need("work_id", "comic_ids");
            List<Map<String, Object>> held = heldComics(c);
            String[] ids = c.p("comic_ids").split(",");
            for (int i = 0; i < ids.length; i++) {
                List<Map<String, Object>> found = Call.where(held, "comic_id", ids[i].trim());
                if (found.isEmpty()) throw new Call.Fail("error_2912", "no such comic in the plan");
                found.get(0).put("sort", i + 1);
            }
            return null;
        });
        // takes the plan's comics (comma separated) out of it, by an admin of its comics
        s.on("Work/del_work_comic", c -> {
            c.need("work_id", "comic_ids");
            List<Map<String, Object>> held = heldComics(c);
            for (String id : c.p("comic_ids").split(",")) {
                c.store.list("work_comics").removeAll(Call.where(held, "comic_id", id.trim()));
            }
            return null;
        });
    }

    private static void registerPostCommentReplies(StubServer s) {
        // one comment of a region post (MiscActions' "region_post_comments") with the session user's
        // like and its number of replies
        s.on("Post/get_comment_info", c -> {
            c.need("comment_id");
            Map<String, Object> info = MiscActions.postCommentInfo(c, postComment(c, c.p("comment_id")));
            info.put("comment_num", String.valueOf(info.get("comment_num")));
            return map("info", info);
        });
        // CommentListData: the comment's replies newest first (cursor last_id), with their count
        s.on("Comment/get_post_comment_new_reply_list", c -> {
            c.need("post_comment_id");
            List<Map<String, Object>> all = Call.where(c.store.list("post_comment_replies"), "post_comment_id", postComment(c, c.p("post_comment_id")).get("comment_id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : c.page(all)) {
                // also as PostComment reads it (the post page's comment sheet reads "comment_list")
                Map<String, Object> r = reply(c, m);
                r.put("nick_name", r.get("nickname"));
                r.put("reply_nickname", r.get("reply_to_user"));
                r.put("reply", true);
                out.add(r);
            }
            return map("comments", out, "comment_list", out, "count", String.valueOf(all.size()));
        });
        // a reply to the comment (reply_to: the reply answered, if any)
        s.on("Comment/add_post_comment_reply", c -> {
            c.need("post_comment_id", "message");
            Map<String, Object> me = c.needUser();
            Map<String, Object> comment = postComment(c, c.p("post_comment_id"));
            String id = c.store.newId();
            c.store.list("post_comment_replies").add(0, map("comment_id", id, "post_comment_id", comment.get("comment_id"),
                    "user_id", me.get("user_id"), "message", c.p("message"), "reply_to", c.p("reply_to"), "like_num", 0,
                    "create_time", Call.now()));
            // the reply as PostComment reads it (the post page shows it under its comment at once)
            List<Map<String, Object>> to = Call.where(c.store.list("post_comment_replies"), "comment_id", c.p("reply_to"));
            Map<String, Object> toUser = to.isEmpty() ? null : c.store.users.get(String.valueOf(to.get(0).get("user_id")));
            return map("comment_id", id, "user_id", me.get("user_id"), "nick_name", me.get("nickname"), "avatar", me.get("avatar"),
                    "message", c.p("message"), "reply_nickname", toUser == null ? "" : toUser.get("nickname"), "create_time", Call.now());
        });
        // a like of a reply, once a user ("post_comment_reply_likes": comment_id, user_id)
        s.on("Comment/like_post_comment_reply", c -> {
            c.need("comment_id");
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("post_comment_replies"), "comment_id", c.p("comment_id"));
            if (found.isEmpty()) throw new Call.Fail("error_2901", "no such reply");
            // AutoResponseWrapper<Boolean>: whether this like is a new one
            return map("result", like(c, "post_comment_reply_likes", found.get(0), me));
        });
        // a like of the comment itself, once a user ("region_post_comment_likes": comment_id, user_id)
        s.on("Post/add_post_comment_like", c -> {
            c.need("comment_id");
            Map<String, Object> comment = postComment(c, c.p("comment_id"));
            like(c, "region_post_comment_likes", comment, c.needUser());
            return map("like_num", comment.get("like_num"));
        });
    }

    private static boolean like(Call c, String list, Map<String, Object> row, Map<String, Object> me) {
        if (Call.where(Call.where(c.store.list(list), "comment_id", row.get("comment_id")), "user_id", me.get("user_id")).isEmpty()) {
            c.store.list(list).add(map("comment_id", row.get("comment_id"), "user_id", me.get("user_id")));
            row.put("like_num", String.valueOf(Call.num(row.get("like_num")) + 1));
            return true;
        }
        return false;
    }

    private static Map<String, Object> postComment(Call c, String id) {
        List<Map<String, Object>> found = Call.where(c.store.list("region_post_comments"), "comment_id", id);
        if (found.isEmpty()) throw new Call.Fail("error_2901", "no such comment");
        return found.get(0);
    }

    /** CommentData of a reply, its author and the author of the reply it answers from the users */
    private static Map<String, Object> reply(Call c, Map<String, Object> m) {
        Map<String, Object> u = c.store.users.get(String.valueOf(m.get("user_id")));
        List<Map<String, Object>> to = Call.where(c.store.list("post_comment_replies"), "comment_id", m.get("reply_to"));
        Map<String, Object> replyTo = to.isEmpty() ? null : c.store.users.get(String.valueOf(to.get(0).get("user_id")));
        return map("id", m.get("comment_id"), "comment_id", m.get("comment_id"), "user_id", m.get("user_id"),
                "nickname", u == null ? "" : u.get("nickname"), "avatar", u == null ? "" : u.get("avatar"),
                "message", m.get("message"), "reply_to", m.get("reply_to"), "reply_to_user", replyTo == null ? "" : replyTo.get("nickname"),
                "like_num", Call.num(m.get("like_num")), "has_like", Call.where(Call.where(c.store.list("post_comment_reply_likes"),
                        "comment_id", m.get("comment_id")), "user_id", c.userId()).isEmpty() ? 0 : 1,
                "create_time", m.get("create_time"), "created", m.get("create_time"));
    }

    /** PlanListComicItem of one comic, its author's nickname from the users */
    private static Map<String, Object> planComic(Call c, Object comicId, int sort) {
        List<Map<String, Object>> found = Call.where(c.store.list("comics"), "id", comicId);
        Map<String, Object> m = found.isEmpty() ? map() : found.get(0);
        Map<String, Object> u = c.store.users.get(String.valueOf(m.get("author_id")));
        return map("comic_id", comicId, "sort", sort, "title", m.get("title"), "title_image", m.get("title_image"),
                "published", m.get("published"), "comment_num", Call.num(m.get("comment_num")), "status", Call.num(m.get("status")),
                "user_id", m.get("author_id"), "nickname", u == null ? "" : u.get("nickname"));
    }

    /** ComicProjectWorkInfo of a plan, with its club's ClubInfo */
    private static Object workInfo(Call c) {
        c.need("work_id");
        Map<String, Object> work = work(c, c.p("work_id"));
        List<Map<String, Object>> clubs = Call.where(c.store.list("clubs"), "club_id", work.get("club_id"));
        Map<String, Object> club = clubs.isEmpty() ? map() : clubs.get(0);
        return map("work_id", work.get("work_id"), "club_id", work.get("club_id"), "name", work.get("name"),
                "desc", work.get("desc") == null ? "" : work.get("desc"), "tags", work.get("tags"), "title_image", work.get("title_image"),
                "video_url", work.get("video_url") == null ? "" : work.get("video_url"),
                "comment_num", Call.num(work.get("comment_num")), "comment_num_new", work.get("comment_num_new"),
                "club_info", map("club_id", work.get("club_id"), "name", club.get("name"), "logo_url", club.get("logo_url"),
                        "logo_frame", Call.num(club.get("logo_frame")), "follow_num", Call.num(club.get("follow_num")),
                        "has_follow", Call.where(Call.where(c.store.list("club_follows"), "club_id", work.get("club_id")),
                                "user_id", c.userId()).isEmpty() ? 0 : 1));
    }

    /** the plan's rows of "work_comics", for an admin of its comics block (4) */
    private static List<Map<String, Object>> heldComics(Call c) {
        Map<String, Object> me = c.needUser();
        Map<String, Object> work = work(c, c.p("work_id"));
        if (Call.where(blockAdmins(c, work, 4), "user_id", me.get("user_id")).isEmpty()) throw new Call.Fail("error_2913", "not an admin of the plan's comics");
        return Call.where(c.store.list("work_comics"), "work_id", work.get("work_id"));
    }

    private static List<Map<String, Object>> blockAdmins(Call c, Map<String, Object> work, Object block) {
        return Call.where(Call.where(c.store.list("work_block_admins"), "work_id", work.get("work_id")), "block_id", block);
    }

    private static Map<String, Object> chapter(Call c, String id) {
        List<Map<String, Object>> found = Call.where(c.store.list("work_chapters"), "chapter_id", id);
        if (found.isEmpty()) throw new Call.Fail("error_2901", "no such chapter");
        return found.get(0);
    }

    private static Map<String, Object> work(Call c, String id) {
        List<Map<String, Object>> found = Call.where(c.store.list("club_works"), "work_id", id);
        if (found.isEmpty()) throw new Call.Fail("error_1502", "no such plan");
        return found.get(0);
    }

    /** coins and gems of the resources in res_id_list (comma separated), from "character_res" */
    private static int[] rolePrice(Call c) {
        int[] cost = new int[2];
        for (String id : c.p("res_id_list").split(",")) {
            for (Map<String, Object> r : Call.where(c.store.list("character_res"), "res_id", id.trim())) {
                cost[0] += Call.num(r.get("coins"));
                cost[1] += Call.num(r.get("gems"));
            }
        }
        return cost;
    }

    private static List<Map<String, Object>> roles(Call c, Map<String, Object> work) {
        return Call.where(c.store.list("work_roles"), "work_id", work.get("work_id"));
    }

    private static Map<String, Object> role(Call c, String id) {
        List<Map<String, Object>> found = Call.where(c.store.list("work_roles"), "role_id", id);
        if (found.isEmpty()) throw new Call.Fail("error_2909", "no such character");
        return found.get(0);
    }

    private static int roleMax(Call c, Map<String, Object> work) {
        if (work.get("role_max_count") != null) return Call.num(work.get("role_max_count"));
        Object max = c.store.config.get("work_role_max_count");
        return max != null ? Call.num(max) : 5;
    }

    private static Map<String, Object> answer(Call c) {
        List<Map<String, Object>> found = Call.where(c.store.list("reward_answers"), "answer_id", c.p("answer_id"));
        if (found.isEmpty()) throw new Call.Fail("error_2901", "no such answer");
        return found.get(0);
    }

    /** CommentData, its author from the users */
    private static Map<String, Object> comment(Call c, Map<String, Object> m) {
        Map<String, Object> u = c.store.users.get(String.valueOf(m.get("user_id")));
        // reply_to is the comment answered
        List<Map<String, Object>> to = Call.where(c.store.list("answer_comments"), "comment_id", m.get("reply_to"));
        Map<String, Object> reply = to.isEmpty() ? null : c.store.users.get(String.valueOf(to.get(0).get("user_id")));
        return map("id", m.get("comment_id"), "comment_id", m.get("comment_id"), "user_id", m.get("user_id"),
                "nickname", u == null ? "" : u.get("nickname"), "avatar", u == null ? "" : u.get("avatar"),
                "message", m.get("message"), "reply_to", m.get("reply_to"), "reply_to_user", reply == null ? "" : reply.get("nickname"),
                "like_num", Call.num(m.get("like_num")), "has_like", Call.where(Call.where(c.store.list("answer_comment_likes"),
                        "comment_id", m.get("comment_id")), "user_id", c.userId()).isEmpty() ? 0 : 1,
                "create_time", m.get("create_time"), "created", m.get("create_time"));
    }

    private static Map<String, Object> giftpack(Call c, String id) {
        List<Map<String, Object>> found = Call.where(c.store.list("giftpacks"), "giftpack_id", id);
        if (found.isEmpty()) throw new Call.Fail("error_1910", "no such gift pack");
        return found.get(0);
    }

    /** PrestigeValue.FameValue */
    private static Map<String, Object> range(Map<String, Object> r) {
        return r == null ? null : map("value", Call.num(r.get("value")), "desc", r.get("desc"));
    }
}
