// Stand-in for the app's back end (not available): the clubs and their social side (buying and changing the club style, upgrading the club's size, the shop's gift box, following another club, its honours, a recruitment note's detail, the right to join and to publish one, weibo topics, the square's reward messages, chat groups of clubs and invitations to them, reports, tribe homework, guidance and assessing a tutor, the club message list and its gift boxes, the welfare shop that gives them, a club's magazine and its instalments, the user's message switches and live pushes, the comments on comic scripts, plays serials, the dream island and shop products).
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Call.map;
import static stubserver.Call.today;
import static stubserver.Call.num;
import static stubserver.ClubActions.membership;

/**
 * Club styles are the catalogue "club_styles" (id, name, img_small, img_big, price, currency 1 gems /
 * 2 coins, club_level, member_num, border_color); a club's bought ones are in "club_style_buys"
 * (club_id, style_id) and the one in use is the club's "style_id". Shop gifts taken are in
 * "club_shop_gifts" (user_id, day, gain_active): one a day for a member. Error codes as ClubActions,
 * and error_340 not enough coins, error_1701 not enough gems, error_1108 style not bought,
 * error_1106 style already bought (or gift taken today), error_1109 club not followed, error_1110 no such
 * recruitment, error_1604 homework handed in already, error_1605 not a trainee of that tutor,
 * error_1606 guidance asked already, error_1607 no such comment (on a script; TribeActions: a graded one).
 * Comments on a comic script, a plays serial, the dream island and a product are "drama_comments" (drama_id),
 * "drama_group_comments" (group_id), "island_comments" (island_id) and "product_comments" (product_id), each with
 * comment_id, user_id, message, reply_to, obj_type, obj_id, like_num, create_time, newest first; who liked which in
 * "drama_comment_likes", "drama_group_comment_likes", "island_comment_likes", "product_comment_likes".
 */
@SuppressWarnings("unchecked")
public final class ClubSocialActions {
    /** The activity the shop's daily gift box holds. */
    static final int GIFT_ACTIVE = 15;

    private ClubSocialActions() {
    }

    public static void register(StubServer s) {
        // comments on a comic script, a plays serial (drama group), the dream island and a shop product
        comments(s, "drama", "drama_id");
        comments(s, "drama_group", "group_id");
        comments(s, "island", "island_id");
        comments(s, "product", "product_id");
        // any member buys a style for the club, paid from their own coins or gems
        // a member's published comics to pick for a club post (ClubAddBlogApi member comics): the member as the header, the comics under "list"
        s.on("Club/get_member_comic_info", c -> {
            c.needUser();
            c.need("user_id");
            Map<String, Object> u = c.store.users.get(c.p("user_id"));
            if (u == null) throw new Call.Fail("error_888", "no such user");
            List<Map<String, Object>> comics = new ArrayList<>();
            for (Map<String, Object> comic : Call.where(c.store.list("comics"), "author_id", u.get("user_id"))) {
                if ("0".equals(String.valueOf(comic.get("state")))) continue;
                comics.add(map("obj_id", String.valueOf(comic.get("id")), "obj_img", comic.get("title_image"), "obj_title", comic.get("title"),
                        "obj_owner", u.get("nickname"), "obj_created", String.valueOf(u.get("user_id"))));
            }
            return map("list", map("user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"),
                    "is_vip", 0, "identityLevel", 0, "list", c.page(comics)));
        });
        s.on("Club/club_style_buy", c -> {
            c.need("style_id");
            Map<String, Object> u = c.needUser();
            Map<String, Object> m = membership(c, u);
            if (m == null) throw new Call.Fail("error_1101", "not in a club");
            Map<String, Object> style = style(c, c.p("style_id"));
            if (bought(c, m.get("club_id"), style)) throw new Call.Fail("error_1106", "style already bought");
            String asset = num(style.get("currency")) == 1 ? "gems" : "coins";
            int left = num(u.get(asset)) - num(style.get("price"));
            if (left < 0) {
                throw "gems".equals(asset) ? new Call.Fail("error_1701", "not enough gems") : new Call.Fail("error_340", "not enough coins");
            }
            u.put(asset, left);
            c.store.list("club_style_buys").add(map("club_id", m.get("club_id"), "style_id", style.get("id"), "user_id", u.get("user_id")));
            return map("asset", map("coins", num(u.get("coins")), "active", num(u.get("active")), "gems", num(u.get("gems")),
                    "cloth_ticket", num(u.get("cloth_ticket"))));
        });
        // a manager of the club puts a bought style in use; answers the bought styles
        s.on("Club/club_style_change", c -> {
            c.need("style_id");
            Map<String, Object> u = c.needUser();
            Map<String, Object> m = membership(c, u);
            if (m == null || num(m.get("member_type_id")) == 3) throw new Call.Fail("error_1101", "not a manager of a club");
            Map<String, Object> style = style(c, c.p("style_id"));
            if (!bought(c, m.get("club_id"), style)) throw new Call.Fail("error_1108", "style not bought");
            ClubActions.club(c, String.valueOf(m.get("club_id"))).put("style_id", style.get("id"));
            return map("list", purchased(c, m));
        });
        s.on("Club/purchased_club_style_list", c -> {
            Map<String, Object> m = membership(c, c.needUser());
            if (m == null) throw new Call.Fail("error_1101", "not in a club");
            return map("list", purchased(c, m));
        });
        // following another club (kept in "club_follows": user_id, club_id); read back as the page's has_follow
        s.on("Club/follow_club", c -> {
            c.need("club_id");
            Map<String, Object> u = c.needUser();
            Map<String, Object> club = ClubActions.club(c, c.p("club_id"));
            if (!follows(c, u, club)) c.store.list("club_follows").add(map("user_id", u.get("user_id"), "club_id", club.get("club_id")));
            return map("result", true);
        });
        s.on("Club/unfollow_club", c -> {
            c.need("club_id");
            Map<String, Object> u = c.needUser();
            Map<String, Object> club = ClubActions.club(c, c.p("club_id"));
            if (!follows(c, u, club)) throw new Call.Fail("error_1109", "club not followed");
            c.store.list("club_follows").removeAll(Call.where(Call.where(c.store.list("club_follows"), "user_id", u.get("user_id")),
                    "club_id", club.get("club_id")));
            return map("result", true);
        });
        // a club's honours of "club_honors" (club_id, type, sp_type, title, content, created, group_id), newest first
        s.on("Club/honor_list", c -> {
            c.need("club_id");
            return c.page(Call.where(c.store.list("club_honors"), "club_id", ClubActions.club(c, c.p("club_id")).get("club_id")));
        });
        // one recruitment note of "club_recruits" as RecruitDetail, with what the session's user may do about it:
        // join status 6 join at once, 1 apply, 4 invite the asker to the user's club, 0 nothing
        s.on("club/get_recruit_info", c -> {
            c.need("recruit_id");
            List<Map<String, Object>> l = Call.where(c.store.list("club_recruits"), "recruit_id", c.p("recruit_id"));
            if (l.isEmpty()) throw new Call.Fail("error_1110", "no such recruitment");
            Map<String, Object> r = l.get(0);
            Map<String, Object> u = c.user();
            Map<String, Object> who = c.store.users.get(String.valueOf(r.get("user_id")));
            boolean byClub = "1".equals(String.valueOf(r.get("type")));
            int status = 0;
            Map<String, Object> club = null;
            if (byClub) {
                club = ClubActions.club(c, String.valueOf(r.get("club_id")));
                if (joinRefusal(c, u, club) == null) status = num(club.get("no_audit")) == 1 ? 6 : 1;
            } else if (who != null && inviteRefusal(c, u, who) == null) {
                status = 4;
            }
            Map<String, Object> info = null;
            if (club != null) {
                info = new java.util.LinkedHashMap<>(club);
                info.put("member_num", ClubActions.members(c, club).size());
            }
            return map("recruit_id", num(r.get("recruit_id")), "create_time", r.get("create_time"), "content", r.get("content"),
                    "type", map("recruit_type_id", byClub ? 1 : 2, "name", byClub ? "club recruitment" : "looking for a club"),
                    "status", map("join_permiss_status_id", status, "name", STATUS_NAMES.get(status)),
                    "user", who == null ? null : map("user_id", num(who.get("user_id")), "avatar", who.get("avatar"),
                            "identity_level", 0, "nickname", who.get("nickname"), "sex", num(who.get("sex"))),
                    "club", info);
        });
        // type 1: may the session's user join the club; type 2: may they invite join_user_id to their club
        s.on("club/check_right_to_join", c -> {
            c.need("type", "club_id");
            Map<String, Object> u = c.needUser();
            Map<String, Object> club = ClubActions.club(c, c.p("club_id"));
            String refusal;
            if ("2".equals(c.p("type"))) {
                c.need("join_user_id");
                Map<String, Object> m = membership(c, u);
                Map<String, Object> who = c.store.users.get(c.p("join_user_id"));
                refusal = m == null || !club.get("club_id").equals(m.get("club_id")) ? "not a manager of this club"
                        : who == null ? "no such user" : inviteRefusal(c, u, who);
            } else {
                refusal = joinRefusal(c, u, club);
            }
            if (refusal != null) throw new Call.Fail("error_1101", refusal);
            return map("result", true);
        });
        // may the session's user publish a recruitment note: type 1 a club's call (a manager of club_id), type 2 a request
        // to join a club (one in no club), as edit_recruit takes them
        s.on("Club/check_right_to_recruit", c -> {
            c.need("type");
            Map<String, Object> m = membership(c, c.needUser());
            if ("1".equals(c.p("type"))) {
                if (m == null || !c.p("club_id").equals(String.valueOf(m.get("club_id"))) || num(m.get("member_type_id")) == 3) {
                    throw new Call.Fail("error_1101", "not a manager of this club");
                }
            } else if (m != null) {
                throw new Call.Fail("error_1102", "already in a club");
            }
            return map("result", true);
        });
        // weibo topics of "weibo_topics" (topic_id, name, desc, status, read_count); a post names a topic as #name#
        s.on("Weibo/get_square_topic_list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : c.store.list("weibo_topics")) {
                out.add(map("topic_id", num(t.get("topic_id")), "name", t.get("name"), "status", num(t.get("status"))));
            }
            return map("list", out);
        });
        // the topics most read, first
        s.on("Weibo/get_hot_topic_list", c -> {
            List<Map<String, Object>> topics = new ArrayList<>(c.store.list("weibo_topics"));
            topics.sort((a, b) -> Integer.compare(num(b.get("read_count")), num(a.get("read_count"))));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : topics) {
                out.add(map("topic_id", num(t.get("topic_id")), "name", t.get("name"), "status", num(t.get("status")),
                        "weibo_count", topicWeibos(c, t).size()));
            }
            return map("list", out);
        });
        // the topics whose name holds the keyword; none at all is an error (the app then offers the keyword as a new topic)
        s.on("Weibo/get_keyword_topic_list", c -> {
            c.need("keyword");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : c.store.list("weibo_topics")) {
                if (String.valueOf(t.get("name")).contains(c.p("keyword"))) {
                    out.add(map("topic_id", num(t.get("topic_id")), "name", t.get("name"), "status", num(t.get("status")),
                            "weibo_count", topicWeibos(c, t).size()));
                }
            }
            if (out.isEmpty()) throw new Call.Fail("error_888", "no topic holds " + c.p("keyword"));
            return map("list", c.page(out));
        });
        // each reading of a topic counts
        s.on("Weibo/get_topic_info", c -> {
            c.need("topic_id");
            Map<String, Object> t = topic(c);
            t.put("read_count", num(t.get("read_count")) + 1);
            return map("topic_id", num(t.get("topic_id")), "name", t.get("name"), "desc", String.valueOf(t.getOrDefault("desc", "")),
                    "status", num(t.get("status")), "read_count", num(t.get("read_count")), "weibo_count", topicWeibos(c, t).size());
        });
        s.on("Weibo/get_topic_weibo_list", c -> {
            c.need("topic_id");
            return map("list", c.page(topicWeibos(c, topic(c))));
        });
        // the topic's posts by likes and comments, most first
        s.on("Weibo/get_hot_topic_weibo_list", c -> {
            c.need("topic_id");
            List<Map<String, Object>> l = topicWeibos(c, topic(c));
            l.sort((a, b) -> Integer.compare(num(b.get("like_num")) + num(b.get("comment_num")), num(a.get("like_num")) + num(a.get("comment_num"))));
            return map("list", c.page(l));
        });
        // the square's message management: the session user's reward questions (with the newest answer, new
        // while the asker has not read the question since), their answers, and whether any question has news
        s.on("RewardQuestion/get_my_reward_question_list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> q : Call.where(c.store.list("reward_questions"), "user_id", c.needUser().get("user_id"))) {
                List<Map<String, Object>> answers = Call.where(c.store.list("reward_answers"), "reward_question_id", q.get("reward_question_id"));
                Map<String, Object> last = answers.isEmpty() ? null : answers.get(0);
                out.add(map("reward_question_id", q.get("reward_question_id"), "question_desc", q.get("question_desc"),
                        "reward_type", num(q.get("reward_type")), "accept_value", num(q.get("accept_value")), "is_top", 0,
                        "has_new", answers.size() > num(q.get("seen_answers")) ? 1 : 0, "status", num(q.get("status")),
                        "show_time", q.get("show_time"), "type", num(q.get("type")),
                        "answer_info", last == null ? null : map("answer_id", last.get("answer_id"), "content", last.get("content"), "img_url", "")));
            }
            return map("list", c.page(out));
        });
        s.on("RewardQuestion/get_my_answer_list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : Call.where(c.store.list("reward_answers"), "user_id", c.needUser().get("user_id"))) {
                List<Map<String, Object>> q = Call.where(c.store.list("reward_questions"), "reward_question_id", a.get("reward_question_id"));
                out.add(map("answer_id", a.get("answer_id"), "content", a.get("content"), "img_obj_list", new ArrayList<>(),
                        "show_time", a.get("create_time"), "type", num(a.get("type")), "status", q.isEmpty() ? 0 : num(q.get(0).get("status")),
                        "is_accept", num(a.get("is_accept")), "unread", 0, "likes_new", 0, "accept_value", 0,
                        "reward_type", q.isEmpty() ? 0 : num(q.get(0).get("reward_type"))));
            }
            return map("answers", c.page(out));
        });
        s.on("RewardQuestion/get_reward_question_unread", c -> {
            int news = 0;
            for (Map<String, Object> q : Call.where(c.store.list("reward_questions"), "user_id", c.needUser().get("user_id"))) {
                if (Call.where(c.store.list("reward_answers"), "reward_question_id", q.get("reward_question_id")).size() > num(q.get("seen_answers"))) news++;
            }
            return map("question_has_new", news > 0 ? 1 : 0, "answer_has_new", 0, "comment_has_new", 0);
        });
        // chat groups: a club's group (type 1, id the club's) holds its members; per-user silence in "chat_group_settings"
        // (user_id, type, group_id, no_remind); a member who is not the leader may quit, which leaves the club
        s.on("Chat/get_group_list", c -> {
            Map<String, Object> u = c.needUser();
            Map<String, Object> m = membership(c, u);
            List<Map<String, Object>> out = new ArrayList<>();
            if (m != null) out.add(groupInfo(c, u, ClubActions.club(c, String.valueOf(m.get("club_id")))));
            return map("counts", out.size(), "list", c.page(out));
        });
        // the IM's groups of these ids ("type_objid", comma-separated), as GroupRef: a club's (type 1), a channel's editors
        // (type 2: its "channel_members") and its authors (type 3: the users of the works it took in, "channel_manuscripts")
        s.on("Chat/brand_new_get_group_chat_list_by_type", c -> {
            c.need("type_group_ids");
            return map("list", imGroups(c, c.needUser(), c.p("type_group_ids")));
        });
        s.on("Chat/brand_new_get_group_chat_list", c -> {
            c.need("im_ids");
            StringBuilder ids = new StringBuilder();
            for (String id : c.p("im_ids").split(",")) {
                for (Map<String, Object> g : Call.where(c.store.list("chat_im_groups"), "im_id", id.trim())) {
                    ids.append(g.get("type")).append('_').append(g.get("obj_id")).append(',');
                }
            }
            return map("list", imGroups(c, c.needUser(), ids.toString()));
        });
        // the ids of a group's members (group_id the club's or channel's, type as above)
        s.on("Chat/get_all_group_member", c -> {
            c.need("group_id", "type");
            c.needUser();
            return map("list", groupMemberIds(c, c.p("type"), c.p("group_id")));
        });
        s.on("Chat/get_group_info", c -> {
            Map<String, Object> u = c.needUser();
            Map<String, Object> club = group(c, u);
            Map<String, Object> m = membership(c, u);
            List<Map<String, Object>> members = groupMembers(c, club);
            Map<String, Object> info = groupInfo(c, u, club);
            Map<String, Object> permiss = map("allow_quit", num(m.get("member_type_id")) == 1 ? 0 : 1,
                    "allow_add", num(m.get("member_type_id")) == 3 ? 0 : 1);
            return map("group_info", info, "obj_info", info, "members", members, "member_list", members, "permiss", permiss);
        });
        s.on("Chat/get_group_member_list", c -> {
            List<Map<String, Object>> members = groupMembers(c, group(c, c.needUser()));
            return map("counts", members.size(), "list", c.page(members));
        });
        s.on("Chat/set_group_permiss", c -> {
            c.need("no_remind");
            Map<String, Object> u = c.needUser();
            Map<String, Object> club = group(c, u);
            setting(c, u, club).put("no_remind", num(c.p("no_remind")) == 1 ? 1 : 0);
            return map("result", true);
        });
        s.on("Chat/quit_group", c -> {
            Map<String, Object> u = c.needUser();
            group(c, u);
            Map<String, Object> m = membership(c, u);
            if (num(m.get("member_type_id")) == 1) throw new Call.Fail("error_1101", "the leader may not quit the group");
            c.store.list("club_members").remove(m);
            return map("result", true);
        });
        // inviting to a club's group: the inviter's friends in no club and not invited yet; each invitation is a
        // greeting of "greets" with group_id (and group_type 1), which the receiver answers by joining
        s.on("Chat/get_invite_author_list", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> out = invitable(c, u, inviterGroup(c, u));
            return map("counts", out.size(), "list", c.page(out));
        });
        s.on("Chat/add_group_greet", c -> {
            c.need("receiver_ids");
            Map<String, Object> u = c.needUser();
            Map<String, Object> club = inviterGroup(c, u);
            List<Map<String, Object>> allowed = invitable(c, u, club);
            for (String id : c.p("receiver_ids").split(",")) {
                if (Call.where(allowed, "user_id", id.trim()).isEmpty()) throw new Call.Fail("error_1201", "may not invite user " + id);
            }
            for (String id : c.p("receiver_ids").split(",")) {
                c.store.list("greets").add(0, map("greet_id", c.store.newId(), "from_id", u.get("user_id"), "to_id", id.trim(),
                        "group_type", 1, "group_id", club.get("club_id"), "message", c.p("message"), "status", 1,
                        "time", Call.nowToMinute()));
                PushActions.greet(c, c.store.list("greets").get(0));
            }
            return map("result", true);
        });
        s.on("Chat/get_group_greet_info", c -> {
            Map<String, Object> u = c.needUser();
            Map<String, Object> g = groupGreet(c, u);
            return map("greet_id", g.get("greet_id"), "obj_info", groupGreetInfo(c, g, u),
                    "is_receiver", u.get("user_id").equals(g.get("to_id")) ? 1 : 0, "message", g.get("message"), "status", num(g.get("status")));
        });
        s.on("Chat/join_group", c -> {
            Map<String, Object> u = c.needUser();
            Map<String, Object> g = groupGreet(c, u);
            if (!u.get("user_id").equals(g.get("to_id")) || num(g.get("status")) != 1) throw new Call.Fail("error_1201", "no invitation to answer");
            Map<String, Object> club = ClubActions.club(c, String.valueOf(g.get("group_id")));
            String refusal = joinRefusal(c, u, club);
            if (refusal != null) throw new Call.Fail("error_1102", refusal);
            c.store.list("club_members").add(map("club_id", club.get("club_id"), "user_id", u.get("user_id"), "member_type_id", 3,
                    "join_time", Call.now(), "sign_day", "", "sign_award", "0"));
            g.put("status", 2);
            return map("result", true);
        });
        // reporting: the reasons of "report_reasons" (report_id, message, type) for a kind of object; a report goes
        // to "reports" with a listed reason of that type, or with a message of its own
        s.on("Report/get_report_mesaage", c -> {
            c.need("type");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : Call.where(c.store.list("report_reasons"), "type", c.p("type"))) {
                out.add(map("report_id", String.valueOf(r.get("report_id")), "message", r.get("message")));
            }
            return map("list", out);
        });
        // the words that offer a plagiarism report while commenting: "report_keywords" (type, sp_type, keywords, report_id)
        s.on("Report/get_report_keyword", c -> map("list", new ArrayList<>(c.store.list("report_keywords"))));
        s.on("Report/report_object", c -> {
            c.need("obj_id", "type");
            Map<String, Object> u = c.needUser();
            if (c.p("report_id").isEmpty()) {
                c.need("message");
            } else if (Call.where(Call.where(c.store.list("report_reasons"), "type", c.p("type")), "report_id", c.p("report_id")).isEmpty()) {
                throw new Call.Fail("error_888", "no such reason: " + c.p("report_id"));
            }
            c.store.list("reports").add(0, map("user_id", u.get("user_id"), "obj_id", c.p("obj_id"), "type", c.p("type"),
                    "sp_type", c.p("sp_type"), "report_id", c.p("report_id"), "message", c.p("message"), "images", c.p("images"),
                    "time", Call.now()));
            return map("result", true);
        });
        // tribe homework: a trainee hands one of their published comics to a tutor who took them, once per comic;
        // kept in "homework" (trainee_id, tutor_id, comic_id, title, title_image, status 1 not yet assessed, likes)
        s.on("Tribe/get_my_comic_list", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> groups = new ArrayList<>(), singles = new ArrayList<>();
            for (Map<String, Object> g : c.store.list("comic_groups")) {
                if (u.get("user_id").equals(String.valueOf(g.getOrDefault("user_id", g.get("author_id"))))) {
                    groups.add(map("group_id", String.valueOf(g.get("group_id")), "name", g.get("name"), "title_image", g.get("title_image")));
                }
            }
            for (Map<String, Object> m : Call.where(c.store.list("comics"), "author_id", u.get("user_id"))) {
                String group = String.valueOf(m.get("group_id"));
                if (num(m.get("state")) == 1 && (group.isEmpty() || "0".equals(group) || "null".equals(group))) singles.add(homework(m));
            }
            return map("group_list", groups, "comic_list", singles);
        });
        // the session user's published comics of one of their serials, to hand in as homework or to ask guidance for
        s.on("Tribe/get_my_group_comic_list", c -> {
            c.need("group_id");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : Call.where(Call.where(c.store.list("comics"), "author_id", u.get("user_id")), "group_id", c.p("group_id"))) {
                if (num(m.get("state")) == 1) out.add(homework(m));
            }
            return map("comic_list", out);
        });
        s.on("Tribe/check_homework_add", c -> {
            c.need("tutor_id");
            trainedBy(c, c.needUser(), c.p("tutor_id"));
            return map("result", true);
        });
        s.on("Tribe/add_homework", c -> {
            c.need("tutor_id", "comic_id");
            Map<String, Object> u = c.needUser();
            trainedBy(c, u, c.p("tutor_id"));
            List<Map<String, Object>> l = Call.where(Call.where(c.store.list("comics"), "author_id", u.get("user_id")), "id", c.p("comic_id"));
            if (l.isEmpty() || num(l.get(0).get("state")) != 1) throw new Call.Fail("error_888", "no such published comic of yours");
            for (Map<String, Object> h : Call.where(Call.where(c.store.list("homework"), "trainee_id", u.get("user_id")), "tutor_id", c.p("tutor_id"))) {
                if (c.p("comic_id").equals(String.valueOf(h.get("comic_id")))) throw new Call.Fail("error_1604", "this comic was handed in already");
            }
            Map<String, Object> h = homework(l.get(0));
            h.put("trainee_id", u.get("user_id"));
            h.put("tutor_id", c.p("tutor_id"));
            h.put("status", 1);
            c.store.list("homework").add(0, h);
            return map("result", true);
        });
        s.on("Tribe/get_trainee_homework_list", c -> {
            c.need("tutor_id");
            Map<String, Object> u = c.needUser();
            return map("homework_list", c.page(Call.where(Call.where(c.store.list("homework"), "trainee_id", u.get("user_id")),
                    "tutor_id", c.p("tutor_id"))));
        });
        // a trainee assesses a tutor who took them; kept in "expert_comments" (comment_id, expert_id, user_id, message, time)
        s.on("Tribe/add_expert_comment", c -> {
            c.need("expert_id", "message");
            Map<String, Object> u = c.needUser();
            trainedBy(c, u, c.p("expert_id"));
            String id = c.store.newId();
            c.store.list("expert_comments").add(0, map("comment_id", id, "expert_id", c.p("expert_id"), "user_id", u.get("user_id"),
                    "message", c.p("message"), "time", Call.now()));
            return map("comment_id", id);
        });
        // asking the tribe's tutors to guide one of one's published comics: "guidances" (comic_id, author_id, title,
        // title_image, day), newest first, which the tribe's guidance list shows
        s.on("Tribe/add_guidance", c -> {
            c.need("comic_id");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> l = Call.where(Call.where(c.store.list("comics"), "author_id", u.get("user_id")), "id", c.p("comic_id"));
            if (l.isEmpty() || num(l.get(0).get("state")) != 1) throw new Call.Fail("error_888", "no such published comic of yours");
            if (!Call.where(c.store.list("guidances"), "comic_id", c.p("comic_id")).isEmpty()) {
                throw new Call.Fail("error_1606", "guidance for this comic was asked already");
            }
            c.store.list("guidances").add(0, map("comic_id", c.p("comic_id"), "author_id", u.get("user_id"), "title", l.get(0).get("title"),
                    "title_image", l.get(0).get("title_image"), "day", Call.today()));
            return map("result", true);
        });
        s.on("Tribe/get_all_guidance_list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : c.page(c.store.list("guidances"))) {
                Map<String, Object> o = new java.util.LinkedHashMap<>(g);
                List<Map<String, Object>> comic = Call.where(c.store.list("comics"), "id", g.get("comic_id"));
                Map<String, Object> author = c.store.users.get(String.valueOf(g.get("author_id")));
                o.put("likes", comic.isEmpty() ? 0 : num(comic.get(0).get("likes")));
                o.put("has_like", 0);
                o.put("fame_value", author == null ? 0 : num(author.get("fame_value")));
                out.add(o);
            }
            return map("list", out);
        });
        // the shop's gift box: once a day a member takes its activity
        s.on("ClubShop/gain_club_shop_gift", c -> {
            Map<String, Object> u = c.needUser();
            if (membership(c, u) == null) throw new Call.Fail("error_1101", "not in a club");
            if (!giftOpen(c, u)) throw new Call.Fail("error_1106", "gift already taken today");
            u.put("active", num(u.get("active")) + GIFT_ACTIVE);
            c.store.list("club_shop_gifts").add(map("user_id", u.get("user_id"), "day", today(), "gain_active", GIFT_ACTIVE));
            return map("gain_active", GIFT_ACTIVE, "asset", map("coins", num(u.get("coins")), "active", num(u.get("active")),
                    "gems", num(u.get("gems")), "cloth_ticket", num(u.get("cloth_ticket"))));
        });
        // the club's messages of "club_notices" (club_id, type, target_type, target_id, user_id, user_type, content,
        // mtime, dispose), newest first; a gift box's (target_type 5, target_id its transaction_index) status is the
        // reader's: 1 to open, 2 opened, 0 expired
        s.on("club/club_notice_list", c -> {
            Map<String, Object> u = c.needUser();
            Map<String, Object> m = membership(c, u);
            if (m == null) throw new Call.Fail("error_1101", "not in a club");
            List<Map<String, Object>> all = new ArrayList<>(Call.where(c.store.list("club_notices"), "club_id", m.get("club_id")));
            java.util.Collections.reverse(all);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> n : c.page(all)) {
                Map<String, Object> o = new java.util.LinkedHashMap<>(n);
                Map<String, Object> who = c.store.users.get(String.valueOf(n.get("user_id")));
                o.put("nickname", who == null ? "" : who.get("nickname"));
                o.put("avatar", who == null ? "" : who.get("avatar"));
                if (num(n.get("target_type")) == 5) {
                    Map<String, Object> r = reward(c, String.valueOf(n.get("target_id")));
                    o.put("target_status", drawOf(c, r, u) != null ? 2 : expired(r) ? 0 : 1);
                }
                out.add(o);
            }
            return map("note_list", out);
        });
        // the link tab's header: the session user's unread trend messages (UserCentreActions' "notifications" of type 10, status 1),
        // their club with its unread messages (clubUnread; club id 0 outside any club) and the lottery's dot, there until the
        // user's visit of the day ("game_house_visits": user_id, day, as Task/game_house keeps it)
        s.on("Chat/get_contact_home_page", c -> {
            Map<String, Object> u = c.needUser();
            Map<String, Object> m = membership(c, u);
            Map<String, Object> club = map("club_id", "0");
            if (m != null) {
                Map<String, Object> cl = ClubActions.club(c, String.valueOf(m.get("club_id")));
                club = map("club_id", String.valueOf(cl.get("club_id")), "name", cl.get("name"), "logo_url", cl.get("logo_url"),
                        "logo_frame", num(cl.get("logo_frame")), "unread_num", String.valueOf(clubUnread(c, u, m)));
            }
            int notices = Call.where(Call.where(Call.where(c.store.list("notifications"), "user_id", u.get("user_id")), "type", 10), "status", 1).size();
            return map("noti_unread_num", String.valueOf(notices), "club_info", club, "game_house_red_point", visitedGameHouse(c, u) ? 0 : 1);
        });
        s.on("Task/game_house", c -> {
            Map<String, Object> u = c.needUser();
            if (!visitedGameHouse(c, u)) {
                c.store.list("game_house_visits").add(map("user_id", u.get("user_id"), "day", today()));
            }
            return map("result", true);
        });
        // the honours of the reader's club, as Club/honor_list keeps them
        s.on("Club/club_message_honor_list", c -> {
            Map<String, Object> m = membership(c, c.needUser());
            if (m == null) throw new Call.Fail("error_1101", "not in a club");
            return map("honor_list", c.page(Call.where(c.store.list("club_honors"), "club_id", m.get("club_id"))));
        });
        // a member opens a new honour of their club: the honours of its type, sp_type and work (group, magazine or plan) are new no more
        s.on("Club/cancel_message_honor_new_tag", c -> {
            c.need("type");
            Map<String, Object> m = membership(c, c.needUser());
            if (m == null) throw new Call.Fail("error_1101", "not in a club");
            List<Map<String, Object>> honors = Call.where(Call.where(Call.where(c.store.list("club_honors"), "club_id", m.get("club_id")),
                    "type", c.p("type")), "sp_type", c.p("sp_type"));
            for (String k : new String[]{"group_id", "magazine_id", "work_id"}) {
                if (!c.p(k).isEmpty()) honors = Call.where(honors, k, c.p(k));
            }
            for (Map<String, Object> h : honors) h.put("has_new", 0);
            return map("result", !honors.isEmpty());
        });
        // a club's magazine of "magazines" (magazine_id, club_id, title, title_image, desc) and its instalments of
        // "magazine_instalments" (instalments_id, magazine_id, num, title, title_image, views, like, group_ids: serials of
        // "comic_groups", tag_ids: of "tags"); subscribers in "magazine_subscribes" (user_id, magazine_id). The page shows the newest instalment
        // with its serials; the list the earlier ones, newest first
        s.on("Magazine/magazine_display", c -> {
            c.need("magazine_id");
            Map<String, Object> mag = magazine(c);
            Map<String, Object> club = ClubActions.club(c, String.valueOf(mag.get("club_id")));
            List<Map<String, Object>> issues = instalments(c, mag);
            Map<String, Object> newest = map();
            if (!issues.isEmpty()) {
                Map<String, Object> last = issues.get(0);
                newest = map("instalments_id", num(last.get("instalments_id")), "title", last.get("title"), "group_list", serials(c, last));
            }
            Map<String, Object> u = c.user();
            List<Map<String, Object>> subs = Call.where(c.store.list("magazine_subscribes"), "magazine_id", mag.get("magazine_id"));
            return map("magazine_id", mag.get("magazine_id"), "title", mag.get("title"), "title_image", mag.get("title_image"),
                    "desc", mag.get("desc"), "club_id", club.get("club_id"), "club_title", club.get("name"), "club_image", club.get("logo_url"),
                    "subscribe_num", subs.size(), "has_subscribe", u != null && !Call.where(subs, "user_id", u.get("user_id")).isEmpty() ? 1 : 0,
                    "instalments_num", issues.size(), "new_instalments_info", newest);
        });
        s.on("Magazine/old_instalments_list", c -> {
            c.need("magazine_id");
            List<Map<String, Object>> issues = instalments(c, magazine(c));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> i : issues.subList(Math.min(1, issues.size()), issues.size())) {
                out.add(map("instalments_id", num(i.get("instalments_id")), "num", num(i.get("num")), "title", i.get("title"),
                        "title_image", i.get("title_image"), "views", String.valueOf(num(i.get("views"))), "like", String.valueOf(num(i.get("like"))),
                        "is_update", 0));
            }
            return map("instalments_list", c.page(out));
        });
        // the user's message switches (GetUserSwitchModel), each 1 on / 0 off; a switch never set is on
        s.on("User/get_user_switch", c -> switches(c.needUser()));
        // all six are sent each time
        s.on("User/set_user_switch", c -> {
            c.need(SWITCHES);
            Map<String, Object> u = c.needUser();
            for (String k : SWITCHES) u.put(k, num(c.p(k)) == 0 ? 0 : 1);
            return switches(u);
        });
        // a club's upgrade page (ClubHomePageData): the club, the sizes ("club_scales": id, club_level, member_num, price,
        // currency 1 gems / 2 coins, border_color) above its level, lowest first, and the benefits ("club_benefits": title, title_image)
        s.on("Club/get_scale_manage_info", c -> {
            c.need("club_id");
            c.needUser();
            Map<String, Object> club = ClubActions.club(c, c.p("club_id"));
            List<Map<String, Object>> scales = new ArrayList<>();
            for (Map<String, Object> sc : c.store.list("club_scales")) {
                if (num(sc.get("club_level")) > num(club.get("level"))) scales.add(sc);
            }
            scales.sort((a, b) -> num(a.get("club_level")) - num(b.get("club_level")));
            return map("club_id", club.get("club_id"), "name", club.get("name"), "level", num(club.get("level")), "logo_url", club.get("logo_url"),
                    "banner_url", club.get("banner_url"), "scale_list", scales, "benefit_list", c.store.list("club_benefits"));
        });
        // a manager of the club raises it to a size above its level, paid from their own coins or gems
        s.on("Club/club_scale_upgrade", c -> {
            c.need("scale_id");
            Map<String, Object> u = c.needUser();
            Map<String, Object> m = membership(c, u);
            if (m == null || num(m.get("member_type_id")) == 3) throw new Call.Fail("error_1101", "not a manager of a club");
            List<Map<String, Object>> l = Call.where(c.store.list("club_scales"), "id", c.p("scale_id"));
            if (l.isEmpty()) throw new Call.Fail("error_888", "no such size");
            Map<String, Object> club = ClubActions.club(c, String.valueOf(m.get("club_id"))), scale = l.get(0);
            if (num(scale.get("club_level")) <= num(club.get("level"))) throw new Call.Fail("error_1106", "the club is that size already");
            String asset = num(scale.get("currency")) == 1 ? "gems" : "coins";
            int left = num(u.get(asset)) - num(scale.get("price"));
            if (left < 0) {
                throw "gems".equals(asset) ? new Call.Fail("error_1701", "not enough gems") : new Call.Fail("error_340", "not enough coins");
            }
            u.put(asset, left);
            club.put("level", num(scale.get("club_level")));
            club.put("allow_member_num", num(scale.get("member_num")));
            return map();
        });
        // the live hosts the user follows (a followed user with a studio), with the user's push switch for all of them
        // ("live_push_all" on the user, 1 unless turned off) and for each ("live_push_off": user_id, anchor_id, kept while off)
        s.on("LiveBroadcast/get_follow_anchor_list", c -> {
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> off = Call.where(c.store.list("live_push_off"), "user_id", me.get("user_id"));
            List<Map<String, Object>> anchors = new ArrayList<>();
            for (Map<String, Object> f : Call.where(Call.where(c.store.list("follow_objs"), "follower_id", me.get("user_id")), "obj_type", 1)) {
                Map<String, Object> u = c.store.users.get(String.valueOf(f.get("obj_id")));
                if (u == null || Call.where(c.store.list("studios"), "user_id", u.get("user_id")).isEmpty()) continue;
                anchors.add(map("switch_status", Call.where(off, "anchor_id", u.get("user_id")).isEmpty() ? 1 : 0,
                        "user", map("user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"), "intro", u.get("intro"))));
            }
            return map("total_switch", me.get("live_push_all") == null ? 1 : num(me.get("live_push_all")), "users", c.page(anchors));
        });
        // turns the push of one followed host (or of all, anchor_id "0") the other way; answers "1"
        s.on("LiveBroadcast/anchor_push_switch", c -> {
            c.need("anchor_id");
            Map<String, Object> me = c.needUser();
            if ("0".equals(c.p("anchor_id"))) {
                me.put("live_push_all", me.get("live_push_all") == null || num(me.get("live_push_all")) == 1 ? 0 : 1);
                return "1";
            }
            if (c.store.users.get(c.p("anchor_id")) == null) throw new Call.Fail("error_888", "no such user");
            List<Map<String, Object>> off = Call.where(Call.where(c.store.list("live_push_off"), "user_id", me.get("user_id")), "anchor_id", c.p("anchor_id"));
            if (off.isEmpty()) c.store.list("live_push_off").add(map("user_id", me.get("user_id"), "anchor_id", c.p("anchor_id")));
            else c.store.list("live_push_off").removeAll(off);
            return "1";
        });
        // one instalment as its editor shows it: its title, cover, tags ("tag_ids" of "tags") and serials
        s.on("Magazine/instalments_info", c -> {
            c.need("instalments_id");
            return instalmentInfo(c, instalment(c, c.p("instalments_id")));
        });
        // one instalment as its readers see it; each reading counts
        s.on("Magazine/instalments_display", c -> {
            c.need("instalments_id");
            Map<String, Object> i = instalment(c, c.p("instalments_id"));
            i.put("views", num(i.get("views")) + 1);
            return instalmentInfo(c, i);
        });
        // the leader of the magazine's club deletes an instalment
        s.on("Magazine/instalments_del", c -> {
            c.need("instalments_id");
            Map<String, Object> i = instalment(c, c.p("instalments_id"));
            leadsMagazine(c, Call.where(c.store.list("magazines"), "magazine_id", i.get("magazine_id")).get(0));
            c.store.list("magazine_instalments").remove(i);
            return null;
        });
        // the leader of the club writes its magazine (ComicClubMagazine): magazine_id 0 makes the club's one magazine, another edits it
        s.on("Magazine/magazine_edit", c -> {
            c.need("club_id", "magazine_id", "title");
            Map<String, Object> club = ClubActions.club(c, c.p("club_id"));
            Map<String, Object> mag;
            if ("0".equals(c.p("magazine_id"))) {
                if (!Call.where(c.store.list("magazines"), "club_id", club.get("club_id")).isEmpty()) throw new Call.Fail("error_1101", "the club has a magazine");
                mag = map("magazine_id", c.store.newId(), "club_id", club.get("club_id"));
                leadsMagazine(c, mag);
                c.store.list("magazines").add(mag);
            } else {
                mag = magazine(c);
                if (!String.valueOf(club.get("club_id")).equals(String.valueOf(mag.get("club_id")))) throw new Call.Fail("error_888", "not this club's magazine");
                leadsMagazine(c, mag);
            }
            mag.put("title", c.p("title"));
            mag.put("title_image", c.p("title_image"));
            mag.put("desc", c.p("desc"));
            return map("magazine_id", mag.get("magazine_id"), "title", mag.get("title"), "title_image", mag.get("title_image"), "desc", mag.get("desc"),
                    "club_id", club.get("club_id"), "club_name", club.get("name"), "club_logo_url", club.get("logo_url"), "views", 0, "like", 0);
        });
        // the leader asks for the magazine to be featured: it waits (apply_status 1) for the operator, one application at a time
        s.on("Magazine/featured_apply", c -> {
            c.need("magazine_id");
            Map<String, Object> mag = magazine(c);
            leadsMagazine(c, mag);
            if (num(mag.get("apply_status")) == 1) throw new Call.Fail("error_1101", "the magazine waits for an answer already");
            mag.put("apply_status", 1);
            return map("apply_status", 1);
        });
        // the magazine's subscribers, newest first, cursor last_user_id (MagazineFollowListData)
        s.on("Magazine/subscribe_user_list", c -> {
            c.need("magazine_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> sub : Call.where(c.store.list("magazine_subscribes"), "magazine_id", magazine(c).get("magazine_id"))) {
                Map<String, Object> u = c.store.users.get(String.valueOf(sub.get("user_id")));
                if (u == null) continue;
                List<Map<String, Object>> comics = Call.where(c.store.list("comics"), "author_id", u.get("user_id"));
                comics.removeIf(m -> "0".equals(String.valueOf(m.get("state"))));
                out.add(0, map("user_id", u.get("user_id"), "is_vip", 0, "avatar", u.getOrDefault("avatar", ""), "nickname", u.get("nickname"),
                        "user_level", SocialActions.level(u), "comic_num", comics.size()));
            }
            return c.page(out);
        });
        // the leader of the magazine's club adds an instalment (instalments_id 0, with its serials) or edits one's title, cover and tags
        s.on("Magazine/instalments_edit", c -> {
            c.need("magazine_id", "instalments_id", "title");
            Map<String, Object> mag = magazine(c);
            leadsMagazine(c, mag);
            Map<String, Object> i;
            if ("0".equals(c.p("instalments_id"))) {
                List<Object> groups = new ArrayList<>();
                for (String g : c.p("group_list").split(",")) {
                    if (!g.trim().isEmpty()) groups.add(g.trim());
                }
                List<Map<String, Object>> issues = instalments(c, mag);
                i = map("instalments_id", c.store.newId(), "magazine_id", mag.get("magazine_id"),
                        "num", issues.isEmpty() ? 1 : num(issues.get(0).get("num")) + 1, "views", 0, "like", 0, "group_ids", groups);
                c.store.list("magazine_instalments").add(i);
            } else {
                i = instalment(c, c.p("instalments_id"));
            }
            List<Object> tagIds = new ArrayList<>();
            for (String t : c.p("tag").split(",")) {
                if (!t.trim().isEmpty()) tagIds.add(t.trim());
            }
            i.put("title", c.p("title"));
            i.put("title_image", c.p("title_image"));
            i.put("tag_ids", tagIds);
            return map("instalments_id", num(i.get("instalments_id")));
        });
        // the leader of the magazine's club takes a serial out of an instalment
        s.on("Magazine/group_del", c -> {
            c.need("instalments_id", "group_id");
            Map<String, Object> i = instalment(c, c.p("instalments_id"));
            leadsMagazine(c, Call.where(c.store.list("magazines"), "magazine_id", i.get("magazine_id")).get(0));
            List<Object> groups = new ArrayList<>((List<Object>) i.get("group_ids"));
            if (!groups.removeIf(g -> c.p("group_id").equals(String.valueOf(g)))) throw new Call.Fail("error_888", "no such serial in the instalment");
            i.put("group_ids", groups);
            return null;
        });
        // the leader of the magazine's club puts the instalment's serials in a new order (all of them, comma separated)
        s.on("Magazine/group_sort", c -> {
            c.need("instalments_id", "group_list");
            Map<String, Object> i = instalment(c, c.p("instalments_id"));
            leadsMagazine(c, Call.where(c.store.list("magazines"), "magazine_id", i.get("magazine_id")).get(0));
            List<String> order = new ArrayList<>(java.util.Arrays.asList(c.p("group_list").split(",")));
            List<String> had = new ArrayList<>();
            for (Object g : (List<Object>) i.get("group_ids")) had.add(String.valueOf(g));
            if (!new java.util.HashSet<>(order).equals(new java.util.HashSet<>(had)) || order.size() != had.size()) {
                throw new Call.Fail("error_888", "not the instalment's serials");
            }
            i.put("group_ids", new ArrayList<Object>(order));
            return null;
        });
        // subscribing, or unsubscribing when subscribed: answers the new state (1 subscribed, 0 not)
        s.on("Magazine/subscribe", c -> {
            c.need("magazine_id");
            Map<String, Object> u = c.needUser();
            Map<String, Object> mag = magazine(c);
            List<Map<String, Object>> subs = c.store.list("magazine_subscribes");
            List<Map<String, Object>> mine = Call.where(Call.where(subs, "magazine_id", mag.get("magazine_id")), "user_id", u.get("user_id"));
            if (!mine.isEmpty()) {
                subs.removeAll(mine);
                return map("status", 0);
            }
            subs.add(map("user_id", u.get("user_id"), "magazine_id", mag.get("magazine_id")));
            return map("status", 1);
        });
        // the magazine as its editor's page shows it (apply_status / apply_scale: the magazine's own, 0 and "" until set)
        s.on("Magazine/magazine_info", c -> {
            c.need("magazine_id");
            Map<String, Object> mag = magazine(c);
            return map("magazine_id", mag.get("magazine_id"), "title", mag.get("title"), "title_image", mag.get("title_image"),
                    "desc", mag.get("desc"), "apply_status", num(mag.get("apply_status")), "apply_scale", mag.getOrDefault("apply_scale", ""),
                    "subscribe_num", Call.where(c.store.list("magazine_subscribes"), "magazine_id", mag.get("magazine_id")).size(),
                    "instalments_num", instalments(c, mag).size());
        });
        // all the magazine's instalments, newest first, for its editor's page
        s.on("Magazine/instalments_list", c -> {
            c.need("magazine_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> i : instalments(c, magazine(c))) {
                out.add(map("instalments_id", num(i.get("instalments_id")), "num", num(i.get("num")), "title", i.get("title"),
                        "title_image", i.get("title_image"), "views", String.valueOf(num(i.get("views"))), "like", String.valueOf(num(i.get("like"))),
                        "is_update", 0));
            }
            return map("instalments_list", c.page(out));
        });
        // the club's members with their serials' count, to pick an instalment's serials from
        s.on("Club/magazine_user_list", c -> {
            c.need("club_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : Call.where(c.store.list("club_members"), "club_id", c.p("club_id"))) {
                Map<String, Object> u = c.store.users.get(String.valueOf(m.get("user_id")));
                if (u == null) continue;
                out.add(map("user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.getOrDefault("avatar", ""),
                        "group_count", String.valueOf(Call.where(c.store.list("comic_groups"), "user_id", u.get("user_id")).size())));
            }
            return map("user_list", out);
        });
        // one member's serials, each marked has_magazine "1" when it is in the instalment (instalments_id 0: none yet)
        s.on("Magazine/magazine_user_info", c -> {
            c.need("user_id");
            Map<String, Object> u = c.store.users.get(c.p("user_id"));
            if (u == null) throw new Call.Fail("error_888", "no such user");
            List<Object> in = "0".equals(c.p("instalments_id")) || c.p("instalments_id").isEmpty() ? new ArrayList<>()
                    : (List<Object>) instalment(c, c.p("instalments_id")).get("group_ids");
            List<Map<String, Object>> groups = new ArrayList<>();
            for (Map<String, Object> g : Call.where(c.store.list("comic_groups"), "user_id", u.get("user_id"))) {
                boolean added = in.stream().anyMatch(id -> String.valueOf(id).equals(String.valueOf(g.get("group_id"))));
                groups.add(map("group_id", g.get("group_id"), "title", g.get("name"), "title_image", g.get("title_image"),
                        "comic_count", WorksActions.comics(c, String.valueOf(g.get("group_id")), true).size(), "has_magazine", added ? "1" : "0"));
            }
            return map("user_info", map("nickname", u.get("nickname"), "avatar", u.getOrDefault("avatar", ""), "sex", u.get("sex"),
                    "group_count", groups.size()), "group_list", c.page(groups));
        });
        // the club's welfare shop: the goods of "club_welfare" (goods_id, goods_name, goods_desc, goods_image, active_consume,
        // gold_consume, diamond_consume, and the gift box each gives: reward_type 1 coins / 2 gems, reward_total,
        // reward_parts, hours it lasts), each bought once a day per club by its president or an administrator (the gift
        // box's message names one of them), paid from the buyer's own wealth; a purchase is kept in "club_transactions"
        // (transaction_index, club_id, user_id, goods_id, consumes, content, time, day) and gives the club a gift box of
        // "club_rewards" under its transaction_index, announced in "club_notices"
        s.on("ClubShop/getClubWealthInfo", c -> map("asset", ClubActions.asset(c.needUser())));
        s.on("ClubShop/getClubShopInfo", c -> {
            c.need("club_id");
            Map<String, Object> club = ClubActions.club(c, c.p("club_id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : c.store.list("club_welfare")) {
                boolean bought = boughtToday(c, club, g);
                out.add(map("goods_id", g.get("goods_id"), "goods_name", g.get("goods_name"), "goods_desc", g.get("goods_desc"),
                        "goods_image", g.get("goods_image"), "active_consume", num(g.get("active_consume")),
                        "gold_consume", num(g.get("gold_consume")), "diamond_consume", num(g.get("diamond_consume")),
                        "able", bought ? 0 : 1, "refresh_time", bought ? "00:00" : ""));
            }
            return map("welfare_info", out);
        });
        s.on("ClubShop/buyClubGoods", c -> {
            c.need("goods_id", "club_id");
            Map<String, Object> u = c.needUser();
            Map<String, Object> m = membership(c, u);
            if (m == null || !c.p("club_id").equals(String.valueOf(m.get("club_id"))) || num(m.get("member_type_id")) == 3) {
                throw new Call.Fail("error_1101", "not a manager of the club");
            }
            Map<String, Object> club = ClubActions.club(c, c.p("club_id"));
            List<Map<String, Object>> l = Call.where(c.store.list("club_welfare"), "goods_id", c.p("goods_id"));
            if (l.isEmpty()) throw new Call.Fail("error_1105", "no such goods");
            Map<String, Object> g = l.get(0);
            if (boughtToday(c, club, g)) throw new Call.Fail("error_1106", "bought today already");
            int gems = num(u.get("gems")) - num(g.get("diamond_consume"));
            int coins = num(u.get("coins")) - num(g.get("gold_consume"));
            int active = num(u.get("active")) - num(g.get("active_consume"));
            if (gems < 0) throw new Call.Fail("error_1701", "not enough gems");
            if (coins < 0) throw new Call.Fail("error_340", "not enough coins");
            if (active < 0) throw new Call.Fail("error_1103", "not enough activity");
            u.put("gems", gems);
            u.put("coins", coins);
            u.put("active", active);
            String index = c.store.newId();
            c.store.list("club_transactions").add(0, map("transaction_index", index, "club_id", club.get("club_id"), "user_id", u.get("user_id"),
                    "goods_id", g.get("goods_id"), "active_consume", num(g.get("active_consume")), "gold_consume", num(g.get("gold_consume")),
                    "diamond_consume", num(g.get("diamond_consume")), "content", g.get("goods_name"), "time", Call.now(), "day", today()));
            c.store.list("club_rewards").add(map("club_id", club.get("club_id"), "transaction_index", index, "reward_type", num(g.get("reward_type")),
                    "total", num(g.get("reward_total")), "parts", num(g.get("reward_parts")),
                    "end_time", System.currentTimeMillis() / 1000 + 3600L * num(g.get("hours"))));
            c.store.list("club_notices").add(map("club_id", club.get("club_id"), "type", 2, "target_type", 5, "target_id", index,
                    "user_id", u.get("user_id"), "user_type", num(m.get("member_type_id")), "content", g.get("goods_name"),
                    "mtime", Call.now(), "dispose", ""));
            PushActions.clubNotice(c, club.get("club_id"), g.get("goods_name"));
            return map("asset", ClubActions.asset(u));
        });
        // the club's purchases, newest first, as ShopBuyRecord
        s.on("ClubShop/getClubTransaction", c -> {
            c.need("club_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : Call.where(c.store.list("club_transactions"), "club_id", c.p("club_id"))) {
                Map<String, Object> who = c.store.users.get(String.valueOf(t.get("user_id")));
                out.add(map("user_id", t.get("user_id"), "user_name", who == null ? "" : who.get("nickname"),
                        "user_avatar", who == null ? "" : who.get("avatar"), "active_consume", t.get("active_consume"),
                        "gold_consume", t.get("gold_consume"), "diamond_consume", t.get("diamond_consume"), "content", t.get("content"),
                        "time_format", t.get("time"), "level", 0, "is_vip", 0));
            }
            return map("transaction_list", c.page(out));
        });
        // a club gift box of "club_rewards" (club_id, transaction_index, reward_type 1 coins / 2 gems, total, parts,
        // end_time in epoch seconds): a member's first opening before it expires draws an even share of what is left
        // (kept in "club_reward_draws": transaction_index, user_id, reward_num, time) into their coins or gems
        s.on("ClubShop/getClubRewardDetail", c -> {
            c.need("club_id", "transaction_index");
            Map<String, Object> u = c.needUser();
            Map<String, Object> m = membership(c, u);
            Map<String, Object> r = reward(c, c.p("transaction_index"));
            if (m == null || !String.valueOf(m.get("club_id")).equals(String.valueOf(r.get("club_id")))
                    || !c.p("club_id").equals(String.valueOf(r.get("club_id")))) {
                throw new Call.Fail("error_1101", "not in the club of the gift box");
            }
            List<Map<String, Object>> draws = Call.where(c.store.list("club_reward_draws"), "transaction_index", r.get("transaction_index"));
            int drawn = 0;
            for (Map<String, Object> d : draws) drawn += num(d.get("reward_num"));
            Map<String, Object> mine = drawOf(c, r, u);
            int first = 0;
            if (mine == null && !expired(r) && draws.size() < num(r.get("parts"))) {
                int share = (num(r.get("total")) - drawn) / (num(r.get("parts")) - draws.size());
                String asset = num(r.get("reward_type")) == 2 ? "gems" : "coins";
                u.put(asset, num(u.get(asset)) + share);
                mine = map("transaction_index", r.get("transaction_index"), "user_id", u.get("user_id"), "reward_num", share,
                        "time", Call.nowToMinute());
                c.store.list("club_reward_draws").add(mine);
                draws.add(mine);
                drawn += share;
                first = 1;
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> d : draws) {
                Map<String, Object> who = c.store.users.get(String.valueOf(d.get("user_id")));
                list.add(map("user_id", d.get("user_id"), "user_name", who == null ? "" : who.get("nickname"),
                        "user_avatar", who == null ? "" : who.get("avatar"), "time_format", d.get("time"), "reward_num", d.get("reward_num")));
            }
            String end = expired(r) ? "0"
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(1000L * Long.parseLong(String.valueOf(r.get("end_time")))));
            return map("reward_type", num(r.get("reward_type")), "user_reward", mine == null ? 0 : num(mine.get("reward_num")),
                    "first_time", first, "draw_list", list, "reward_info", map("drawn_percent", draws.size() + "/" + num(r.get("parts")),
                            "reward_percent", (num(r.get("total")) - drawn) + "/" + num(r.get("total")), "end_time_format", end));
        });
    }

    private static boolean boughtToday(Call c, Map<String, Object> club, Map<String, Object> goods) {
        for (Map<String, Object> t : Call.where(c.store.list("club_transactions"), "club_id", club.get("club_id"))) {
            if (today().equals(t.get("day")) && String.valueOf(goods.get("goods_id")).equals(String.valueOf(t.get("goods_id")))) return true;
        }
        return false;
    }

    private static Map<String, Object> magazine(Call c) {
        List<Map<String, Object>> l = Call.where(c.store.list("magazines"), "magazine_id", c.p("magazine_id"));
        if (l.isEmpty()) throw new Call.Fail("error_888", "no such magazine: " + c.p("magazine_id"));
        return l.get(0);
    }

    static final String[] SWITCHES = {"allow_chat_noti", "allow_getui", "allow_invite", "allow_group_greet", "allow_user_greet", "allow_friend_phone"};

    private static Map<String, Object> switches(Map<String, Object> u) {
        Map<String, Object> out = map();
        for (String k : SWITCHES) out.put(k, u.get(k) == null ? 1 : num(u.get(k)));
        return out;
    }

    /** One instalment with its tags and serials (MagazineStageDetail). */
    private static Map<String, Object> instalmentInfo(Call c, Map<String, Object> i) {
        List<Map<String, Object>> tags = new ArrayList<>();
        for (Object id : (List<Object>) i.getOrDefault("tag_ids", new ArrayList<>())) {
            for (Map<String, Object> t : WorksActions.tagList(c)) {
                if (String.valueOf(id).equals(String.valueOf(t.get("tag_id")))) tags.add(map("tag_id", t.get("tag_id"), "tag_name", t.get("tag_name")));
            }
        }
        return map("title", i.get("title"), "title_image", i.get("title_image"), "tags_arr", tags, "group_list", serials(c, i),
                "views", num(i.get("views")), "like", num(i.get("like")));
    }

    private static Map<String, Object> instalment(Call c, String id) {
        List<Map<String, Object>> l = Call.where(c.store.list("magazine_instalments"), "instalments_id", id);
        if (l.isEmpty()) throw new Call.Fail("error_888", "no such instalment: " + id);
        return l.get(0);
    }

    /** Fails unless the session's user leads the magazine's club. */
    private static void leadsMagazine(Call c, Map<String, Object> mag) {
        Map<String, Object> m = membership(c, c.needUser());
        if (m == null || !String.valueOf(mag.get("club_id")).equals(String.valueOf(m.get("club_id"))) || num(m.get("member_type_id")) != 1) {
            throw new Call.Fail("error_1101", "only the club's leader edits its magazine");
        }
    }

    /** The instalment's serials, as the magazine's pages list them. */
    private static List<Map<String, Object>> serials(Call c, Map<String, Object> issue) {
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Object id : (List<Object>) issue.get("group_ids")) {
            for (Map<String, Object> g : Call.where(c.store.list("comic_groups"), "group_id", String.valueOf(id))) {
                Map<String, Object> author = c.store.users.get(String.valueOf(g.get("user_id")));
                groups.add(map("group_id", g.get("group_id"), "title", g.get("name"), "title_image", g.get("title_image"),
                        "author", author == null ? "" : author.get("nickname"), "is_update", 0, "is_new", 0));
            }
        }
        return groups;
    }

    /** The magazine's instalments, newest first. */
    private static List<Map<String, Object>> instalments(Call c, Map<String, Object> mag) {
        List<Map<String, Object>> l = new ArrayList<>(Call.where(c.store.list("magazine_instalments"), "magazine_id", mag.get("magazine_id")));
        l.sort((a, b) -> num(b.get("num")) - num(a.get("num")));
        return l;
    }

    /** Whether the user has visited the lottery today ("game_house_visits"). */
    private static boolean visitedGameHouse(Call c, Map<String, Object> u) {
        return !Call.where(Call.where(c.store.list("game_house_visits"), "user_id", u.get("user_id")), "day", today()).isEmpty();
    }

    /**
     * What waits for the member in their club's messages: the club's new honours, the gift boxes they may still open and, for
     * its leader and administrators, the applications not yet dealt with.
     */
    static int clubUnread(Call c, Map<String, Object> u, Map<String, Object> m) {
        int n = Call.where(Call.where(c.store.list("club_honors"), "club_id", m.get("club_id")), "has_new", 1).size();
        for (Map<String, Object> box : Call.where(Call.where(c.store.list("club_notices"), "club_id", m.get("club_id")), "target_type", 5)) {
            List<Map<String, Object>> r = Call.where(c.store.list("club_rewards"), "transaction_index", box.get("target_id"));
            if (!r.isEmpty() && drawOf(c, r.get(0), u) == null && !expired(r.get(0))) n++;
        }
        if (num(m.get("member_type_id")) != 3) {
            n += Call.where(Call.where(c.store.list("club_joins"), "club_id", m.get("club_id")), "status", 1).size();
        }
        return n;
    }

    private static Map<String, Object> reward(Call c, String index) {
        List<Map<String, Object>> l = Call.where(c.store.list("club_rewards"), "transaction_index", index);
        if (l.isEmpty()) throw new Call.Fail("error_1105", "no such gift box");
        return l.get(0);
    }

    private static Map<String, Object> drawOf(Call c, Map<String, Object> r, Map<String, Object> u) {
        for (Map<String, Object> d : Call.where(c.store.list("club_reward_draws"), "transaction_index", r.get("transaction_index"))) {
            if (String.valueOf(u.get("user_id")).equals(String.valueOf(d.get("user_id")))) return d;
        }
        return null;
    }

    private static boolean expired(Map<String, Object> r) {
        return Long.parseLong(String.valueOf(r.get("end_time"))) * 1000L <= System.currentTimeMillis();
    }

    static final Map<Integer, String> STATUS_NAMES = new java.util.HashMap<>();

    static {
        STATUS_NAMES.put(0, "closed");
        STATUS_NAMES.put(1, "apply");
        STATUS_NAMES.put(4, "invite");
        STATUS_NAMES.put(6, "join now");
    }

    /** Why the user may not join the club, or null. */
    static String joinRefusal(Call c, Map<String, Object> u, Map<String, Object> club) {
        if (u == null) return "not logged in";
        if (membership(c, u) != null) return "already in a club";
        if (num(club.get("allow_apply")) == 0) return "the club takes no members";
        if (ClubActions.members(c, club).size() >= num(club.get("allow_member_num"))) return "the club is full";
        return null;
    }

    /** Why the user may not invite the other user to their club, or null. */
    static String inviteRefusal(Call c, Map<String, Object> u, Map<String, Object> other) {
        Map<String, Object> m = u == null ? null : membership(c, u);
        if (m == null || num(m.get("member_type_id")) == 3) return "not a manager of a club";
        if (membership(c, other) != null) return "already in a club";
        return null;
    }

    /** The topics of "weibo_topics" that a post's text names as #name#, as the post's topic_list. */
    static List<Map<String, Object>> topicsIn(Call c, String text) {
        List<Map<String, Object>> out = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("#([^#]+)#").matcher(text);
        while (m.find()) {
            for (Map<String, Object> t : Call.where(c.store.list("weibo_topics"), "name", m.group(1).trim())) {
                if (Call.where(out, "topic_id", num(t.get("topic_id"))).isEmpty()) {
                    out.add(map("topic_id", num(t.get("topic_id")), "name", t.get("name"), "status", num(t.get("status"))));
                }
            }
        }
        return out;
    }

    private static Map<String, Object> topic(Call c) {
        List<Map<String, Object>> l = Call.where(c.store.list("weibo_topics"), "topic_id", c.p("topic_id"));
        if (l.isEmpty()) throw new Call.Fail("error_888", "no such topic: " + c.p("topic_id"));
        return l.get(0);
    }

    /** The weibos naming the topic, newest first. */
    private static List<Map<String, Object>> topicWeibos(Call c, Map<String, Object> t) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> w : c.store.list("weibos")) {
            Object topics = w.get("topic_list");
            if (topics instanceof List && !Call.where((List<Map<String, Object>>) topics, "topic_id", num(t.get("topic_id"))).isEmpty()) out.add(w);
        }
        return out;
    }

    /** The club whose group the request names (group_id with type or chat_type 1); the user must be in it. */
    private static Map<String, Object> group(Call c, Map<String, Object> u) {
        c.need("group_id");
        String type = c.p("type").isEmpty() ? c.p("chat_type") : c.p("type");
        if (!"1".equals(type)) throw new Call.Fail("error_888", "no such group type: " + type);
        Map<String, Object> club = ClubActions.club(c, c.p("group_id"));
        Map<String, Object> m = membership(c, u);
        if (m == null || !club.get("club_id").equals(m.get("club_id"))) throw new Call.Fail("error_1101", "not in this group");
        return club;
    }

    private static Map<String, Object> setting(Call c, Map<String, Object> u, Map<String, Object> club) {
        List<Map<String, Object>> l = Call.where(Call.where(c.store.list("chat_group_settings"), "user_id", u.get("user_id")),
                "group_id", club.get("club_id"));
        if (!l.isEmpty()) return l.get(0);
        Map<String, Object> s = map("user_id", u.get("user_id"), "type", 1, "group_id", club.get("club_id"), "no_remind", 0);
        c.store.list("chat_group_settings").add(s);
        return s;
    }

    private static List<Map<String, Object>> imGroups(Call c, Map<String, Object> u, String ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            String[] t = id.trim().split("_", 2);
            if (t.length < 2) continue;
            if ("1".equals(t[0])) {
                List<Map<String, Object>> clubs = Call.where(c.store.list("clubs"), "club_id", t[1]);
                if (clubs.isEmpty()) continue;
                Map<String, Object> g = groupInfo(c, u, clubs.get(0));
                g.put("im_id", imId(c, t[0], t[1]));
                g.put("is_member", groupMemberIds(c, t[0], t[1]).contains(String.valueOf(u.get("user_id"))) ? 1 : 0);
                // a group may be joined by its members, or while the club has room
                g.put("is_join", num(g.get("is_member")) == 1 || num(g.get("obj_member_num")) < num(clubs.get(0).get("allow_member_num")) ? 1 : 0);
                out.add(g);
            } else if ("2".equals(t[0]) || "3".equals(t[0])) {
                List<Map<String, Object>> chs = Call.where(c.store.list("channels"), "channel_id", t[1]);
                if (chs.isEmpty()) continue;
                List<String> members = groupMemberIds(c, t[0], t[1]);
                List<Map<String, Object>> l = Call.where(Call.where(Call.where(c.store.list("chat_group_settings"), "user_id", u.get("user_id")),
                        "type", t[0]), "group_id", t[1]);
                out.add(map("im_id", imId(c, t[0], t[1]), "obj_id", t[1], "obj_name", chs.get(0).get("title"), "obj_img", chs.get(0).get("title_image"),
                        "obj_type", num(t[0]), "obj_type_name", "", "obj_member_num", members.size(),
                        "no_remind", l.isEmpty() ? 0 : num(l.get(0).get("no_remind")), "is_member", members.contains(String.valueOf(u.get("user_id"))) ? 1 : 0, "is_join", 1));
            }
        }
        return out;
    }

    /** The IM's (numeric) id of the group of this type and object, kept in "chat_im_groups" (im_id, type, obj_id). */
    private static String imId(Call c, String type, String objId) {
        List<Map<String, Object>> l = Call.where(Call.where(c.store.list("chat_im_groups"), "type", type), "obj_id", objId);
        if (!l.isEmpty()) return String.valueOf(l.get(0).get("im_id"));
        String id = c.store.newId();
        c.store.list("chat_im_groups").add(map("im_id", id, "type", type, "obj_id", objId));
        return id;
    }

    /** The user ids in a club's group (type 1), a channel's editors' (2: "channel_members") or authors' (3: the users of the works it took in). */
    static List<String> groupMemberIds(Call c, String type, String objId) {
        List<String> out = new ArrayList<>();
        if ("1".equals(type)) {
            for (Map<String, Object> m : Call.where(c.store.list("club_members"), "club_id", objId)) out.add(String.valueOf(m.get("user_id")));
        } else if ("2".equals(type)) {
            for (Map<String, Object> m : Call.where(c.store.list("channel_members"), "channel_id", objId)) out.add(String.valueOf(m.get("user_id")));
        } else if ("3".equals(type)) {
            for (Map<String, Object> m : Call.where(c.store.list("channel_manuscripts"), "channel_id", objId)) {
                if (num(m.get("status")) == 2 && !out.contains(String.valueOf(m.get("user_id")))) out.add(String.valueOf(m.get("user_id")));
            }
        }
        return out;
    }

    /** A club's group as GroupInfo (ChatGroupInfo and ChatGroupInfoVal). */
    private static Map<String, Object> groupInfo(Call c, Map<String, Object> u, Map<String, Object> club) {
        List<Map<String, Object>> l = Call.where(Call.where(c.store.list("chat_group_settings"), "user_id", u.get("user_id")),
                "group_id", club.get("club_id"));
        return map("im_id", "1_" + club.get("club_id"), "no_remind", l.isEmpty() ? 0 : num(l.get(0).get("no_remind")),
                "obj_id", String.valueOf(club.get("club_id")), "obj_img", club.get("logo_url"),
                "obj_member_num", ClubActions.members(c, club).size(), "obj_name", club.get("name"), "obj_type", 1, "obj_type_name", "");
    }

    private static List<Map<String, Object>> groupMembers(Call c, Map<String, Object> club) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : ClubActions.members(c, club)) {
            out.add(map("user_id", String.valueOf(m.get("user_id")), "avatar", m.get("avatar"), "nickname", m.get("nickname"),
                    "is_vip", 0, "identity_level", 0));
        }
        return out;
    }

    /** The club whose group the session's user invites to: one they manage (group_id, type 1). */
    private static Map<String, Object> inviterGroup(Call c, Map<String, Object> u) {
        Map<String, Object> club = group(c, u);
        if (num(membership(c, u).get("member_type_id")) == 3) throw new Call.Fail("error_1101", "only managers invite to the group");
        return club;
    }

    /** The user's friends who are in no club and have no open invitation to the club's group, as ChatGroupMemberVal. */
    private static List<Map<String, Object>> invitable(Call c, Map<String, Object> u, Map<String, Object> club) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : Call.where(c.store.list("friends"), "user_id", u.get("user_id"))) {
            Map<String, Object> o = c.store.users.get(String.valueOf(f.get("friend_id")));
            if (o == null || membership(c, o) != null) continue;
            boolean asked = false;
            for (Map<String, Object> g : Call.where(c.store.list("greets"), "to_id", o.get("user_id"))) {
                if (String.valueOf(club.get("club_id")).equals(String.valueOf(g.get("group_id"))) && num(g.get("status")) == 1) asked = true;
            }
            if (!asked) out.add(map("user_id", String.valueOf(o.get("user_id")), "avatar", o.get("avatar"), "nickname", o.get("nickname"),
                    "is_vip", 0, "identity_level", 0));
        }
        return out;
    }

    private static Map<String, Object> groupGreet(Call c, Map<String, Object> u) {
        c.need("greet_id");
        List<Map<String, Object>> l = Call.where(c.store.list("greets"), "greet_id", c.p("greet_id"));
        if (l.isEmpty() || l.get(0).get("group_id") == null
                || !(u.get("user_id").equals(l.get(0).get("to_id")) || u.get("user_id").equals(l.get(0).get("from_id")))) {
            throw new Call.Fail("error_888", "no such group invitation");
        }
        return l.get(0);
    }

    /** The group a group greeting invites to, as GroupInfo for the user. */
    static Map<String, Object> groupGreetInfo(Call c, Map<String, Object> g, Map<String, Object> u) {
        return groupInfo(c, u, ClubActions.club(c, String.valueOf(g.get("group_id"))));
    }

    /** A comic as the tribe's Homework. */
    private static Map<String, Object> homework(Map<String, Object> comic) {
        return map("comic_id", String.valueOf(comic.get("id")), "title", comic.get("title"), "title_image", comic.get("title_image"),
                "status", 0, "likes", String.valueOf(num(comic.get("likes"))));
    }

    /** Fails unless the tutor took the user as a trainee. */
    private static void trainedBy(Call c, Map<String, Object> u, String tutorId) {
        for (Map<String, Object> j : Call.where(Call.where(c.store.list("tutor_joins"), "trainee_id", u.get("user_id")), "tutor_id", tutorId)) {
            if (num(j.get("status")) == 2) return;
        }
        throw new Call.Fail("error_1605", "not a trainee of this tutor");
    }

    static boolean follows(Call c, Map<String, Object> u, Map<String, Object> club) {
        return u != null && !Call.where(Call.where(c.store.list("club_follows"), "user_id", u.get("user_id")),
                "club_id", club.get("club_id")).isEmpty();
    }

    /** True while a member of a club has not taken today's shop gift. */
    static boolean giftOpen(Call c, Map<String, Object> u) {
        for (Map<String, Object> g : Call.where(c.store.list("club_shop_gifts"), "user_id", u.get("user_id"))) {
            if (today().equals(g.get("day"))) return false;
        }
        return membership(c, u) != null;
    }

    /** A catalogue style as ComicClubUpgrade, with is_buy and is_use for the club of membership m (may be null). */
    static Map<String, Object> upgrade(Call c, Map<String, Object> m, Map<String, Object> style) {
        Map<String, Object> o = new java.util.LinkedHashMap<>(style);
        boolean buy = m != null && bought(c, m.get("club_id"), style);
        Object inUse = m == null ? null : ClubActions.club(c, String.valueOf(m.get("club_id"))).get("style_id");
        o.put("is_buy", buy ? 1 : 0);
        o.put("is_use", buy && String.valueOf(style.get("id")).equals(String.valueOf(inUse)) ? 1 : 0);
        return o;
    }

    private static List<Map<String, Object>> purchased(Call c, Map<String, Object> m) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> style : c.store.list("club_styles")) {
            if (bought(c, m.get("club_id"), style)) out.add(upgrade(c, m, style));
        }
        return out;
    }

    private static boolean bought(Call c, Object clubId, Map<String, Object> style) {
        for (Map<String, Object> b : Call.where(c.store.list("club_style_buys"), "club_id", clubId)) {
            if (String.valueOf(style.get("id")).equals(String.valueOf(b.get("style_id")))) return true;
        }
        return false;
    }

    private static Map<String, Object> style(Call c, String id) {
        List<Map<String, Object>> l = Call.where(c.store.list("club_styles"), "id", id);
        if (l.isEmpty()) throw new Call.Fail("error_1105", "no such style");
        return l.get(0);
    }

    /**
     * The comments on one kind of thing, whose id the parameter key names: Comment/add_KIND_comment (a comment, or a reply
     * with reply_to the comment answered, with the VIP production attached if any), get_KIND_new_comment_list (newest
     * first, cursor last_id) and get_KIND_hot_comment_list (the liked ones, most liked first) as CommentListData
     * (comments, count), like_KIND_comment (once a user).
     */
    private static void comments(StubServer s, String kind, String key) {
        String list = kind + "_comments", likes = kind + "_comment_likes";
        s.on("Comment/add_" + kind + "_comment", c -> {
            c.need(key, "message");
            Map<String, Object> me = c.needUser();
            Map<String, Object> m = map("comment_id", c.store.newId(), key, c.p(key), "user_id", me.get("user_id"),
                    "message", c.p("message"), "reply_to", c.p("reply_to"), "obj_type", c.p("obj_type"), "obj_id", c.p("obj_id"),
                    "like_num", 0, "create_time", Call.now());
            c.store.list(list).add(0, m);
            return m;
        });
        s.on("Comment/get_" + kind + "_new_comment_list", c -> {
            c.need(key);
            return commentPage(c, Call.where(c.store.list(list), key, c.p(key)), list, likes);
        });
        s.on("Comment/get_" + kind + "_hot_comment_list", c -> {
            c.need(key);
            List<Map<String, Object>> liked = new ArrayList<>();
            for (Map<String, Object> m : Call.where(c.store.list(list), key, c.p(key))) {
                if (num(m.get("like_num")) > 0) liked.add(m);
            }
            liked.sort((a, b) -> num(b.get("like_num")) - num(a.get("like_num")));
            return commentPage(c, liked, list, likes);
        });
        s.on("Comment/like_" + kind + "_comment", c -> {
            c.need("comment_id");
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list(list), "comment_id", c.p("comment_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1607", "no such comment");
            if (Call.where(Call.where(c.store.list(likes), "comment_id", c.p("comment_id")), "user_id", me.get("user_id")).isEmpty()) {
                c.store.list(likes).add(map("comment_id", c.p("comment_id"), "user_id", me.get("user_id")));
                found.get(0).put("like_num", num(found.get(0).get("like_num")) + 1);
            }
            return null;
        });
    }

    /** One page of comments as CommentListData (around a comment a message opens, see Call.pageAround), the count of all of them. */
    private static Map<String, Object> commentPage(Call c, List<Map<String, Object>> all, String list, String likes) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : c.pageAround(all)) out.add(MovieEggAndLiveActions.comment(c, m, list, likes));
        return map("comments", out, "count", String.valueOf(all.size()));
    }
}
