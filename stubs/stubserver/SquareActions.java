// Stand-in for the app's back end (not available): the square's personality tags, trends, the circle of concern and role votes.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;
import static stubserver.Call.num;
import static stubserver.Call.today;

/**
 * Personality tags: the tag categories are the store list "personality_tag_types" (type_id,
 * type_flag: game/star/mind/with/aims, type_name, type_img, suggest: the suggested labels); a
 * user's chosen labels in "personality_labels" (user_id, flag, labels). RadioMatching/
 * uc_character_label replaces the user's labels of each flag with its comma-separated field;
 * get_character_label_list gives each category with the user's labels (label_name), and
 * get_my_character_info all of them with their count and the user's first character card
 * ("sp_characters" by author_id). Answers are shaped as data.model.square.expansion reads them.
 * Error codes: error_306 not logged in, error_888 missing parameter, error_2001 no such category.
 * <p>
 * Lottery (daily luck): the luck of each star sign is the store list "luck" (constellation: the
 * sign's key 1-12 from Capricorn, love, health, treasure, cause, summary: star counts, narrate,
 * suitable, unsuitable), newest first; User/user_luck answers the entry of the user's sign (from
 * the birthday User/user_edit keeps). User/user_destine gives the user a destined partner once,
 * kept in "destinies" (user_id, destine_id): the newest other user whose birthday is set.
 * Error codes: error_2201 no birthday set, error_2202 no luck for the sign yet, error_2203 nobody
 * to match.
 * <p>
 * Editor assessment: the assessments are the store list "assessments" (type, title,
 * max_prestige_value), their questions "assessment_questions" (type, title, npc_message,
 * prestige_value, answers: no, content, correct; images), the user's best result of each
 * "assessment_results" (user_id, type, value) and the prestige levels "prestige_levels" (title,
 * prestige_value). An assessment is 1 to take, 2 taken and 3 full; the user's prestige is the sum
 * of their results, and they become a major editor (to_be_editor 1) on reaching the top level.
 * Assessment/upload_result scores right_num right answers with the prestige of that many questions,
 * capped at the assessment's maximum; Assessment/convert_to_major_editor takes a qualified user's choice to be one (the
 * profile's major_editor; error_4610 not qualified). Club/get_user_identity answers is_editor 1 for a major
 * editor (the app sends only editors on to Channel/check_apply_permission, refused with
 * add_member_apply's error_2008).
 * The comment task offers the works of "comment_task_arts" (art_id, art_type: 4 comic, 14 drama, 22
 * movie, title, image, author_id) that the user has not yet given a graded comment; Tribe/
 * add_comic_comment, add_drama_profession_comment and add_game_profession_comment keep one in
 * "pro_comments" (user_id, obj_type: comic/drama/game, obj_id, score, message).
 * <p>
 * The pencil (the creation tab, ComicCreate/create_comic_homepage) shows the user's serials
 * ("comic_groups" by author_id; type 3 while one of its comics is a draft, else 1) with one type 4
 * entry counting the comics in no serial, the user's movie serials ("movie_groups"), the newest three "cloud_packages" as new materials
 * (type 3 music, else the package's type), the user's sp-DIY characters ("sp_characters", in their order) and, in
 * the shop's grid, the newest three cloud packages and the newest three "clothing_goods".
 * <p>
 * The circle of concern: User/get_subscribed_user_action_list lists the trends (concernTrends: the
 * posts and blogs of UserCentreActions.trends, the comments on blogs "blog_comments" (type 107) and on
 * posts "weibo_comments" (type 103) and the published comics "comics", state 1 (type 1, sp_type 1))
 * of the users the user follows ("follow_objs", obj_type 1), newest first, with miss_user_action: each
 * followed user (user_info) with the count (unread_num) of their trends not given yet; get_rec_user_action_list
 * the newest 20 of the others; get_action_user_info the feed's user, with (message) the count of their unread
 * trend messages (UserCentreActions' "notifications" of type 10, status 1) and the newest one's sender. get_user_action_list (one user's
 * trends) and get_miss_user_action_list (that user's trends the session user has not been given yet,
 * newest first) keep the trends given to a user in "trend_reads" (user_id, type, log_id).
 * Closing a recommended trend: the reasons are the
 * operator's "dislike_reasons" (id, message); User/add_dislike_action_reason keeps the close in "trend_dislikes" (user_id,
 * author_id, reason_id, log_id, type) and get_rec_user_action_list and the interest lists below leave that trend out
 * (error_4503 no such reason).
 * User/add_attention_value counts the session user's attention to user_id in "attention_values" (user_id, target_id,
 * type, value). Blog/get_interest_user_action_list and get_interest_anchor_action_list list, one row each, the users
 * sharing an interest tag with the session user (as UserCentreActions' User/get_interest_user_list) and the hosts (profile
 * is_anchor 1) whom the user does not follow, each with their newest trend (has_action 1) if any.
 * User/add_target_like likes the target its type names (7 a blog of "blogs", 3 a post of "weibos", 107 a comment of
 * "blog_comments", 103 one of "weibo_comments", 1 or 2 with sp_type 1 a comic of "comics", as Comic/like does) once a user:
 * kept in that target's likes ("blog_likes", "weibo_likes", "blog_comment_likes", "weibo_comment_likes", "comic_likes"),
 * its count raised, and its author, when someone else, told with a trend message (a notice of type 10, status 1); the
 * trends' has_like reads those likes; Blog/like_comment (comment_id) likes a blog comment the same way, answering {result}.
 * Error codes: error_2002 no such target, error_3505 already liked.
 * <p>
 * The dream island's entrance (Island/get_island_latest_mood) reads the moods "island_moods" (mood)
 * and the island's page, config "dream_island_url".
 * <p>
 * Following a topic or region (Region/follow_region, unfollow_region: region_id of "conversations"
 * or "regions") adds or removes the user in "region_members" (region_id, user_id); type 1 with a club's id
 * (no such region) follows the club, in "club_follows".
 * <p>
 * Role votes (a serial's idol ranking, module.star): the roles are the store list "star_roles"
 * (role_id, group_id, role_name, title_img, poster_img, big_role_img, call_img, status: 1 open to
 * votes, role_tag, introduce_video_url), a serial's vote rules "role_vote_config" (group_id, title_img,
 * vote_time, rule_img, limit_total: the votes one user may buy a day), the vote packs "vote_packs"
 * (id, type: 0 the free share item, 1 bought with gems, num, price, icon) and the votes cast
 * "role_votes" (role_id, user_id, num, kind: free/share/buy, day). RoleVote/vote (one free vote a
 * day) and share_vote (one a day) add a vote of 1; buy_vote takes the pack's price in gems from the
 * user and adds its num, within the day's limit. A role's support is the sum of its votes, its
 * supporters ranked by their sum.
 * Error codes: error_2401 no such role, error_2402 the role takes no votes, error_2403 today's free
 * vote used, error_2404 no such pack, error_2405 over the day's limit, error_2406 not enough gems.
 * <p>
 * Club joins (the cooperation messages): club/add_join keeps an application (type 1, the session
 * user asks to join club_id) or an invitation (type 2, a manager of club_id asks join_user_id) in
 * "club_joins" (join_id, type, club_id, user_id: who would join, from_user_id, content, tags,
 * status 1 waiting / 2 accepted / 3 refused, deal_user_id, create_date). Club/get_user_join_list
 * pages the session user's own applications and invitations as RecruitMessage; club/accept_join
 * (the invitee, or a manager for an application) adds the member, answering result false when the
 * joining user is already in a club; club/reject_join refuses. Error codes: error_1101 (not the
 * invitee, not a manager, or refused by the club's rules), error_1111 no such join, error_1112
 * already handled.
 */
public final class SquareActions {
    private static final String[] FLAGS = {"game", "star", "mind", "with", "aims"};

    private SquareActions() {
    }

    public static void register(StubServer s) {
        registerLottery(s);
        registerRegionFollow(s);
        registerAssessment(s);
        registerCommentTask(s);
        registerPencil(s);
        registerRoleVote(s);
        registerClubJoin(s);
        registerConcernFeed(s);
        registerTargetLikes(s);
        // one user's trends (UserCentreActions.trends) after the one of last_id, pagesize of them
        s.on("User/get_user_action_list", c -> {
            c.need("user_id");
            Map<String, Object> u = c.store.users.get(c.p("user_id"));
            if (u == null) throw new Call.Fail("error_1802", "no such user");
            List<Map<String, Object>> trends = concernTrends(c, u);
            int from = 0;
            for (int i = 0; i < trends.size(); i++) {
                if (String.valueOf(trends.get(i).get("log_id")).equals(c.p("last_id"))) from = i + 1;
            }
            int size = c.num("pagesize", 20);
            return map("list", read(c, new ArrayList<>(trends.subList(from, Math.min(from + size, trends.size())))));
        });
        // the dream island's entrance: the island's moods ("island_moods": mood, newest first), their
        // count and the island's page (config "dream_island_url")
        s.on("Island/get_island_latest_mood", c -> {
            List<Map<String, Object>> moods = c.store.list("island_moods");
            return map("mood_list", moods, "mood_num", moods.size(), "url", c.store.config.getOrDefault("dream_island_url", ""));
        });
        s.on("RadioMatching/get_character_label_list", c -> {
            String me = (String) c.needUser().get("user_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : c.store.list("personality_tag_types")) {
                out.add(map("type_id", t.get("type_id"), "type_flag", t.get("type_flag"), "type_name", t.get("type_name"),
                        "type_img", t.get("type_img"), "label_name", labels(c, me, String.valueOf(t.get("type_flag")))));
            }
            return map("list", out);
        });
        s.on("RadioMatching/get_default_label_list", c -> {
            c.need("type_id");
            List<Map<String, Object>> t = Call.where(c.store.list("personality_tag_types"), "type_id", c.p("type_id"));
            if (t.isEmpty()) throw new Call.Fail("error_2001", "没有这个分类");
            Object suggest = t.get(0).get("suggest");
            return map("label_name", suggest == null ? new ArrayList<>() : suggest);
        });
        s.on("RadioMatching/uc_character_label", c -> {
            String me = (String) c.needUser().get("user_id");
            List<Map<String, Object>> all = c.store.list("personality_labels");
            for (String flag : FLAGS) {
                if (!c.params.containsKey(flag)) continue;
                List<Object> labels = new ArrayList<>();
                for (String l : c.p(flag).split(",")) {
                    if (!l.trim().isEmpty()) labels.add(l.trim());
                }
                all.removeAll(Call.where(Call.where(all, "user_id", me), "flag", flag));
                all.add(map("user_id", me, "flag", flag, "labels", labels));
            }
            return map("result", true);
        });
        s.on("RadioMatching/get_my_character_info", c -> {
            String me = (String) c.needUser().get("user_id");
            List<Object> tags = new ArrayList<>();
            for (String flag : FLAGS) tags.addAll(labels(c, me, flag));
            List<Map<String, Object>> cards = Call.where(c.store.list("sp_characters"), "author_id", me);
            Map<String, Object> out = map("has_character", cards.isEmpty() ? 0 : 1, "tag_count", tags.size(), "tags", tags);
            if (!cards.isEmpty()) out.put("card_info", cards.get(0));
            return out;
        });
    }

    private static void registerConcernFeed(StubServer s) {
        // the circle of concern: the trends of the users the session user follows, newest first,
        // after the one of last_id, pagesize of them
        s.on("User/get_subscribed_user_action_list", c -> {
            String me = (String) c.needUser().get("user_id");
            List<Map<String, Object>> trends = new ArrayList<>();
            for (Map<String, Object> u : UserActions.followed(c, me)) {
                for (Map<String, Object> t : concernTrends(c, u)) {
                    ((Map<String, Object>) t.get("user_info")).put("has_follow", 1);
                    trends.add(t);
                }
            }
            trends.sort((a, b) -> Long.compare(num(b.get("create_time")), num(a.get("create_time"))));
            int from = 0;
            for (int i = 0; i < trends.size(); i++) {
                if (String.valueOf(trends.get(i).get("log_id")).equals(c.p("last_id"))) from = i + 1;
            }
            int size = c.num("pagesize", 20);
            // the header's "may have missed": each followed user with trends not given to the session user yet
            List<Map<String, Object>> miss = new ArrayList<>();
            for (Map<String, Object> u : UserActions.followed(c, me)) {
                int unread = missed(c, u).size();
                if (unread > 0) miss.add(map("user_info", map("user_id", u.get("user_id"), "nickname", u.get("nickname"),
                        "avatar", u.get("avatar"), "identity_level", u.get("identity_level")), "unread_num", unread, "dot_cleared", false));
            }
            return map("list", new ArrayList<>(trends.subList(from, Math.min(from + size, trends.size()))),
                    "miss_user_action", miss);
        });
        // recommended trends: the newest 20 of the users the session user neither is nor follows
        s.on("User/get_rec_user_action_list", c -> {
            String me = (String) c.needUser().get("user_id");
            List<Map<String, Object>> trends = new ArrayList<>();
            for (Map<String, Object> u : new ArrayList<>(c.store.users.values())) {
                if (me.equals(u.get("user_id")) || UserActions.follows(c, me, (String) u.get("user_id"))) continue;
                for (Map<String, Object> t : concernTrends(c, u)) {
                    if (disliked(c, t)) continue;
                    ((Map<String, Object>) t.get("user_info")).put("has_follow", 0);
                    t.put("is_recommend", 1);
                    trends.add(t);
                }
            }
            trends.sort((a, b) -> Long.compare(num(b.get("create_time")), num(a.get("create_time"))));
            return map("list", new ArrayList<>(trends.subList(0, Math.min(20, trends.size()))));
        });
        // the trends of user_id that the session user has not seen yet, newest first, pagesize of them
        s.on("User/get_miss_user_action_list", c -> {
            c.need("user_id");
            Map<String, Object> u = c.store.users.get(c.p("user_id"));
            if (u == null) throw new Call.Fail("error_1802", "no such user");
            List<Map<String, Object>> missed = missed(c, u);
            return map("list", read(c, new ArrayList<>(missed.subList(0, Math.min(c.num("pagesize", 20), missed.size())))));
        });
        // the circle's header: the session user, and (message, always there: a lone key would be unwrapped by the
        // app's AutoResponseWrapper) their unread trend messages with the newest one's sender
        s.on("User/get_action_user_info", SquareActions::actionUserInfo);
        s.on("User/get_dislike_action_reason_list", c -> c.store.list("dislike_reasons"));
        s.on("User/add_dislike_action_reason", c -> {
            c.need("reason_id", "log_id", "type");
            Map<String, Object> u = c.needUser();
            if (Call.where(c.store.list("dislike_reasons"), "id", c.p("reason_id")).isEmpty()) throw new Call.Fail("error_4503", "no such reason");
            c.store.list("trend_dislikes").add(map("user_id", u.get("user_id"), "author_id", c.p("author_id"), "reason_id", c.p("reason_id"),
                    "log_id", c.p("log_id"), "type", c.p("type")));
            return null;
        });
        s.on("User/add_attention_value", c -> {
            c.need("user_id", "type");
            Map<String, Object> u = c.needUser();
            if (c.store.users.get(c.p("user_id")) == null) throw new Call.Fail("error_1802", "no such user");
            List<Map<String, Object>> had = Call.where(Call.where(Call.where(c.store.list("attention_values"), "user_id", u.get("user_id")),
                    "target_id", c.p("user_id")), "type", c.p("type"));
            if (had.isEmpty()) c.store.list("attention_values").add(map("user_id", u.get("user_id"), "target_id", c.p("user_id"),
                    "type", c.p("type"), "value", 1));
            else had.get(0).put("value", num(had.get(0).get("value")) + 1);
            return null;
        });
        s.on("Blog/get_interest_user_action_list", c -> map("list", c.page(interestRows(c, false))));
        s.on("Blog/get_interest_anchor_action_list", c -> map("list", c.page(interestRows(c, true))));
    }

    /** The users to follow (hosts when anchors), one row each: the newest trend, else the user alone (has_action 0). */
    private static List<Map<String, Object>> interestRows(Call c, boolean anchors) {
        Map<String, Object> me = c.needUser();
        List<String> mine = java.util.Arrays.asList(String.valueOf(me.getOrDefault("tag_ids", "")).split(","));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> u : new ArrayList<>(c.store.users.values())) {
            if (u == me || UserActions.follows(c, (String) me.get("user_id"), (String) u.get("user_id"))) continue;
            boolean pick = anchors && num(u.get("is_anchor")) == 1;
            for (String t : String.valueOf(u.getOrDefault("tag_ids", "")).split(",")) {
                if (!anchors && !t.trim().isEmpty() && mine.contains(t.trim())) pick = true;
            }
            if (!pick) continue;
            List<Map<String, Object>> trends = concernTrends(c, u);
            trends.removeIf(t -> disliked(c, t));
            Map<String, Object> row = trends.isEmpty() ? map("type", 0, "log_id", "", "status", 2, "user_info",
                    map("user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"))) : trends.get(0);
            ((Map<String, Object>) row.get("user_info")).put("has_follow", 0);
            row.put("has_action", trends.isEmpty() ? 0 : 1);
            rows.add(row);
        }
        return rows;
    }

    /** Whether the session user closed this trend (User/add_dislike_action_reason). */
    private static boolean disliked(Call c, Map<String, Object> t) {
        return !Call.where(Call.where(Call.where(c.store.list("trend_dislikes"), "user_id", c.userId()), "type", t.get("type")),
                "log_id", t.get("log_id")).isEmpty();
    }

    private static Map<String, Object> actionUserInfo(Call c) {
        Map<String, Object> u = c.needUser();
        List<Map<String, Object>> unread = Call.where(Call.where(Call.where(c.store.list("notifications"), "user_id", u.get("user_id")),
                "type", 10), "status", 1);
        Map<String, Object> from = unread.isEmpty() ? null : c.store.users.get(String.valueOf(unread.get(0).get("sender_id")));
        return map("user_info", map("user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"),
                "identity_level", u.get("identity_level")), "message", map("unread_num", unread.size(), "user_info", from == null ? null
                : map("user_id", from.get("user_id"), "nickname", from.get("nickname"), "avatar", from.get("avatar"),
                "identity_level", from.get("identity_level"))));
    }

    private static void registerTargetLikes(StubServer s) {
        s.on("User/add_target_like", c -> {
            c.need("type", "target_id");
            return like(c, likeTarget(c.num("type", 0), c.num("sp_type", 0)), c.p("target_id"));
        });
        s.on("Comic/like", c -> {
            c.need("comic_id");
            return like(c, likeTarget(1, 1), c.p("comic_id"));
        });
        // a blog comment's like from its blog's detail, as type 107 above; the app reads {result}
        s.on("Blog/like_comment", c -> {
            c.need("comment_id");
            like(c, likeTarget(107, 0), c.p("comment_id"));
            return map("result", true);
        });
    }

    /**
     * Where a target of the type (and sp_type) is kept: its list, id key, like count key, its likes list with the
     * key naming the target there, the author key and what the author is told; null for a type not liked here.
     */
    private static String[] likeTarget(int type, int spType) {
        if (type == 7) return new String[] {"blogs", "id", "like_num", "blog_likes", "blog_id", "user_id", "liked your blog"};
        if (type == 3) return new String[] {"weibos", "weibo_id", "like_num", "weibo_likes", "weibo_id", "user_id", "liked your post"};
        if (type == 107) return new String[] {"blog_comments", "comment_id", "like_num", "blog_comment_likes", "comment_id", "user_id", "liked your comment"};
        if (type == 103) return new String[] {"weibo_comments", "comment_id", "like_num", "weibo_comment_likes", "comment_id", "user_id", "liked your comment"};
        if ((type == 1 || type == 2) && spType == 1) return new String[] {"comics", "id", "likes", "comic_likes", "comic_id", "author_id", "liked your comic"};
        return null;
    }

    /** The session user likes the target once: kept in its likes, counted, and its author told (see the class comment). */
    private static Map<String, Object> like(Call c, String[] kind, String id) {
        Map<String, Object> u = c.needUser();
        List<Map<String, Object>> found = kind == null ? new ArrayList<>() : Call.where(c.store.list(kind[0]), kind[1], id);
        if (found.isEmpty()) throw new Call.Fail("error_2002", "no such target");
        Map<String, Object> target = found.get(0);
        List<Map<String, Object>> likes = c.store.list(kind[3]);
        if (!Call.where(Call.where(likes, kind[4], id), "user_id", u.get("user_id")).isEmpty()) throw new Call.Fail("error_3505", "already liked");
        likes.add(map(kind[4], target.get(kind[1]), "user_id", u.get("user_id")));
        target.put(kind[2], num(target.get(kind[2])) + 1);
        Object author = target.get(kind[5]);
        if (!String.valueOf(u.get("user_id")).equals(String.valueOf(author))) {
            c.store.list("notifications").add(0, map("id", "n" + (c.store.list("notifications").size() + 1), "user_id", author,
                    "type", 10, "sender_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"),
                    "title", u.get("nickname"), "content", kind[6], "relation_id", target.get(kind[1]), "data", "",
                    "created", Call.nowToMinute(), "status", 1));
        }
        return map("like_num", target.get(kind[2]));
    }

    /** Whether the session user liked the target of a trend. */
    private static boolean liked(Call c, Map<String, Object> trend) {
        String[] kind = likeTarget(num(trend.get("type")), num(trend.get("sp_type")));
        Map<String, Object> u = c.user();
        return kind != null && u != null
                && !Call.where(Call.where(c.store.list(kind[3]), kind[4], trend.get("target_id")), "user_id", u.get("user_id")).isEmpty();
    }

    /** A user's trends in the circle of concern, newest first (see the class comment). */
    static List<Map<String, Object>> concernTrends(Call c, Map<String, Object> u) {
        List<Map<String, Object>> trends = UserCentreActions.trends(c, u);
        Map<String, Object> who = map("user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"));
        for (Map<String, Object> m : Call.where(c.store.list("blog_comments"), "user_id", u.get("user_id"))) {
            for (Map<String, Object> b : Call.where(c.store.list("blogs"), "id", m.get("blog_id"))) {
                Map<String, Object> t = UserCentreActions.trend(107, 0, m.get("comment_id"), "", m.get("message"), null,
                        map("publish_time", m.get("create_time"), "like_num", m.get("like_num")), who);
                t.put("source", map("type", 7, "sp_type", 0, "target_id", b.get("id"), "title", b.get("message")));
                trends.add(t);
            }
        }
        for (Map<String, Object> m : Call.where(c.store.list("weibo_comments"), "user_id", u.get("user_id"))) {
            for (Map<String, Object> p : Call.where(c.store.list("weibos"), "weibo_id", m.get("weibo_id"))) {
                Map<String, Object> t = UserCentreActions.trend(103, 0, m.get("comment_id"), "", m.get("message"), null,
                        map("publish_time", m.get("created"), "like_num", m.get("like_num")), who);
                t.put("source", map("type", 3, "sp_type", num(p.get("type")), "target_id", p.get("weibo_id"), "title", p.get("title")));
                trends.add(t);
            }
        }
        for (Map<String, Object> comic : Call.where(Call.where(c.store.list("comics"), "author_id", u.get("user_id")), "state", 1)) {
            List<Object> img = new ArrayList<>();
            if (!String.valueOf(comic.getOrDefault("title_image", "")).isEmpty()) img.add(map("url", comic.get("title_image")));
            String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US)
                    .format(new java.util.Date(num(comic.get("last_updated")) * 1000L));
            Map<String, Object> t = UserCentreActions.trend(1, 1, comic.get("comic_id"), comic.get("title"), "", img,
                    map("publish_time", time, "like_num", comic.get("likes"), "comment_num", comic.get("comments")), who);
            t.put("source", map("type", 1, "sp_type", 1, "target_id", comic.get("comic_id"), "title", comic.get("title")));
            trends.add(t);
        }
        for (Map<String, Object> t : trends) t.put("has_like", liked(c, t) ? 1 : 0);
        trends.sort((a, b) -> Long.compare(num(b.get("create_time")), num(a.get("create_time"))));
        return trends;
    }

    /** The trends of u not given to the session user yet ("trend_reads"), newest first. */
    private static List<Map<String, Object>> missed(Call c, Map<String, Object> u) {
        List<Map<String, Object>> reads = Call.where(c.store.list("trend_reads"), "user_id", c.needUser().get("user_id"));
        List<Map<String, Object>> missed = new ArrayList<>();
        for (Map<String, Object> t : concernTrends(c, u)) {
            if (Call.where(Call.where(reads, "type", t.get("type")), "log_id", t.get("log_id")).isEmpty()) missed.add(t);
        }
        return missed;
    }

    /** The trends given to the session user (if any), kept as read; answers them. */
    private static List<Map<String, Object>> read(Call c, List<Map<String, Object>> trends) {
        Map<String, Object> me = c.user();
        if (me == null) return trends;
        List<Map<String, Object>> reads = c.store.list("trend_reads");
        for (Map<String, Object> t : trends) {
            if (Call.where(Call.where(Call.where(reads, "user_id", me.get("user_id")), "type", t.get("type")), "log_id", t.get("log_id")).isEmpty()) {
                reads.add(map("user_id", me.get("user_id"), "type", t.get("type"), "log_id", t.get("log_id")));
            }
        }
        return trends;
    }

    private static void registerAssessment(StubServer s) {
        // a user is an editor once their assessments made them a major editor
        s.on("Club/get_user_identity", c -> map("is_editor", assessedUser(c, c.needUser()).get("to_be_editor")));
        // may the user apply to the channel (as Channel/add_member_apply would take it)
        s.on("Channel/check_apply_permission", c -> {
            c.need("channel_id");
            Map<String, Object> u = c.needUser();
            ChannelAndSerialActions.needMayApply(c, ChannelActions.channel(c, c.p("channel_id")), u);
            return map("result", true);
        });
        s.on("Assessment/home_info", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> a : c.store.list("assessments")) {
                List<Map<String, Object>> done = Call.where(Call.where(c.store.list("assessment_results"), "user_id", u.get("user_id")), "type", a.get("type"));
                int value = done.isEmpty() ? 0 : num(done.get(0).get("value"));
                int max = num(a.get("max_prestige_value"));
                items.add(map("type", a.get("type"), "title", a.get("title"), "current_prestige_value", value,
                        "max_prestige_value", max, "status", done.isEmpty() ? 1 : value >= max ? 3 : 2));
            }
            return map("user", assessedUser(c, u), "prestige_levels", c.store.list("prestige_levels"), "assessment_items", items);
        });
        // a user whose assessments qualify (to_be_editor) becomes a major editor (the profile's major_editor)
        s.on("Assessment/convert_to_major_editor", c -> {
            Map<String, Object> u = c.needUser();
            if (num(assessedUser(c, u).get("to_be_editor")) != 1) throw new Call.Fail("error_4610", "the assessments do not qualify yet");
            u.put("major_editor", 1);
            return map("result", true);
        });
        s.on("Assessment/question_list", c -> {
            c.need("type");
            c.needUser();
            return map("list", Call.where(c.store.list("assessment_questions"), "type", c.p("type")));
        });
        s.on("Assessment/upload_result", c -> {
            c.need("type", "right_num");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> a = Call.where(c.store.list("assessments"), "type", c.p("type"));
            if (a.isEmpty()) throw new Call.Fail("error_2001", "没有这个考核");
            List<Map<String, Object>> questions = Call.where(c.store.list("assessment_questions"), "type", c.p("type"));
            int right = Math.min(c.num("right_num", 0), questions.size()), value = 0;
            for (int i = 0; i < right; i++) value += num(questions.get(i).get("prestige_value"));
            value = Math.min(value, num(a.get(0).get("max_prestige_value")));
            List<Map<String, Object>> results = c.store.list("assessment_results");
            List<Map<String, Object>> done = Call.where(Call.where(results, "user_id", u.get("user_id")), "type", c.p("type"));
            if (done.isEmpty()) {
                results.add(map("user_id", u.get("user_id"), "type", c.p("type"), "value", value));
            } else if (num(done.get(0).get("value")) < value) {
                done.get(0).put("value", value);
            }
            return map("question", map("num", right, "value", value), "user", assessedUser(c, u));
        });
    }

    private static void registerPencil(StubServer s) {
        s.on("ComicCreate/create_comic_homepage", c -> {
            Map<String, Object> u = c.user();
            List<Map<String, Object>> groups = new ArrayList<>();
            int singles = 0;
            if (u != null) {
                List<Map<String, Object>> mine = Call.where(c.store.list("comics"), "author_id", u.get("user_id"));
                for (Map<String, Object> g : Call.where(c.store.list("comic_groups"), "author_id", u.get("user_id"))) {
                    List<Map<String, Object>> in = Call.where(mine, "group_id", g.get("group_id"));
                    groups.add(map("group_id", g.get("group_id"), "title_img", g.getOrDefault("cover", ""), "count", in.size(),
                            "type", Call.where(in, "state", "0").isEmpty() ? 1 : 3));
                }
                for (Map<String, Object> comic : mine) {
                    if ("0".equals(String.valueOf(comic.getOrDefault("group_id", "0")))) singles++;
                }
            }
            int serials = groups.size();
            if (singles > 0) groups.add(map("group_id", "0", "title_img", "", "count", singles, "type", 4));
            // the user's movie serials (MovieActions' "movie_groups"), newest first
            List<Map<String, Object>> movies = new ArrayList<>();
            for (Map<String, Object> g : u == null ? new ArrayList<Map<String, Object>>() : Call.where(c.store.list("movie_groups"), "user_id", u.get("user_id"))) {
                movies.add(map("group_id", g.get("group_id"), "title_img", g.getOrDefault("title_image", "")));
            }
            List<Map<String, Object>> materials = new ArrayList<>();
            List<Map<String, Object>> packages = c.store.list("cloud_packages");
            for (int i = packages.size() - 1; i >= 0 && materials.size() < 3; i--) {
                Map<String, Object> p = packages.get(i);
                Object res = p.get("res_list");
                materials.add(map("resource_id", String.valueOf(p.get("package_id")), "title", p.get("name"),
                        "title_img", p.getOrDefault("title_image", ""), "total", res instanceof List ? ((List<?>) res).size() : 0,
                        "type", num(p.getOrDefault("type", 1))));
            }
            List<Map<String, Object>> characters = u == null ? new ArrayList<>() : CreationActions.spCharacters(c, String.valueOf(u.get("user_id")));
            // the shop's packages: the newest three cloud packages (shop_type 0, priced in coins: price_type 2)
            // and the newest three clothing goods (shop_type 1, price_type 1 gems, else coins)
            List<Map<String, Object>> shop = new ArrayList<>();
            for (int i = packages.size() - 1; i >= 0 && shop.size() < 3; i--) {
                Map<String, Object> p = LegacyActions.withBuy(c, packages.get(i));
                shop.add(map("shop_type", 0, "package_id", String.valueOf(p.get("package_id")), "package_name", p.get("name"),
                        "thumbnail", p.getOrDefault("title_image", ""), "category_id", num(p.getOrDefault("category_id", 0)),
                        "column_id", num(p.getOrDefault("cloud_columns_id", 0)), "original_cost", num(p.get("price")),
                        "discount_cost", num(p.get("discount_cost")), "price_type", 2, "has_buy", p.get("has_buy")));
            }
            List<Map<String, Object>> goods = c.store.list("clothing_goods");
            for (int i = goods.size() - 1, n = shop.size(); i >= 0 && shop.size() < n + 3; i--) {
                Map<String, Object> g = goods.get(i);
                boolean bought = !Call.where(Call.where(c.store.list("clothing_purchases"), "user_id", c.userId()), "goods_id", g.get("id")).isEmpty();
                shop.add(map("shop_type", 1, "package_id", String.valueOf(g.get("id")), "package_name", g.get("title"),
                        "thumbnail", g.getOrDefault("title_thumb", ""), "type", num(g.get("type")), "original_cost", num(g.get("price")),
                        "discount_cost", num(g.getOrDefault("discount_cost", g.get("price"))), "price_type", num(g.get("price_type")) == 1 ? 1 : 2,
                        "has_buy", bought ? 1 : 0));
            }
            return map("tab_type", 0, "is_old_user", serials + singles > 0 ? 1 : 0, "comic_create_type", 1, "drama_create_type", 1,
                    "game_create_type", 1, "chuman_shop_url", String.valueOf(c.store.config.getOrDefault("chuman_shop_url", "")),
                    "comic_group_list", groups, "comic_group_total", serials, "game_group_list", movies, "game_group_total", movies.size(),
                    "drama_group_total", 0, "drama_single_total", 0, "new_resource_list", materials, "character_list", characters,
                    "spdiy_package_list", shop, "reserve_list", PrestigeAndCloudShopActions.reserves(c), "banner_list", new ArrayList<>());
        });
    }

    /** The comment task's works and the graded comments that take them off it. */
    private static void registerCommentTask(StubServer s) {
        // the works still to comment on, after the last one shown (last_art_id, last_art_type), ten a page
        s.on("Assessment/comment_task_art_list", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> left = new ArrayList<>();
            for (Map<String, Object> a : c.store.list("comment_task_arts")) {
                int type = num(a.get("art_type"));
                String kind = type == 4 ? "comic" : type == 14 ? "drama" : "game";
                if (Call.where(Call.where(Call.where(c.store.list("pro_comments"), "user_id", u.get("user_id")),
                        "obj_type", kind), "obj_id", a.get("art_id")).isEmpty()) left.add(a);
            }
            int from = 0;
            if (!c.p("last_art_id").isEmpty()) {
                for (int i = 0; i < left.size(); i++) {
                    if (c.p("last_art_id").equals(String.valueOf(left.get(i).get("art_id")))
                            && c.p("last_art_type").equals(String.valueOf(left.get(i).get("art_type")))) from = i + 1;
                }
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : left.subList(Math.min(from, left.size()), Math.min(from + 10, left.size()))) {
                Map<String, Object> author = c.store.users.get(String.valueOf(a.get("author_id")));
                out.add(map("art_id", a.get("art_id"), "art_type", num(a.get("art_type")), "title", a.get("title"),
                        "image", a.getOrDefault("image", ""), "author", author == null ? null : map("user_id", author.get("user_id"),
                                "nickname", author.get("nickname"), "avatar", author.getOrDefault("avatar", ""),
                                "identity_level", author.getOrDefault("identity_level", 0))));
            }
            return map("list", out);
        });
        s.on("Tribe/add_comic_comment", c -> proComment(c, "comic", "comic_id"));
        s.on("Tribe/add_drama_profession_comment", c -> proComment(c, "drama", "drama_id"));
        s.on("Tribe/add_game_profession_comment", c -> proComment(c, "game", "game_id"));
    }

    /**
     * Keeps the user's graded comment of one work (a later one replaces it). Its score is the one sent, or else the
     * rounded-up mean of the three graded parts sent (frames, story, character), as the comment screen shows it.
     */
    private static Map<String, Object> proComment(Call c, String kind, String idKey) {
        c.need(idKey, "message");
        Map<String, Object> u = c.needUser();
        int score = c.num("score", (int) Math.ceil((c.num("frames", 0) + c.num("story", 0) + c.num("character", 0)) / 3f));
        List<Map<String, Object>> comments = c.store.list("pro_comments");
        comments.removeAll(Call.where(Call.where(Call.where(comments, "user_id", u.get("user_id")), "obj_type", kind), "obj_id", c.p(idKey)));
        comments.add(0, map("comic_comment_id", c.store.newId(), "user_id", u.get("user_id"), "obj_type", kind, "obj_id", c.p(idKey),
                "score", score, "message", c.p("message"), "create_time", Call.now()));
        return null;
    }

    /** The user as the assessment answers carry them: their prestige and whether it made them a major editor. */
    private static Map<String, Object> assessedUser(Call c, Map<String, Object> u) {
        int fame = 0;
        for (Map<String, Object> r : Call.where(c.store.list("assessment_results"), "user_id", u.get("user_id"))) fame += num(r.get("value"));
        int top = -1;
        for (Map<String, Object> l : c.store.list("prestige_levels")) top = Math.max(top, num(l.get("prestige_value")));
        return map("user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar") == null ? "" : u.get("avatar"),
                "fame_value", fame, "to_be_editor", top > 0 && fame >= top ? 1 : 0);
    }

    private static void registerRegionFollow(StubServer s) {
        s.on("Region/follow_region", c -> {
            c.need("region_id");
            String me = (String) c.needUser().get("user_id");
            if (Call.where(c.store.list("conversations"), "region_id", c.p("region_id")).isEmpty()
                    && Call.where(c.store.list("regions"), "region_id", c.p("region_id")).isEmpty()) {
                Map<String, Object> club = club(c);
                if (club != null) {
                    if (!ClubSocialActions.follows(c, c.needUser(), club)) c.store.list("club_follows").add(map("user_id", me, "club_id", club.get("club_id")));
                    return map("result", 1);
                }
                throw new Call.Fail("error_888", "no such region: " + c.p("region_id"));
            }
            List<Map<String, Object>> members = c.store.list("region_members");
            if (Call.where(Call.where(members, "region_id", c.p("region_id")), "user_id", me).isEmpty()) {
                members.add(map("region_id", c.p("region_id"), "user_id", me));
            }
            return map("result", 1);
        });
        s.on("Region/unfollow_region", c -> {
            c.need("region_id");
            String me = (String) c.needUser().get("user_id");
            if (club(c) != null) {
                c.store.list("club_follows").removeAll(Call.where(Call.where(c.store.list("club_follows"), "user_id", me), "club_id", c.p("region_id")));
            }
            List<Map<String, Object>> members = c.store.list("region_members");
            members.removeAll(Call.where(Call.where(members, "region_id", c.p("region_id")), "user_id", me));
            return map("result", 1);
        });
    }

    /** The club a region follow names, or null: type 1 with the id of a club (as another user's list of joined clubs follows one). */
    private static Map<String, Object> club(Call c) {
        List<Map<String, Object>> found = Call.where(c.store.list("clubs"), "club_id", c.p("region_id"));
        return "1".equals(c.p("type")) && !found.isEmpty() ? found.get(0) : null;
    }

    private static void registerLottery(StubServer s) {
        s.on("User/user_luck", c -> {
            Map<String, Object> u = c.p("user_id").isEmpty() ? c.needUser() : UserActions.user(c, c.p("user_id"));
            Object key = sign(u);
            if (key == null) throw new Call.Fail("error_2201", "请先设置生日");
            List<Map<String, Object>> luck = Call.where(c.store.list("luck"), "constellation", key);
            if (luck.isEmpty()) throw new Call.Fail("error_2202", "今日运势还没有出来");
            Map<String, Object> out = new LinkedHashMap<>(luck.get(0));
            out.put("constellation", String.valueOf(key));
            for (Map<String, Object> d : Call.where(c.store.list("destinies"), "user_id", u.get("user_id"))) {
                Map<String, Object> other = c.store.users.get(String.valueOf(d.get("destine_id")));
                out.put("destine_id", d.get("destine_id"));
                out.put("destine_nickname", other == null ? "" : other.get("nickname"));
                out.put("destine_avatar", other == null ? "" : other.get("avatar"));
            }
            out.put("has_follow", 0);
            out.put("has_unlock", 0);
            return out;
        });
        s.on("User/user_destine", c -> {
            String me = (String) c.needUser().get("user_id");
            List<Map<String, Object>> mine = Call.where(c.store.list("destinies"), "user_id", me);
            Map<String, Object> other = mine.isEmpty() ? null : c.store.users.get(String.valueOf(mine.get(0).get("destine_id")));
            if (other == null) {
                List<Map<String, Object>> users = new ArrayList<>(c.store.users.values());
                for (int i = users.size() - 1; i >= 0 && other == null; i--) {
                    if (!me.equals(users.get(i).get("user_id")) && sign(users.get(i)) != null) other = users.get(i);
                }
                if (other == null) throw new Call.Fail("error_2203", "暂时没有匹配到合适的人");
                c.store.list("destinies").add(0, map("user_id", me, "destine_id", other.get("user_id")));
            }
            Object level = other.get("identity_level");
            return map("destine_id", other.get("user_id"), "destine_nickname", other.get("nickname"),
                    "destine_avatar", other.get("avatar") == null ? "" : other.get("avatar"),
                    "identity_level", level == null ? 0 : level, "identity_desc", "");
        });
    }

    /** The user's star sign key (1-12 from Capricorn), or null without a birthday. */
    private static Object sign(Map<String, Object> u) {
        Map<String, Object> p = new HashMap<>();
        UserActions.birthday(u, p);
        Object key = ((Map<?, ?>) p.get("constellation")).get("key");
        return num(key) == 0 ? null : key;
    }

    private static List<Object> labels(Call c, String user, String flag) {
        for (Map<String, Object> l : Call.where(Call.where(c.store.list("personality_labels"), "user_id", user), "flag", flag)) {
            return new ArrayList<>((List<?>) l.get("labels"));
        }
        return new ArrayList<>();
    }

    private static void registerRoleVote(StubServer s) {
        s.on("RoleVote/get_role_vote_homepage", c -> {
            c.need("group_id");
            Map<String, Object> u = c.user();
            List<Map<String, Object>> roles = new ArrayList<>(Call.where(c.store.list("star_roles"), "group_id", c.p("group_id")));
            roles.sort((a, b) -> support(c, b.get("role_id"), null) - support(c, a.get("role_id"), null));
            List<Map<String, Object>> ranks = new ArrayList<>(), supports = new ArrayList<>(), mine = new ArrayList<>();
            for (int i = 0; i < roles.size(); i++) {
                Map<String, Object> r = roles.get(i);
                Object id = r.get("role_id");
                Map<String, Object> rank = map("rank_id", String.valueOf(i + 1), "role_id", id, "title_img", r.get("title_img"),
                        "role_tag", r.get("role_tag"), "role_name", r.get("role_name"), "total_num", support(c, id, null),
                        "status", num(r.get("status")), "big_role_img", r.get("big_role_img"),
                        "has_free_call", hasFreeCall(c, r, u), "introduce_video_url", r.get("introduce_video_url"));
                ranks.add(rank);
                List<Map<String, Object>> users = new ArrayList<>();
                for (Map<String, Object> su : supporters(c, id)) {
                    Map<String, Object> other = c.store.users.get(String.valueOf(su.get("user_id")));
                    if (other != null) users.add(StartActions.profile(c, other));
                }
                supports.add(map("rank_id", String.valueOf(i + 1), "role_id", id, "title_img", r.get("title_img"),
                        "role_tag", r.get("role_tag"), "role_name", r.get("role_name"), "total_num", support(c, id, null),
                        "support_user_list", users));
                if (u != null && support(c, id, u.get("user_id")) > 0) {
                    Map<String, Object> m = new LinkedHashMap<>(rank);
                    m.put("total_num", support(c, id, u.get("user_id")));
                    mine.add(m);
                }
            }
            List<Map<String, Object>> conf = Call.where(c.store.list("role_vote_config"), "group_id", c.p("group_id"));
            return map("role_vote_config", conf.isEmpty() ? null : conf.get(0), "my_role_list", mine, "rank_list", ranks,
                    "support_list", supports, "group_id", c.p("group_id"), "cur_user_token", u == null ? "" : u.get("user_id"));
        });
        s.on("RoleVote/get_role_support_info", c -> {
            Map<String, Object> r = role(c);
            Map<String, Object> u = c.user();
            Object me = u == null ? null : u.get("user_id");
            int rank = 0;
            List<Map<String, Object>> list = supporters(c, r.get("role_id"));
            for (int i = 0; i < list.size(); i++) if (list.get(i).get("user_id").equals(me)) rank = i + 1;
            return map("role_info", map("role_id", r.get("role_id"), "poster_img", r.get("poster_img"), "status", num(r.get("status")),
                            "has_free_call", hasFreeCall(c, r, u), "support_num", support(c, r.get("role_id"), null)),
                    "my_support_info", map("user_id", me, "avatar_img", u == null ? "" : u.get("avatar"),
                            "identity_level", u == null ? 0 : num(u.get("identity_level")), "rank", rank,
                            "support_num", me == null ? 0 : support(c, r.get("role_id"), me)));
        });
        s.on("RoleVote/get_support_user_list", c -> {
            Map<String, Object> r = role(c);
            List<Map<String, Object>> out = new ArrayList<>();
            List<Map<String, Object>> list = supporters(c, r.get("role_id"));
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> other = c.store.users.get(String.valueOf(list.get(i).get("user_id")));
                out.add(map("user_id", list.get(i).get("user_id"), "nickname", other == null ? "" : other.get("nickname"),
                        "avatar_img", other == null ? "" : other.get("avatar"), "identity_level", other == null ? 0 : num(other.get("identity_level")),
                        "rank", i + 1, "support_num", list.get(i).get("support_num")));
            }
            return map("list", c.page(out));
        });
        s.on("RoleVote/get_charge_vote_homepage", c -> {
            Map<String, Object> r = role(c);
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> packs = new ArrayList<>();
            for (Map<String, Object> p : c.store.list("vote_packs")) {
                Map<String, Object> out = new LinkedHashMap<>(p);
                out.put("is_use", num(p.get("type")) == 0 && votedToday(c, r.get("role_id"), u.get("user_id"), "share") ? 0 : 1);
                packs.add(out);
            }
            int shared = 0;
            for (Map<String, Object> v : votes(c, r.get("role_id"), u.get("user_id"))) if ("share".equals(v.get("kind"))) shared += num(v.get("num"));
            return map("gems", num(u.get("gems")), "group_id", r.get("group_id"), "is_allow", num(r.get("status")) == 1 ? 1 : 0,
                    "limit_total", limitTotal(c, r), "list", packs, "role_name", r.get("role_name"), "title_img", r.get("title_img"),
                    "user_token", u.get("user_id"), "vote_num", boughtToday(c, r.get("role_id"), u.get("user_id")), "web_role_num", shared,
                    "share_info", map("title", r.get("role_name"), "content", r.get("role_name"), "img", r.get("title_img"), "url", ""));
        });
        s.on("RoleVote/vote", c -> {
            Map<String, Object> u = c.needUser();
            Map<String, Object> r = votable(c);
            if (votedToday(c, r.get("role_id"), u.get("user_id"), "free")) throw new Call.Fail("error_2403", "今天的免费应援已用完");
            return addVote(c, r, u, 1, "free");
        });
        s.on("RoleVote/share_vote", c -> {
            Map<String, Object> u = c.needUser();
            Map<String, Object> r = votable(c);
            if (votedToday(c, r.get("role_id"), u.get("user_id"), "share")) throw new Call.Fail("error_2403", "今天的分享应援已用完");
            return addVote(c, r, u, 1, "share");
        });
        s.on("RoleVote/buy_vote", c -> {
            c.need("type_id");
            Map<String, Object> u = c.needUser();
            Map<String, Object> r = votable(c);
            List<Map<String, Object>> pack = Call.where(Call.where(c.store.list("vote_packs"), "id", c.p("type_id")), "type", 1);
            if (pack.isEmpty()) throw new Call.Fail("error_2404", "没有这个应援包");
            int n = num(pack.get(0).get("num")), price = num(pack.get(0).get("price"));
            if (boughtToday(c, r.get("role_id"), u.get("user_id")) + n > limitTotal(c, r)) throw new Call.Fail("error_2405", "超额不可购买");
            if (num(u.get("gems")) < price) throw new Call.Fail("error_2406", "余额不足");
            u.put("gems", num(u.get("gems")) - price);
            return addVote(c, r, u, n, "buy");
        });
    }

    private static Map<String, Object> role(Call c) {
        c.need("role_id");
        List<Map<String, Object>> found = Call.where(c.store.list("star_roles"), "role_id", c.p("role_id"));
        if (found.isEmpty()) throw new Call.Fail("error_2401", "没有这个角色");
        return found.get(0);
    }

    private static Map<String, Object> votable(Call c) {
        Map<String, Object> r = role(c);
        if (num(r.get("status")) != 1) throw new Call.Fail("error_2402", "该角色不能应援");
        return r;
    }

    private static Map<String, Object> addVote(Call c, Map<String, Object> r, Map<String, Object> u, int n, String kind) {
        c.store.list("role_votes").add(map("role_id", r.get("role_id"), "user_id", u.get("user_id"), "num", n, "kind", kind, "day", today()));
        return map("img", r.get("call_img") == null ? "" : r.get("call_img"));
    }

    private static List<Map<String, Object>> votes(Call c, Object roleId, Object userId) {
        List<Map<String, Object>> v = Call.where(c.store.list("role_votes"), "role_id", roleId);
        return userId == null ? v : Call.where(v, "user_id", userId);
    }

    private static int support(Call c, Object roleId, Object userId) {
        int sum = 0;
        for (Map<String, Object> v : votes(c, roleId, userId)) sum += num(v.get("num"));
        return sum;
    }

    /** The role's supporters, most votes first: user_id and support_num. */
    private static List<Map<String, Object>> supporters(Call c, Object roleId) {
        Map<Object, Integer> sums = new LinkedHashMap<>();
        for (Map<String, Object> v : votes(c, roleId, null)) sums.merge(v.get("user_id"), num(v.get("num")), Integer::sum);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<Object, Integer> e : sums.entrySet()) out.add(map("user_id", e.getKey(), "support_num", e.getValue()));
        out.sort((a, b) -> num(b.get("support_num")) - num(a.get("support_num")));
        return out;
    }

    private static boolean votedToday(Call c, Object roleId, Object userId, String kind) {
        return !Call.where(Call.where(votes(c, roleId, userId), "kind", kind), "day", today()).isEmpty();
    }

    private static int boughtToday(Call c, Object roleId, Object userId) {
        int sum = 0;
        for (Map<String, Object> v : Call.where(Call.where(votes(c, roleId, userId), "kind", "buy"), "day", today())) sum += num(v.get("num"));
        return sum;
    }

    private static int hasFreeCall(Call c, Map<String, Object> r, Map<String, Object> u) {
        return u != null && num(r.get("status")) == 1 && !votedToday(c, r.get("role_id"), u.get("user_id"), "free") ? 1 : 0;
    }

    private static int limitTotal(Call c, Map<String, Object> r) {
        List<Map<String, Object>> conf = Call.where(c.store.list("role_vote_config"), "group_id", r.get("group_id"));
        return conf.isEmpty() ? 0 : num(conf.get(0).get("limit_total"));
    }

    static final String[] JOIN_STATES = {"", "waiting", "accepted", "refused"};

    private static void registerClubJoin(StubServer s) {
        s.on("club/add_join", c -> {
            c.need("type", "club_id");
            Map<String, Object> u = c.needUser();
            Map<String, Object> club = ClubActions.club(c, c.p("club_id"));
            Object joiner = u.get("user_id");
            String refusal;
            if ("2".equals(c.p("type"))) {
                c.need("join_user_id");
                Map<String, Object> m = ClubActions.membership(c, u);
                Map<String, Object> who = c.store.users.get(c.p("join_user_id"));
                refusal = m == null || !club.get("club_id").equals(m.get("club_id")) ? "not a manager of this club"
                        : who == null ? "no such user" : ClubSocialActions.inviteRefusal(c, u, who);
                joiner = c.p("join_user_id");
            } else {
                refusal = ClubSocialActions.joinRefusal(c, u, club);
            }
            if (refusal != null) throw new Call.Fail("error_1101", refusal);
            String id = c.store.newId();
            c.store.list("club_joins").add(0, map("join_id", id, "type", num(c.p("type")), "club_id", club.get("club_id"),
                    "user_id", joiner, "from_user_id", u.get("user_id"), "content", c.p("content"), "tags", c.p("tags"),
                    "status", 1, "deal_user_id", "", "create_date", Call.now()));
            return map("id", num(id));
        });
        s.on("Club/get_user_join_list", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> j : Call.where(c.store.list("club_joins"), "user_id", u.get("user_id"))) {
                Map<String, Object> club = ClubActions.club(c, String.valueOf(j.get("club_id")));
                Map<String, Object> dealer = c.store.users.get(String.valueOf(j.get("deal_user_id")));
                out.add(map("join_id", j.get("join_id"), "type", j.get("type"), "content", j.get("content"),
                        "create_date", j.get("create_date"), "club", ClubActions.info(c, club),
                        "status", map("type", j.get("status"), "name", JOIN_STATES[num(j.get("status"))]),
                        "deal_user", dealer == null ? null : map("user_id", dealer.get("user_id"),
                                "nickname", dealer.get("nickname"), "avatar", dealer.get("avatar"))));
            }
            return map("list", c.page(out));
        });
        s.on("club/accept_join", c -> {
            Map<String, Object> j = pendingJoin(c);
            Map<String, Object> joiner = c.store.users.get(String.valueOf(j.get("user_id")));
            Map<String, Object> club = ClubActions.club(c, String.valueOf(j.get("club_id")));
            if (joiner == null || ClubActions.membership(c, joiner) != null) return map("result", false);
            if (ClubActions.members(c, club).size() >= num(club.get("allow_member_num"))) {
                throw new Call.Fail("error_1101", "the club is full");
            }
            c.store.list("club_members").add(map("club_id", club.get("club_id"), "user_id", joiner.get("user_id"),
                    "member_type_id", 3, "join_time", Call.now(), "sign_day", "", "sign_award", "0"));
            j.put("status", 2);
            j.put("deal_user_id", c.user().get("user_id"));
            return map("result", true);
        });
        s.on("club/reject_join", c -> {
            Map<String, Object> j = pendingJoin(c);
            j.put("status", 3);
            j.put("deal_user_id", c.user().get("user_id"));
            return map("result", true);
        });
    }

    /** The waiting join of id that the session user may decide: the invitee of an invitation, a manager for an application. */
    private static Map<String, Object> pendingJoin(Call c) {
        c.need("id");
        Map<String, Object> u = c.needUser();
        List<Map<String, Object>> l = Call.where(c.store.list("club_joins"), "join_id", c.p("id"));
        if (l.isEmpty()) throw new Call.Fail("error_1111", "no such join");
        Map<String, Object> j = l.get(0);
        if (num(j.get("status")) != 1) throw new Call.Fail("error_1112", "already handled");
        boolean mine;
        if (num(j.get("type")) == 2) {
            mine = String.valueOf(u.get("user_id")).equals(String.valueOf(j.get("user_id")));
        } else {
            Map<String, Object> m = ClubActions.membership(c, u);
            mine = m != null && String.valueOf(j.get("club_id")).equals(String.valueOf(m.get("club_id")))
                    && num(m.get("member_type_id")) != 3;
        }
        if (!mine) throw new Call.Fail("error_1101", "not yours to decide");
        return j;
    }
}
