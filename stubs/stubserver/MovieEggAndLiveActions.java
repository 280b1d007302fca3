// Stand-in for the app's back end (not available): the movie egg card pools (the pool list, a user's cards, drawing, an IP's packages and buying one, a pool's ranking), a new single's purchase type, ending a live and its overview, the talk screen and turning down a friend's call, the square's expansion page, the movie home's lists, tags and banners.
package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static stubserver.Call.map;
import static stubserver.Call.today;

/**
 * The card pools sit in "egg_pools" (the CardPoolInfo keys: pool_id, pool_name, pool_type 1 free
 * pool / 2 an IP's pool, pool_desc_pr, allow_free, allow_vip, pool_role_avatar, pool_poster, cost
 * as a list of {type 1 one draw / 2 ten draws, pay_type 1 diamonds / 2 coins, price}, banner,
 * movie_id, chip_desc), newest first; a pool's cards are the "egg_cards" rows (as MovieActions keeps
 * them) with its pool_id, and a package's cards those with its package_id; an IP's packages sit in
 * "egg_packages" (id, pool_id, name, desc, idol, type, price in diamonds). Who owns which card is in
 * "egg_user_cards" (user_id, card_id, time), the players' exp and level in "egg_players" and the
 * level table in "egg_levels" (MovieActions); the user's last free coin draw in "egg_free_draws"
 * (user_id, time), a VIP's free diamond draw of a pool in "egg_vip_free_draws" (user_id, pool_id, day). Coins and diamonds are the user's "coins" and "gems".
 * A live (MovieActions' "studios") the host ends gets status "0" and live_seconds, how long it ran; the
 * gems given in a live are the "live_gifts" rows (studio_id, gems).
 * The talks that began are kept in "talk_calls" (user_id, receiver_id, type 2 friends / 1 anonymous, time).
 * A friend's call (LiveActions' "talk_rooms") turned down is removed; turned down for an hour, the
 * user (user_id) takes no call of the friend (friend_id) until "until" (seconds) in "talk_limits".
 * The square's expansion page: its banners are the operator's "match_banners" (img_url, jump_id, jump_type,
 * jump_url, out_type); users kept from CP matching sit in "cp_bans", from the anonymous call in "radio_bans"
 * (user_id, message, type).
 * A serial's (MovieActions' "movie_groups") purchase_type is what its new singles get (0 unpaid when unset).
 * A paid work may be published when it meets the operator's "pay_publish_conditions" (content, key word_num / event_num /
 * block_count, min) and, for a movie single, its serial takes payment (purchase_type 1 or 2).
 * A pool's ranking puts the users by how many of its cards they own (the config key "egg_pool_rank_desc" its rule text).
 * A single's comments sit in "movie_single_comments" (comment_id, single_id, user_id, message, reply_to, like_num, create_time),
 * newest first, who liked which in "movie_single_comment_likes".
 * A user's card pieces are the user's "chips" (one stock): a drawn card the user owns already gives its resolve_price
 * in pieces, and a card's "piece" is what trading pieces for it costs. Cards to show the user as new sit in "egg_new_cards"
 * (user_id, card_id, type 1 given / 2 memory cards, owned for a while and taken back once shown).
 * The movie home lists MovieActions' "movie_groups" (hot by their view_num + like_num), its tag tabs are the "tags" some serial
 * carries (the config key "movie_tab_index" the tab it opens, from 1), its banners the "drama_news" rows of its block_type.
 * Error codes: error_888 missing parameter, error_306 not logged in, error_1912 no such pool or
 * draw, error_1913 not enough coins or diamonds, error_1914 no such package, error_1915 the package
 * is already owned, error_1903 no such live, error_1904 no such serial, error_1905 not the serial's author, error_1916 not the host's live, error_1917 no such user, error_1918 no such comment, error_1919 no such card, error_1920 the card is only drawn, error_1921 not enough pieces, error_2103 (LiveActions) the friend takes no calls from the caller for now.
 */
public final class MovieEggAndLiveActions {
    /** Exp a drawn card gives; seconds between two free coin draws. */
    static final int EXP_PER_CARD = 10;
    static final long FREE_DRAW_SECONDS = 24 * 3600;
    /** How long a call turned down "for an hour" keeps the friend's calls out, in seconds. */
    static final long LIMIT_SECONDS = 3600;
    /** The CP matches a user has a day. */
    static final int CP_DAILY_MATCHES = 3;

    private static final Random RANDOM = new Random();

    private MovieEggAndLiveActions() {
    }

    public static void register(StubServer s) {
        // the pools with the user's wallet, level and the time to the next free coin draw
        s.on("CardPool/get_card_pool_list", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> pools = new ArrayList<>();
            for (Map<String, Object> p : c.store.list("egg_pools")) {
                Map<String, Object> row = new LinkedHashMap<>(p);
                row.put("vip_free_play", vipFreeUsed(c, p.get("pool_id")) ? 1 : 0);
                pools.add(row);
            }
            return map("list", pools, "user_info", userInfo(c, u), "draw_time", map("coin_time", freeIn(c)), "new_cards", newCards(c));
        });
        // the memory cards (new_cards type 2) the pool list showed are taken back from the user
        s.on("CardPool/get_back_user_memory_card", c -> {
            c.needUser();
            List<Map<String, Object>> mine = Call.where(Call.where(c.store.list("egg_new_cards"), "user_id", c.userId()), "type", 2);
            for (Map<String, Object> n : mine) {
                c.store.list("egg_user_cards").removeAll(Call.where(Call.where(c.store.list("egg_user_cards"), "user_id", c.userId()),
                        "card_id", n.get("card_id")));
            }
            c.store.list("egg_new_cards").removeAll(mine);
            return null;
        });
        // per pool: its cards and how many of them the user owns
        s.on("CardPool/get_user_all_card", c -> {
            c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : c.store.list("egg_pools")) {
                List<Map<String, Object>> cards = Call.where(c.store.list("egg_cards"), "pool_id", p.get("pool_id"));
                out.add(map("id", p.get("pool_id"), "name", p.get("pool_name"), "poster", p.getOrDefault("banner", ""),
                        "all_num", cards.size(), "own_num", owned(c, cards), "reddot", 0));
            }
            return out;
        });
        // draws one or ten cards from the pool, paid in coins or diamonds (or the free coin draw)
        s.on("CardPoolDraw/post_user_card_pool_draw", c -> {
            c.need("pool_id", "draw_type", "price_type");
            Map<String, Object> u = c.needUser();
            Map<String, Object> pool = pool(c, c.p("pool_id"));
            Map<String, Object> cost = null;
            for (Object o : (List<?>) pool.getOrDefault("cost", new ArrayList<>())) {
                Map<?, ?> m = (Map<?, ?>) o;
                if (c.p("draw_type").equals(String.valueOf(m.get("type"))) && c.p("price_type").equals(String.valueOf(m.get("pay_type")))) {
                    cost = new LinkedHashMap<>();
                    for (Map.Entry<?, ?> e : m.entrySet()) cost.put(String.valueOf(e.getKey()), e.getValue());
                }
            }
            List<Map<String, Object>> cards = Call.where(c.store.list("egg_cards"), "pool_id", pool.get("pool_id"));
            if (cost == null || cards.isEmpty()) throw new Call.Fail("error_1912", "no such draw");
            int count = "2".equals(c.p("draw_type")) ? 10 : 1;
            String purse = "1".equals(c.p("price_type")) ? "gems" : "coins";
            boolean free = "coins".equals(purse) && count == 1 && "1".equals(String.valueOf(pool.get("allow_free"))) && freeIn(c) == 0;
            boolean vipFree = "gems".equals(purse) && count == 1 && "1".equals(c.p("is_vip_free")) && Call.num(u.get("is_vip")) == 1
                    && "1".equals(String.valueOf(pool.get("allow_vip"))) && !vipFreeUsed(c, pool.get("pool_id"));
            if (vipFree) {
                free = true;
                c.store.list("egg_vip_free_draws").add(map("user_id", c.userId(), "pool_id", pool.get("pool_id"), "day", today()));
            }
            int price = free ? 0 : Call.num(cost.get("price"));
            if (Call.num(u.get(purse)) < price) throw new Call.Fail("error_1913", "coins".equals(purse) ? "not enough coins" : "not enough diamonds");
            u.put(purse, Call.num(u.get(purse)) - price);
            long now = System.currentTimeMillis() / 1000;
            if (free) {
                c.store.list("egg_free_draws").removeAll(Call.where(c.store.list("egg_free_draws"), "user_id", c.userId()));
                c.store.list("egg_free_draws").add(map("user_id", c.userId(), "time", now));
            }
            List<Map<String, Object>> award = new ArrayList<>();
            for (int k = 0; k < count; k++) {
                Map<String, Object> card = new LinkedHashMap<>(cards.get(RANDOM.nextInt(cards.size())));
                // a card the user already owns (owned 1) turns into its resolve_price in pieces
                boolean had = owned(c, List.of(card)) > 0;
                card.put("is_new", had ? 0 : 1);
                card.put("owned", had ? 1 : 0);
                if (had) u.put("chips", Call.num(u.get("chips")) + Call.num(card.get("resolve_price")));
                else c.store.list("egg_user_cards").add(map("user_id", c.userId(), "card_id", card.get("id"), "time", now));
                award.add(card);
            }
            Map<String, Object> player = addExp(c, count * EXP_PER_CARD);
            return map("draw_award_list", award, "coin_last_time", freeIn(c), "coin_is_free", freeIn(c) == 0 ? 1 : 0,
                    "exp_info", map("draw_exp", count * EXP_PER_CARD, "user_own_exp", player.get("exp")),
                    "level_list", levels(c, Call.num(player.get("level"))), "draw_gift", new ArrayList<>(), "user_info", userInfo(c, u));
        });
        // an IP's pool: its packages with their cards, what the user owns of them
        s.on("CardPool/get_user_single_card_pool_detail", c -> {
            c.need("card_pool_id");
            c.needUser();
            Map<String, Object> pool = pool(c, c.p("card_pool_id"));
            List<Map<String, Object>> packages = new ArrayList<>();
            for (Map<String, Object> p : Call.where(c.store.list("egg_packages"), "pool_id", pool.get("pool_id"))) {
                List<Map<String, Object>> cards = new ArrayList<>();
                for (Map<String, Object> card : Call.where(c.store.list("egg_cards"), "package_id", p.get("id"))) {
                    Map<String, Object> row = new LinkedHashMap<>(card);
                    row.put("owned", owned(c, List.of(card)));
                    cards.add(row);
                }
                Map<String, Object> row = new LinkedHashMap<>(p);
                row.put("list", cards);
                row.put("owned", !cards.isEmpty() && owned(c, cards) == cards.size() ? 1 : 0);
                packages.add(row);
            }
            List<Map<String, Object>> cards = Call.where(c.store.list("egg_cards"), "pool_id", pool.get("pool_id"));
            return map("info", map("id", pool.get("pool_id"), "name", pool.get("pool_name"), "desc", pool.getOrDefault("pool_desc_pr", ""),
                    "banner", pool.getOrDefault("banner", ""), "movie_id", pool.getOrDefault("movie_id", ""), "all_num", cards.size(),
                    "own_num", owned(c, cards), "chip_num", Call.num(c.store.users.get(c.userId()).get("chips")), "chip_desc", pool.getOrDefault("chip_desc", ""), "list", packages));
        });
        // buys a package with diamonds: the user gets all its cards
        s.on("CardPoolDraw/post_user_buy_card_package", c -> {
            c.need("package_id");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("egg_packages"), "id", c.p("package_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1914", "no such package");
            List<Map<String, Object>> cards = Call.where(c.store.list("egg_cards"), "package_id", c.p("package_id"));
            if (!cards.isEmpty() && owned(c, cards) == cards.size()) throw new Call.Fail("error_1915", "already owned");
            int price = Call.num(found.get(0).get("price"));
            if (Call.num(u.get("gems")) < price) throw new Call.Fail("error_1913", "not enough diamonds");
            u.put("gems", Call.num(u.get("gems")) - price);
            long now = System.currentTimeMillis() / 1000;
            for (Map<String, Object> card : cards) {
                if (owned(c, List.of(card)) == 0) c.store.list("egg_user_cards").add(map("user_id", c.userId(), "card_id", card.get("id"), "time", now));
            }
            return null;
        });
        // trades the user's pieces for one card (its "piece" price); a card only drawn (extract 1) is not traded
        s.on("CardPoolDraw/post_user_buy_card", c -> {
            c.need("card_id");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("egg_cards"), "id", c.p("card_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1919", "no such card");
            Map<String, Object> card = found.get(0);
            if (owned(c, found) > 0) throw new Call.Fail("error_1915", "already owned");
            if (Call.num(card.get("extract")) == 1) throw new Call.Fail("error_1920", "only drawn");
            int price = Call.num(card.get("piece"));
            if (Call.num(u.get("chips")) < price) throw new Call.Fail("error_1921", "not enough pieces");
            u.put("chips", Call.num(u.get("chips")) - price);
            c.store.list("egg_user_cards").add(map("user_id", c.userId(), "card_id", card.get("id"), "time", System.currentTimeMillis() / 1000));
            Map<String, Object> row = new LinkedHashMap<>(card);
            row.put("owned", 1);
            return row;
        });
        // the host ends the live: the studio is no longer live, how long it ran is kept
        s.on("LiveBroadcast/stop_broadcasting", c -> {
            c.need("live_id");
            Map<String, Object> studio = studio(c, c.p("live_id"));
            if (!String.valueOf(studio.get("user_id")).equals(c.needUser().get("user_id"))) throw new Call.Fail("error_1916", "not your live");
            if (!"1".equals(String.valueOf(studio.get("status")))) return map("result_int", 0);
            long since = Long.parseLong(String.valueOf(studio.getOrDefault("studio_time", "0")));
            studio.put("status", "0");
            studio.put("live_seconds", Math.max(0, System.currentTimeMillis() / 1000 - since));
            return map("result_int", 1);
        });
        // an ended live's overview: its host, character, time it ran, listeners, gems and the host's followers; other lives now on
        s.on("LiveBroadcast/get_studio_closed_info", c -> {
            c.need("live_id");
            Map<String, Object> studio = new LinkedHashMap<>(studio(c, c.p("live_id")));
            String host = String.valueOf(studio.get("user_id"));
            long secs = Long.parseLong(String.valueOf(studio.getOrDefault("live_seconds", "0")));
            studio.put("studio_time", String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60));
            studio.put("views_total", Call.where(c.store.list("live_visitors"), "studio_id", studio.get("studio_id")).size());
            int gems = 0;
            for (Map<String, Object> g : Call.where(c.store.list("live_gifts"), "studio_id", studio.get("studio_id"))) gems += Call.num(g.get("gems"));
            studio.put("gems_total", gems);
            studio.put("follow_total", Call.where(Call.where(c.store.list("follow_objs"), "obj_type", 1), "obj_id", host).size());
            List<Map<String, Object>> others = new ArrayList<>();
            for (Map<String, Object> l : Call.where(c.store.list("studios"), "status", "1")) {
                Map<String, Object> u = c.store.users.get(String.valueOf(l.get("user_id")));
                Map<String, Object> row = new LinkedHashMap<>(l);
                row.put("anchor_nickname", u == null ? "" : u.get("nickname"));
                row.put("tags", l.get("studio_label"));
                others.add(row);
            }
            Map<String, Object> anchor = c.store.users.get(host);
            List<Map<String, Object>> characters = Call.where(c.store.list("characters"), "user_id", host);
            return map("is_anchor", host.equals(c.userId()) ? 1 : 0, "anchor", anchor == null ? null : StartActions.profile(c, anchor),
                    "spdiy_info", characters.isEmpty() ? map() : characters.get(0), "studio", studio, "list", c.page(others));
        });
        // a pool's collection ranking: who owns the most of its cards (percent as a fraction), the user's own place
        s.on("CardPoolDraw/get_card_pool_ranking", c -> {
            c.need("pool_id");
            c.needUser();
            Map<String, Object> pool = pool(c, c.p("pool_id"));
            List<Map<String, Object>> cards = Call.where(c.store.list("egg_cards"), "pool_id", pool.get("pool_id"));
            Map<String, Integer> counts = new LinkedHashMap<>(); // user: cards of the pool owned (each card once)
            Set<String> seen = new HashSet<>();
            for (Map<String, Object> own : c.store.list("egg_user_cards")) {
                if (!Call.where(cards, "id", own.get("card_id")).isEmpty() && seen.add(own.get("user_id") + "/" + own.get("card_id"))) {
                    counts.merge(String.valueOf(own.get("user_id")), 1, Integer::sum);
                }
            }
            List<String> users = new ArrayList<>(counts.keySet());
            users.sort((a, b) -> Integer.compare(counts.get(b), counts.get(a)));
            List<Map<String, Object>> ranked = new ArrayList<>();
            Map<String, Object> mine = null;
            for (String user : users) {
                Map<String, Object> row = rankRow(c, user, ranked.size() + 1, counts.get(user), cards.size());
                if (row == null) continue;
                ranked.add(row);
                if (user.equals(c.userId())) mine = row;
            }
            if (mine == null) mine = rankRow(c, c.userId(), 0, 0, cards.size());
            return map("rank_list", c.page(ranked), "my_rank", mine, "pool_name", pool.get("pool_name"),
                    "desc", c.store.config.getOrDefault("egg_pool_rank_desc", ""));
        });
        // the purchase type a new single of the user's serial gets: the serial's own (unpaid, 0, unless set on it)
        s.on("CreationPay/check_group_pay_status", c -> {
            c.need("obj_id");
            Object me = c.needUser().get("user_id");
            List<Map<String, Object>> found = Call.where(c.store.list("movie_groups"), "group_id", c.p("obj_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1904", "no such serial");
            if (!String.valueOf(me).equals(String.valueOf(found.get(0).get("user_id")))) throw new Call.Fail("error_1905", "not your serial");
            return map("status", Call.num(found.get(0).getOrDefault("purchase_type", 0)));
        });
        // whether a paid single may be published: the operator's conditions, each met by the counts sent, and the
        // single's serial taking payment (its purchase_type 1 or 2); a movie single by its single_id (single_type 22)
        s.on("CreationPay/check_can_pay", c -> {
            c.need("single_id");
            c.needUser();
            List<Map<String, Object>> conditions = payConditions(c, c.num("word_num", 0), c.num("event_num", 0), c.num("block_count", 0));
            Object group = null;
            if (c.num("single_type", 0) == 22) {
                List<Map<String, Object>> single = Call.where(c.store.list("movie_singles"), "single_id", c.p("single_id"));
                if (single.isEmpty()) throw new Call.Fail("error_1901", "no such single");
                group = single.get(0).get("group_id");
            }
            return payStatus(c, group, conditions);
        });
        // ... and a new single of the serial obj_id (obj_type 21 a movie serial) with the counts sent
        s.on("CreationPay/check_single_can_pay", c -> {
            c.need("obj_id");
            c.needUser();
            if (Call.where(c.store.list("movie_groups"), "group_id", c.p("obj_id")).isEmpty()) throw new Call.Fail("error_1904", "no such serial");
            return payStatus(c, c.p("obj_id"), payConditions(c, c.num("word_num", 0), c.num("event_num", 0), c.num("block_count", 0)));
        });
        // the talk screen: the other (receiver) and the user (sender), each with profile and character, and whether they are friends
        s.on("RadioMatching/get_call_character_info", c -> {
            c.need("user_id");
            String me = (String) c.needUser().get("user_id");
            Map<String, Object> other = c.store.users.get(c.p("user_id"));
            if (other == null) throw new Call.Fail("error_1917", "no such user");
            boolean friend = !Call.where(Call.where(c.store.list("friends"), "user_id", me), "friend_id", c.p("user_id")).isEmpty();
            return map("is_friend_int", friend ? 1 : 0, "receiver", talkUser(c, other), "sender", talkUser(c, c.store.users.get(me)));
        });
        // the talk screen's background picture (config key "talk_bg_image")
        s.on("RadioMatching/get_holiday_background_image", c -> map("image_url", c.store.config.getOrDefault("talk_bg_image", "")));
        // a talk began: kept in "talk_calls" (user_id, receiver_id, type 2 between friends, 1 anonymous)
        s.on("RadioMatching/match_in_call", c -> {
            c.need("receiver_id", "type");
            c.store.list("talk_calls").add(0, map("user_id", c.needUser().get("user_id"), "receiver_id", c.p("receiver_id"),
                    "type", c.num("type", 1), "time", System.currentTimeMillis() / 1000));
            return map("result_int", 1);
        });
        // the receiver of a friend's call turns it down: the call's room is closed
        s.on("RadioMatching/match_cancel_friend", c -> {
            c.need("receiver_id");
            return map("result_int", closeCall(c, (String) c.needUser().get("user_id"), c.p("receiver_id")) ? 1 : 0);
        });
        // ... and takes no call of that friend for an hour (LiveActions' match_call_friend refuses them)
        s.on("RadioMatching/match_limit_friend", c -> {
            c.need("receiver_id");
            String me = (String) c.needUser().get("user_id");
            closeCall(c, me, c.p("receiver_id"));
            List<Map<String, Object>> limits = c.store.list("talk_limits");
            limits.removeAll(Call.where(Call.where(limits, "user_id", me), "friend_id", c.p("receiver_id")));
            limits.add(map("user_id", me, "friend_id", c.p("receiver_id"), "until", System.currentTimeMillis() / 1000 + LIMIT_SECONDS));
            return map("result_int", 1);
        });
        registerSingleComments(s);
        registerMovieHome(s);
        registerExpansion(s);
    }

    /** The square's expansion page: what it offers the user, and the bans that keep a user from matching. */
    private static void registerExpansion(StubServer s) {
        // MatchInfo: the operator's "match_banners", the anonymous call (open all day: from today's
        // midnight to the next, in seconds), CP matching with the matches left today (LiveActions'
        // "cp_draws" of the day), whether the user set personality tags and has a character card (SquareActions)
        s.on("RadioMatching/get_match_module", c -> {
            Map<String, Object> me = c.needUser();
            long start = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
            int drawn = Call.where(Call.where(c.store.list("cp_draws"), "user_id", me.get("user_id")), "day", today()).size();
            return map("banner_list", c.store.list("match_banners"),
                    "call_info", map("is_open", 1, "is_show", 1, "toast", "", "sub_title", "", "cur_time", String.valueOf(System.currentTimeMillis() / 1000),
                            "start_time", String.valueOf(start), "end_time", String.valueOf(start + 24 * 3600)),
                    "cp_info", map("is_show", 1, "surplus_count", Math.max(0, CP_DAILY_MATCHES - drawn)),
                    "has_set", Call.where(c.store.list("personality_labels"), "user_id", me.get("user_id")).isEmpty() ? 0 : 1,
                    "has_character", Call.where(c.store.list("sp_characters"), "author_id", me.get("user_id")).isEmpty() ? 0 : 1,
                    "user", StartActions.profile(c, me));
        });
        // BanInfo: a user in "cp_bans" (user_id, message, type) may not CP match, one in "radio_bans" may not call
        s.on("RadioMatching/check_user_disabled", c -> ban(c, "cp_bans"));
        s.on("RadioMatching/check_user_radio_disabled", c -> ban(c, "radio_bans"));
    }

    private static Map<String, Object> ban(Call c, String list) {
        List<Map<String, Object>> bans = Call.where(c.store.list(list), "user_id", c.needUser().get("user_id"));
        return bans.isEmpty() ? map("result", 0, "message", "", "type", 0)
                : map("result", 1, "message", bans.get(0).get("message"), "type", Call.num(bans.get(0).get("type")));
    }

    /**
     * The pool list's new_cards: the user's "egg_new_cards" of the type of the first (1 cards given, shown once;
     * 2 memory cards, shown until get_back_user_memory_card takes them back), with the config's "egg_new_cards_title".
     */
    private static Map<String, Object> newCards(Call c) {
        List<Map<String, Object>> mine = Call.where(c.store.list("egg_new_cards"), "user_id", c.userId());
        if (mine.isEmpty()) return null;
        Object type = mine.get(0).get("type");
        mine = Call.where(mine, "type", type);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> n : mine) {
            for (Map<String, Object> card : Call.where(c.store.list("egg_cards"), "id", n.get("card_id"))) {
                list.add(map("card_id", card.get("id"), "card_name", card.get("name"), "card_level", Call.num(card.get("level")),
                        "desc", card.getOrDefault("desc", ""), "card_image_url", card.getOrDefault("image", ""), "owned", owned(c, List.of(card))));
            }
        }
        if (Call.num(type) != 2) c.store.list("egg_new_cards").removeAll(mine);
        return map("list", list, "type", Call.num(type), "title", c.store.config.getOrDefault("egg_new_cards_title", ""));
    }

    /** Whether the user takes no calls of the friend now (a match_limit_friend within the hour). */
    static boolean refusesCalls(Call c, String user, String friend) {
        for (Map<String, Object> l : Call.where(Call.where(c.store.list("talk_limits"), "user_id", user), "friend_id", friend)) {
            if (Long.parseLong(String.valueOf(l.get("until"))) > System.currentTimeMillis() / 1000) return true;
        }
        return false;
    }

    /** Removes the rooms of calls from the caller to the user; whether there was one. */
    private static boolean closeCall(Call c, String user, String caller) {
        List<Map<String, Object>> rooms = c.store.list("talk_rooms");
        return rooms.removeAll(Call.where(Call.where(rooms, "receiver_id", user), "caller_id", caller));
    }

    /** A player of a pool's ranking as UserRankInfo reads one (exp, level and skin from "egg_players"). */
    private static Map<String, Object> rankRow(Call c, String user, int rank, int owned, int all) {
        Map<String, Object> u = c.store.users.get(user);
        if (u == null) return null;
        List<Map<String, Object>> player = Call.where(c.store.list("egg_players"), "user_id", user);
        Map<String, Object> p = player.isEmpty() ? map("exp", 0, "level", 0, "skin_id", 0) : player.get(0);
        return map("user_id", user, "nickname", u.get("nickname"), "avatar_img", u.get("avatar"),
                "identity_level", u.getOrDefault("identity_level", 0), "is_vip", u.getOrDefault("is_vip", 0), "exp", p.get("exp"),
                "level", p.get("level"), "skin_id", p.get("skin_id"), "rank", rank, "percent", all == 0 ? "0" : String.valueOf((float) owned / all));
    }

    /** A user as TalkUserInfo reads one: profile and live character (MovieActions' "characters"). */
    private static Map<String, Object> talkUser(Call c, Map<String, Object> u) {
        List<Map<String, Object>> characters = Call.where(c.store.list("characters"), "user_id", u.get("user_id"));
        Map<String, Object> out = map("has_character", characters.isEmpty() ? 0 : 1, "user_info", StartActions.profile(c, u), "tags", new ArrayList<>());
        if (!characters.isEmpty()) out.put("character", characters.get(0));
        return out;
    }

    private static Map<String, Object> studio(Call c, String id) {
        List<Map<String, Object>> found = Call.where(c.store.list("studios"), "studio_id", id);
        if (found.isEmpty()) throw new Call.Fail("error_1903", "no such live");
        return found.get(0);
    }

    private static Map<String, Object> pool(Call c, String id) {
        List<Map<String, Object>> found = Call.where(c.store.list("egg_pools"), "pool_id", id);
        if (found.isEmpty()) throw new Call.Fail("error_1912", "no such pool");
        return found.get(0);
    }

    /** How many of the cards the user owns. */
    private static int owned(Call c, List<Map<String, Object>> cards) {
        List<Map<String, Object>> mine = Call.where(c.store.list("egg_user_cards"), "user_id", c.userId());
        int n = 0;
        for (Map<String, Object> card : cards) {
            if (!Call.where(mine, "card_id", card.get("id")).isEmpty()) n++;
        }
        return n;
    }

    /** Whether the user (a VIP) took the pool's free diamond draw today. */
    private static boolean vipFreeUsed(Call c, Object poolId) {
        return !Call.where(Call.where(Call.where(c.store.list("egg_vip_free_draws"), "user_id", c.userId()), "pool_id", poolId), "day", today()).isEmpty();
    }

    /** Seconds until the user's next free coin draw (0: ready). */
    private static long freeIn(Call c) {
        List<Map<String, Object>> last = Call.where(c.store.list("egg_free_draws"), "user_id", c.userId());
        if (last.isEmpty()) return 0;
        long left = Long.parseLong(String.valueOf(last.get(0).get("time"))) + FREE_DRAW_SECONDS - System.currentTimeMillis() / 1000;
        return Math.max(0, left);
    }

    /** Adds exp to the user's player row (a new one at level 0) and moves its level on by the level table. */
    private static Map<String, Object> addExp(Call c, int exp) {
        List<Map<String, Object>> found = Call.where(c.store.list("egg_players"), "user_id", c.userId());
        Map<String, Object> player = found.isEmpty() ? map("user_id", c.userId(), "exp", 0, "level", 0, "skin_id", 0) : found.get(0);
        if (found.isEmpty()) c.store.list("egg_players").add(player);
        int total = Call.num(player.get("exp")) + exp;
        player.put("exp", total);
        for (Map<String, Object> l : c.store.list("egg_levels")) {
            int lv = Call.num(l.get("level"));
            if (total >= Call.num(l.get("exp")) && lv > Call.num(player.get("level"))) player.put("level", lv);
        }
        return player;
    }

    /** The level table's rows of the level and the next one. */
    private static List<Map<String, Object>> levels(Call c, int level) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : c.store.list("egg_levels")) {
            int lv = Call.num(l.get("level"));
            if (lv == level || lv == level + 1) out.add(map("level", lv, "exp", l.get("exp")));
        }
        return out;
    }

    /** The user as CardUserInfo reads one. */
    private static Map<String, Object> userInfo(Call c, Map<String, Object> u) {
        List<Map<String, Object>> player = Call.where(c.store.list("egg_players"), "user_id", c.userId());
        return map("nickname", u.get("nickname"), "avatar", u.get("avatar"), "coin", Call.num(u.get("coins")),
                "gems", Call.num(u.get("gems")), "level", player.isEmpty() ? 0 : player.get(0).get("level"),
                "skin_id", player.isEmpty() ? 0 : player.get(0).get("skin_id"), "award_status", 0,
                "is_vip", Call.num(u.getOrDefault("is_vip", 0)));
    }
    private static void registerSingleComments(StubServer s) {
        // CommentListData (comments) and the play screen's CommentDataWrapper (comment_data_list):
        // a single's comments newest first (cursor last_id, or around a comment a message opens: Call.pageAround), with their count
        s.on("Comment/get_game_single_new_comment_list", c -> {
            c.need("single_id");
            List<Map<String, Object>> all = Call.where(c.store.list("movie_single_comments"), "single_id", single(c).get("single_id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : c.pageAround(all)) out.add(singleComment(c, m));
            return map("comments", out, "comment_data_list", out, "count", String.valueOf(all.size()));
        });
        // the most liked comments (liked at least once)
        s.on("Comment/get_game_single_hot_comment_list", c -> {
            c.need("single_id");
            List<Map<String, Object>> liked = new ArrayList<>();
            for (Map<String, Object> m : Call.where(c.store.list("movie_single_comments"), "single_id", single(c).get("single_id"))) {
                if (Call.num(m.get("like_num")) > 0) liked.add(m);
            }
            liked.sort((a, b) -> Call.num(b.get("like_num")) - Call.num(a.get("like_num")));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : c.page(liked)) out.add(singleComment(c, m));
            return map("comments", out, "comment_data_list", out, "count", String.valueOf(liked.size()));
        });
        // a comment (or a reply, reply_to the comment answered) on a single; the single's comment_num follows
        s.on("Comment/add_game_single_comment", c -> {
            c.need("single_id", "message");
            Map<String, Object> me = c.needUser();
            Map<String, Object> single = single(c);
            Map<String, Object> m = map("comment_id", c.store.newId(), "single_id", single.get("single_id"), "user_id", me.get("user_id"),
                    "message", c.p("message"), "reply_to", c.p("reply_to"), "like_num", 0,
                    "create_time", Call.now());
            c.store.list("movie_single_comments").add(0, m);
            single.put("comment_num", Call.where(c.store.list("movie_single_comments"), "single_id", single.get("single_id")).size());
            return singleComment(c, m);
        });
        s.on("Comment/like_game_single_comment", c -> {
            c.need("comment_id");
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("movie_single_comments"), "comment_id", c.p("comment_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1918", "no such comment");
            List<Map<String, Object>> likes = c.store.list("movie_single_comment_likes");
            if (Call.where(Call.where(likes, "comment_id", c.p("comment_id")), "user_id", me.get("user_id")).isEmpty()) {
                likes.add(map("comment_id", c.p("comment_id"), "user_id", me.get("user_id")));
                found.get(0).put("like_num", Call.num(found.get(0).get("like_num")) + 1);
            }
            return null;
        });
    }

    private static void registerMovieHome(StubServer s) {
        // the movie home's serials: newest first
        s.on("AdventureGame/get_new_game_group_list", c -> map("list", homeGroups(c, newest(c))));
        // the most read and liked serials (view_num + like_num), newest first among equals
        s.on("AdventureGame/get_hot_game_group_list", c -> {
            List<Map<String, Object>> hot = newest(c);
            hot.sort((a, b) -> Call.num(b.get("view_num")) + Call.num(b.get("like_num")) - Call.num(a.get("view_num")) - Call.num(a.get("like_num")));
            return map("list", homeGroups(c, hot));
        });
        // the serials carrying the tag, newest first
        s.on("AdventureGame/get_category_game_group_list", c -> {
            c.need("tag_id");
            List<Map<String, Object>> tagged = new ArrayList<>();
            for (Map<String, Object> g : newest(c)) {
                if (((List<?>) g.getOrDefault("tag_ids", new ArrayList<>())).contains(c.p("tag_id"))) tagged.add(g);
            }
            return map("list", homeGroups(c, tagged));
        });
        // the home's tag tabs: the tags some serial carries, and the tab to open (config "movie_tab_index", from 1)
        s.on("AdventureGame/get_rec_tag_list", c -> {
            Set<String> used = new HashSet<>();
            for (Map<String, Object> g : c.store.list("movie_groups")) {
                for (Object id : (List<?>) g.getOrDefault("tag_ids", new ArrayList<>())) used.add(String.valueOf(id));
            }
            List<Map<String, Object>> tags = new ArrayList<>();
            for (Map<String, Object> t : WorksActions.tagList(c)) {
                if (used.contains(String.valueOf(t.get("tag_id")))) {
                    tags.add(map("id", t.get("tag_id"), "name", t.get("tag_name"), "image", t.getOrDefault("image", "")));
                }
            }
            return map("tab_index", Call.num(c.store.config.getOrDefault("movie_tab_index", 1)), "tags", tags);
        });
        // the banners of a block ("drama_news": image, link_web_url, obj_id, obj_jump_type, obj_type, title, block_type); all without block_type
        s.on("ChumanDramaGroup/get_news_list", c -> {
            List<Map<String, Object>> news = c.p("block_type").isEmpty() ? new ArrayList<>(c.store.list("drama_news"))
                    : Call.where(c.store.list("drama_news"), "block_type", c.p("block_type"));
            return map("banner_list", map("news_list", news));
        });
    }

    /** The serials by create_time, newest first. */
    private static List<Map<String, Object>> newest(Call c) {
        List<Map<String, Object>> groups = new ArrayList<>(c.store.list("movie_groups"));
        groups.sort((a, b) -> Call.num(b.get("create_time")) - Call.num(a.get("create_time")));
        return groups;
    }

    /** One page of serials as ArtSerialInfo reads them. */
    private static List<Map<String, Object>> homeGroups(Call c, List<Map<String, Object>> groups) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : c.page(groups)) out.add(MovieActions.groupInfo(c, g));
        return out;
    }

    private static Map<String, Object> single(Call c) {
        List<Map<String, Object>> found = Call.where(c.store.list("movie_singles"), "single_id", c.p("single_id"));
        if (found.isEmpty()) throw new Call.Fail("error_1901", "no such single");
        return found.get(0);
    }

    private static Map<String, Object> singleComment(Call c, Map<String, Object> m) {
        return comment(c, m, "movie_single_comments", "movie_single_comment_likes");
    }

    /** CommentData, its author (and the author of the comment answered, of the same list) from the users; has_like from the likes list */
    static Map<String, Object> comment(Call c, Map<String, Object> m, String comments, String likes) {
        Map<String, Object> u = c.store.users.get(String.valueOf(m.get("user_id")));
        List<Map<String, Object>> to = Call.where(c.store.list(comments), "comment_id", m.get("reply_to"));
        Map<String, Object> reply = to.isEmpty() ? null : c.store.users.get(String.valueOf(to.get(0).get("user_id")));
        return map("id", m.get("comment_id"), "comment_id", m.get("comment_id"), "user_id", m.get("user_id"),
                "nickname", u == null ? "" : u.get("nickname"), "avatar", u == null ? "" : u.get("avatar"),
                "message", m.get("message"), "reply_to", m.get("reply_to"), "reply_to_user", reply == null ? "" : reply.get("nickname"),
                "like_num", Call.num(m.get("like_num")), "has_like", Call.where(Call.where(c.store.list(likes),
                        "comment_id", m.get("comment_id")), "user_id", c.userId()).isEmpty() ? 0 : 1,
                "create_time", m.get("create_time"), "created", m.get("create_time"));
    }

    /**
     * The operator's conditions for publishing a paid work ("pay_publish_conditions": content, key word_num, event_num
     * or block_count, min), each as {content, status 1 when the work's count of that key reaches min, else 0}.
     */
    static List<Map<String, Object>> payConditions(Call c, int wordNum, int eventNum, int blockCount) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rule : c.store.list("pay_publish_conditions")) {
            String key = String.valueOf(rule.get("key"));
            int have = "word_num".equals(key) ? wordNum : "event_num".equals(key) ? eventNum : "block_count".equals(key) ? blockCount : 0;
            out.add(map("content", rule.get("content"), "status", have >= Call.num(rule.get("min")) ? 1 : 0));
        }
        return out;
    }

    static boolean payConditionsMet(Call c, List<Map<String, Object>> conditions) {
        return Call.where(conditions, "status", 0).isEmpty();
    }

    /** total_status 1 when every condition is met and the movie serial (when one is named) takes payment. */
    private static Map<String, Object> payStatus(Call c, Object groupId, List<Map<String, Object>> conditions) {
        boolean paidSerial = true;
        if (groupId != null) {
            List<Map<String, Object>> group = Call.where(c.store.list("movie_groups"), "group_id", groupId);
            int type = group.isEmpty() ? 0 : Call.num(group.get(0).get("purchase_type"));
            paidSerial = type == 1 || type == 2;
        }
        return map("total_status", paidSerial && payConditionsMet(c, conditions) ? 1 : 0, "list", conditions);
    }
}
