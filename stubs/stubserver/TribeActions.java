// Stand-in for the app's back end (not available): the tribe's tutor actions (the tribe's main page, experts, applying to a tutor, accepting, my tutors, ending a tie, the application record, the tutor's settings, a graded comment's detail and its likes).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Tutors are users whose profile has is_tutor 1 (with fame_value and trainee_desc). A trainee's
 * applications are kept in the list "tutor_joins" (join_id, trainee_id, tutor_id, status 1
 * waiting / 2 accepted / 3 refused / 4 ended, type 1 the trainee applied / 2 the tutor invited,
 * create_time), homework handed in to a tutor in "homework". A trainee has at most TUTORS
 * tutors, waiting ones included. A tutor's settings are the profile's "take_trainee" (1 takes
 * trainees / 2 none), "accept_check" (1 / 2) and "trainee_desc". Error codes:
 * error_888 missing parameter (or no such tutor), error_306 not logged in, error_1601 a tutor
 * cannot become a trainee (the app then offers to change role), error_1602 no tutor places left,
 * error_1603 already applied to this tutor (or invited), error_1604 the tutor takes no trainees, error_1607 no such
 * graded comment, error_4605 not a tutor (inviting, publishing the declaration), error_4606 no trainee places left (the
 * profile's allow_trainee). A tutor invites the author of a comic they grade (a type 2 join) and refuses applications. Graded comments are SquareActions' "pro_comments"; who liked which in "pro_comment_likes".
 */
public final class TribeActions {
    static final int TUTORS = 3;

    private TribeActions() {
    }

    public static void register(StubServer s) {
        // a user's page in the tribe (ComicUser), with how the session's user stands with them as a tutor
        s.on("Tribe/get_expert_info", c -> {
            c.need("user_id");
            Map<String, Object> u = c.store.users.get(c.p("user_id"));
            if (u == null) throw new Call.Fail("error_888", "no such user: " + c.p("user_id"));
            Map<String, Object> me = c.user();
            Map<String, Object> join = me == null ? null : join(c, me, u);
            Map<String, Object> out = tutor(u, join == null ? 0 : Call.num(join.get("status")));
            out.put("is_tutor", Call.num(u.get("is_tutor")));
            return out;
        });
        // a user's graded comments on comics ("pro_comments"), newest first, after last_id (ProCommentItem)
        s.on("Tribe/get_user_comment_list", c -> {
            c.need("user_id");
            Map<String, Object> u = c.store.users.get(c.p("user_id"));
            if (u == null) throw new Call.Fail("error_888", "no such user: " + c.p("user_id"));
            List<Map<String, Object>> mine = Call.where(Call.where(c.store.list("pro_comments"), "user_id", u.get("user_id")), "obj_type", "comic");
            int from = 0;
            for (int i = 0; i < mine.size(); i++) {
                if (c.p("last_id").equals(String.valueOf(mine.get(i).get("comic_comment_id")))) from = i + 1;
            }
            int size = c.num("pagesize", 30);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : mine.subList(from, Math.min(from + size, mine.size()))) out.add(proComment(c, m, u));
            return map("total", mine.size(), "list", out);
        });
        // one graded comic comment (ProCommentDetail): its comic, the comment with its author, and the author's other
        // graded comic comments, newest first
        s.on("Tribe/get_comment_info", c -> {
            c.need("comic_comment_id");
            Map<String, Object> m = proComment(c);
            Map<String, Object> u = c.store.users.get(String.valueOf(m.get("user_id")));
            Map<String, Object> comment = proComment(c, m, u);
            List<Map<String, Object>> others = new ArrayList<>();
            for (Map<String, Object> o : Call.where(Call.where(c.store.list("pro_comments"), "user_id", m.get("user_id")), "obj_type", "comic")) {
                if (o != m) others.add(proComment(c, o, u));
            }
            return map("comic", comment.get("comic"), "comic_comment", comment, "list", others);
        });
        // a user likes a graded comment once (who liked which in "pro_comment_likes")
        s.on("Tribe/like_comic_comment", c -> {
            c.need("comic_comment_id");
            Map<String, Object> me = c.needUser();
            Map<String, Object> m = proComment(c);
            List<Map<String, Object>> likes = c.store.list("pro_comment_likes");
            if (Call.where(Call.where(likes, "comic_comment_id", m.get("comic_comment_id")), "user_id", me.get("user_id")).isEmpty()) {
                likes.add(map("comic_comment_id", m.get("comic_comment_id"), "user_id", me.get("user_id")));
                m.put("like_num", Call.num(m.get("like_num")) + 1);
            }
            return null;
        });
        // the tutors, newest first, each with how the session's user stands with them (ProCommentItem)
        s.on("Tribe/get_all_expert_list", c -> {
            Map<String, Object> me = c.user();
            List<Map<String, Object>> out = new ArrayList<>();
            List<Map<String, Object>> users = new ArrayList<>(c.store.users.values());
            java.util.Collections.reverse(users);
            for (Map<String, Object> u : users) {
                if (Call.num(u.get("is_tutor")) != 1 || u == me) continue;
                Map<String, Object> join = me == null ? null : join(c, me, u);
                int status = join == null ? 0 : Call.num(join.get("status"));
                out.add(map("user", tutor(u, status), "apply_status", status));
            }
            return map("list", c.page(out));
        });
        // the tribe's main page for the session user: a tutor's accepted trainees (list_type 2) and the applications
        // waiting for them, or a trainee's accepted tutors (list_type 1) and their places
        s.on("Tribe/go_to_tribe", c -> {
            Map<String, Object> me = c.needUser();
            boolean isTutor = Call.num(me.get("is_tutor")) == 1;
            List<Map<String, Object>> joins = Call.where(c.store.list("tutor_joins"), isTutor ? "tutor_id" : "trainee_id", me.get("user_id"));
            List<Map<String, Object>> users = new ArrayList<>();
            for (Map<String, Object> j : Call.where(joins, "status", 2)) {
                Map<String, Object> u = c.store.users.get(String.valueOf(j.get(isTutor ? "trainee_id" : "tutor_id")));
                if (u != null) users.add(isTutor ? map("user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"),
                        "is_vip", 0) : tutor(u, 2));
            }
            int waiting = isTutor ? Call.where(joins, "status", 1).size() : 0;
            return map("list_type", isTutor ? 2 : 1, "total_num", users.size(), "list", users,
                    "is_newbie", Call.num(me.get("is_newbie")), "is_tutor", isTutor ? 1 : 0, "is_expert", Call.num(me.get("is_expert")),
                    "allow_num", isTutor ? Call.num(me.get("allow_trainee")) : TUTORS, "is_hint", 0, "hint_level", 0, "hint_fame", 0,
                    "hint_trainee", 0, "trainee_join_new", "", "tutor_join_new", waiting > 0 ? String.valueOf(waiting) : "",
                    "fame_value", String.valueOf(Call.num(me.get("fame_value"))));
        });
        // the session user's tutors, accepted ones listed, waiting ones counted against the places
        s.on("Tribe/get_tutor_list", c -> {
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> joins = Call.where(c.store.list("tutor_joins"), "trainee_id", me.get("user_id"));
            List<Map<String, Object>> tutors = new ArrayList<>();
            for (Map<String, Object> j : Call.where(joins, "status", 2)) {
                Map<String, Object> u = c.store.users.get(String.valueOf(j.get("tutor_id")));
                if (u != null) tutors.add(tutor(u, 2));
            }
            return map("allow_num", TUTORS, "total_num", joins.size(), "list", tutors);
        });
        // the session tutor's accepted trainees (MyTrainee), waiting applications not listed
        s.on("Tribe/get_trainee_list", c -> {
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> joins = Call.where(c.store.list("tutor_joins"), "tutor_id", me.get("user_id"));
            List<Map<String, Object>> trainees = new ArrayList<>();
            for (Map<String, Object> j : Call.where(joins, "status", 2)) {
                Map<String, Object> u = c.store.users.get(String.valueOf(j.get("trainee_id")));
                if (u != null) trainees.add(map("user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"),
                        "is_vip", 0));
            }
            return map("allow_num", Call.num(me.get("allow_trainee")), "total_num", trainees.size(), "list", trainees);
        });
        // the session user's accepted tutors with the homework handed to each (MyTutor)
        s.on("Tribe/get_tutor_and_homework", c -> {
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> j : Call.where(Call.where(c.store.list("tutor_joins"), "trainee_id", me.get("user_id")), "status", 2)) {
                Map<String, Object> u = c.store.users.get(String.valueOf(j.get("tutor_id")));
                if (u == null) continue;
                List<Map<String, Object>> homework = Call.where(Call.where(c.store.list("homework"), "trainee_id", me.get("user_id")),
                        "tutor_id", u.get("user_id"));
                Map<String, Object> t = tutor(u, 2);
                t.put("homework_total", homework.size());
                t.put("homework_list", homework);
                out.add(t);
            }
            return map("list", c.page(out));
        });
        // the tutor takes a trainee who applied
        s.on("Tribe/accept_apply", c -> {
            c.need("join_id");
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> l = Call.where(c.store.list("tutor_joins"), "join_id", c.p("join_id"));
            if (l.isEmpty() || !me.get("user_id").equals(l.get(0).get("tutor_id"))) throw new Call.Fail("error_888", "no such application");
            l.get(0).put("status", 2);
            return map("status", 2, "message", "");
        });
        // the session's user asks a tutor to take them as a trainee
        s.on("Tribe/apply", c -> {
            c.need("user_id");
            Map<String, Object> me = c.needUser();
            Map<String, Object> tutor = c.store.users.get(c.p("user_id"));
            if (tutor == null || Call.num(tutor.get("is_tutor")) != 1) throw new Call.Fail("error_888", "no such tutor");
            if (Call.num(me.get("is_tutor")) == 1) {
                throw new Call.Fail("error_1601", "Tutors cannot apply to a tutor. Become a trainee instead?");
            }
            if (Call.num(tutor.get("take_trainee")) == 2) throw new Call.Fail("error_1604", "this tutor takes no trainees now");
            if (join(c, me, tutor) != null && Call.num(join(c, me, tutor).get("status")) <= 2) throw new Call.Fail("error_1603", "already applied");
            if (open(Call.where(c.store.list("tutor_joins"), "trainee_id", me.get("user_id"))).size() >= TUTORS) {
                throw new Call.Fail("error_1602", "no tutor places left");
            }
            c.store.list("tutor_joins").add(map("join_id", c.store.newId(), "trainee_id", me.get("user_id"),
                    "tutor_id", tutor.get("user_id"), "status", 1, "type", 1, "create_time", Call.now()));
            return map("status", 1, "message", "");
        });
        // the session's user ends a tie: type 1 with their tutor, type 2 with their trainee (user_id: the other one)
        s.on("Tribe/remove_relation", c -> {
            c.need("type", "user_id");
            Map<String, Object> me = c.needUser();
            boolean asTrainee = "1".equals(c.p("type"));
            for (Map<String, Object> j : Call.where(Call.where(c.store.list("tutor_joins"), asTrainee ? "trainee_id" : "tutor_id", me.get("user_id")),
                    asTrainee ? "tutor_id" : "trainee_id", c.p("user_id"))) {
                if (Call.num(j.get("status")) == 2) {
                    j.put("status", 4);
                    return null;
                }
            }
            throw new Call.Fail("error_888", "no such tutor or trainee");
        });
        // the session's user's applications to tutors (type 1) and tutors' invitations (type 2), newest first (ApplyTutorRecord)
        s.on("Tribe/get_trainee_join_list", c -> {
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> j : Call.where(c.store.list("tutor_joins"), "trainee_id", me.get("user_id"))) {
                Map<String, Object> u = c.store.users.get(String.valueOf(j.get("tutor_id")));
                if (u == null) continue;
                Map<String, Object> t = tutor(u, Call.num(j.get("status")));
                List<Map<String, Object>> comments = Call.where(c.store.list("pro_comments"), "user_id", u.get("user_id"));
                t.put("last_comment_time", comments.isEmpty() ? "" : comments.get(0).get("create_time"));
                out.add(0, map("join_id", j.get("join_id"), "tubor_info", t, "create_time", j.getOrDefault("create_time", ""),
                        "status", Call.num(j.get("status")), "type", Call.num(j.get("type")) == 2 ? 2 : 1));
            }
            return map("list", c.page(out));
        });
        // the trainee takes a tutor's invitation, if a tutor place is left
        s.on("Tribe/accept_invite", c -> {
            Map<String, Object> j = invitation(c);
            if (open(Call.where(c.store.list("tutor_joins"), "trainee_id", j.get("trainee_id"))).size() > TUTORS) {
                throw new Call.Fail("error_1602", "no tutor places left");
            }
            j.put("status", 2);
            return map("status", 2, "message", "");
        });
        s.on("Tribe/reject_invite", c -> {
            Map<String, Object> j = invitation(c);
            j.put("status", 3);
            return map("status", 3, "message", "");
        });
        // whether the user is a trainee (1: not a tutor) or a tutor (2)
        s.on("Tribe/check_is_trainee", c -> {
            c.need("user_id");
            Map<String, Object> u = c.store.users.get(c.p("user_id"));
            if (u == null) throw new Call.Fail("error_888", "no such user: " + c.p("user_id"));
            return map("is_trainee", Call.num(u.get("is_tutor")) == 1 ? 2 : 1);
        });
        // the session user's tutor settings (AcceptTraineeSet): is_trainee 1 takes trainees / 2 takes none (a trainee who
        // turns it on becomes a tutor and leaves their tutors, counted in del_tutor_num), is_accept 1 / 2 the check of
        // applications, trainee_desc the declaration; an empty value keeps the setting
        s.on("Tribe/accept_trainee_set", c -> {
            Map<String, Object> me = c.needUser();
            int left = 0;
            if (!c.p("is_trainee").isEmpty()) {
                if ("1".equals(c.p("is_trainee")) && Call.num(me.get("is_tutor")) != 1) {
                    for (Map<String, Object> j : open(Call.where(c.store.list("tutor_joins"), "trainee_id", me.get("user_id")))) {
                        if (Call.num(j.get("status")) == 2) left++;
                        j.put("status", 4);
                    }
                    me.put("is_tutor", 1);
                }
                me.put("take_trainee", c.num("is_trainee", 1));
            }
            if (!c.p("is_accept").isEmpty()) me.put("accept_check", c.num("is_accept", 1));
            if (!c.p("trainee_desc").isEmpty()) me.put("trainee_desc", c.p("trainee_desc"));
            return map("del_tutor_num", left, "is_trainee", me.get("take_trainee") == null ? 1 : Call.num(me.get("take_trainee")),
                    "is_accept", me.get("accept_check") == null ? 1 : Call.num(me.get("accept_check")),
                    "trainee_desc", me.get("trainee_desc") == null ? "" : me.get("trainee_desc"));
        });
        // whether the user is a tutor (is_tutor 1, else 2) and how many more trainees they may take (can_trainee)
        s.on("Tribe/check_is_tutor", c -> {
            c.need("user_id");
            Map<String, Object> u = c.store.users.get(c.p("user_id"));
            if (u == null) throw new Call.Fail("error_888", "no such user: " + c.p("user_id"));
            int trainees = open(Call.where(c.store.list("tutor_joins"), "tutor_id", u.get("user_id"))).size();
            boolean isTutor = Call.num(u.get("is_tutor")) == 1;
            return map("is_tutor", isTutor ? 1 : 2, "can_trainee", isTutor ? Math.max(0, Call.num(u.get("allow_trainee")) - trainees) : 0,
                    "level", Call.num(u.get("level")), "fame_value", Call.num(u.get("fame_value")), "allow_trainee", Call.num(u.get("allow_trainee")),
                    "trainee_num", trainees);
        });
        // may the session's user invite this comic's author as a trainee: status 0 yes (the author is no tutor, nor tied to
        // the user, and has a tutor place left), 1 no
        s.on("Tribe/get_able_invite_status", c -> {
            c.need("user_id");
            Map<String, Object> me = c.needUser();
            Map<String, Object> u = c.store.users.get(c.p("user_id"));
            return map("status", u == null || inviteRefusal(c, me, u) != null ? 1 : 0);
        });
        // a tutor invites a comic's author to be their trainee (a type 2 join waiting for the author)
        s.on("Tribe/invite", c -> {
            c.need("user_id");
            Map<String, Object> me = c.needUser();
            Map<String, Object> u = c.store.users.get(c.p("user_id"));
            if (u == null) throw new Call.Fail("error_888", "no such user: " + c.p("user_id"));
            if (Call.num(me.get("is_tutor")) != 1) throw new Call.Fail("error_4605", "only a tutor invites trainees");
            String refusal = inviteRefusal(c, me, u);
            if (refusal != null) throw new Call.Fail("error_1603", refusal);
            if (open(Call.where(c.store.list("tutor_joins"), "tutor_id", me.get("user_id"))).size() >= Call.num(me.get("allow_trainee"))) {
                throw new Call.Fail("error_4606", "no trainee places left");
            }
            c.store.list("tutor_joins").add(map("join_id", c.store.newId(), "trainee_id", u.get("user_id"),
                    "tutor_id", me.get("user_id"), "status", 1, "type", 2, "create_time", Call.now()));
            return map("status", 1, "message", "");
        });
        // the session tutor's record: trainees' applications (type 1) and the tutor's invitations (type 2), newest first
        s.on("Tribe/get_tutor_join_list", c -> {
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> j : Call.where(c.store.list("tutor_joins"), "tutor_id", me.get("user_id"))) {
                Map<String, Object> u = c.store.users.get(String.valueOf(j.get("trainee_id")));
                if (u == null) continue;
                out.add(0, map("join_id", String.valueOf(j.get("join_id")), "trainee_info", map("user_id", u.get("user_id"),
                        "nickname", u.get("nickname"), "avatar", u.get("avatar"), "is_vip", 0), "create_time", j.getOrDefault("create_time", ""),
                        "status", Call.num(j.get("status")), "type", Call.num(j.get("type")) == 2 ? 2 : 1));
            }
            return map("list", c.page(out));
        });
        // the tutor refuses a trainee's waiting application
        s.on("Tribe/reject_apply", c -> {
            c.need("join_id");
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> l = Call.where(Call.where(c.store.list("tutor_joins"), "join_id", c.p("join_id")), "tutor_id", me.get("user_id"));
            if (l.isEmpty() || Call.num(l.get(0).get("status")) != 1 || Call.num(l.get(0).get("type")) == 2) throw new Call.Fail("error_888", "no such application");
            l.get(0).put("status", 3);
            return map("status", 3, "message", "");
        });
        // type 2: a tutor becomes a trainee again: their trainees, waiting or taken, are let go (del_num); type 1 the other way
        s.on("Tribe/translate_role", c -> {
            c.need("type");
            Map<String, Object> me = c.needUser();
            boolean toTrainee = "2".equals(c.p("type"));
            if ((Call.num(me.get("is_tutor")) == 1) != toTrainee) return map("result", false, "del_num", 0);
            List<Map<String, Object>> ties = open(Call.where(c.store.list("tutor_joins"), toTrainee ? "tutor_id" : "trainee_id", me.get("user_id")));
            for (Map<String, Object> j : ties) j.put("status", 4);
            me.put("is_tutor", toTrainee ? 0 : 1);
            return map("result", true, "del_num", ties.size());
        });
        // a tutor publishes their declaration to trainees, read back as the tutor's trainee_desc
        s.on("Tribe/release_trainee_desc", c -> {
            c.need("trainee_desc");
            Map<String, Object> me = c.needUser();
            if (Call.num(me.get("is_tutor")) != 1) throw new Call.Fail("error_4605", "only a tutor publishes a declaration");
            me.put("trainee_desc", c.p("trainee_desc"));
            return map("result", true);
        });
    }

    /** The latest join of this trainee and tutor, or null. */
    private static Map<String, Object> join(Call c, Map<String, Object> trainee, Map<String, Object> tutor) {
        Map<String, Object> last = null;
        for (Map<String, Object> j : Call.where(c.store.list("tutor_joins"), "trainee_id", trainee.get("user_id"))) {
            if (tutor.get("user_id").equals(j.get("tutor_id"))) last = j;
        }
        return last;
    }

    /** Why the tutor may not invite the user as a trainee, or null: a tutor, tied to the tutor already, or no tutor place left. */
    private static String inviteRefusal(Call c, Map<String, Object> tutor, Map<String, Object> u) {
        if (Call.num(u.get("is_tutor")) == 1 || u == tutor) return "a tutor is no trainee";
        Map<String, Object> j = join(c, u, tutor);
        if (j != null && Call.num(j.get("status")) <= 2) return "invited or taken already";
        return open(Call.where(c.store.list("tutor_joins"), "trainee_id", u.get("user_id"))).size() >= TUTORS ? "no tutor places left" : null;
    }

    /** The joins waiting (1) or accepted (2): those that hold a tutor place. */
    private static List<Map<String, Object>> open(List<Map<String, Object>> joins) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> j : joins) {
            if (Call.num(j.get("status")) == 1 || Call.num(j.get("status")) == 2) out.add(j);
        }
        return out;
    }

    /** The session trainee's invitation (a type 2 join) still waiting, of join_id. */
    private static Map<String, Object> invitation(Call c) {
        c.need("join_id");
        Map<String, Object> me = c.needUser();
        List<Map<String, Object>> l = Call.where(Call.where(c.store.list("tutor_joins"), "join_id", c.p("join_id")), "trainee_id", me.get("user_id"));
        if (l.isEmpty() || Call.num(l.get(0).get("type")) != 2 || Call.num(l.get(0).get("status")) != 1) throw new Call.Fail("error_888", "no such invitation");
        return l.get(0);
    }

    /** The graded comic comment of the parameter comic_comment_id, else error_1607. */
    private static Map<String, Object> proComment(Call c) {
        List<Map<String, Object>> l = Call.where(Call.where(c.store.list("pro_comments"), "comic_comment_id", c.p("comic_comment_id")), "obj_type", "comic");
        if (l.isEmpty()) throw new Call.Fail("error_1607", "no such comment");
        return l.get(0);
    }

    /** A graded comic comment of user u (ProCommentItem), with its comic and whether the session's user liked it. */
    private static Map<String, Object> proComment(Call c, Map<String, Object> m, Map<String, Object> u) {
        List<Map<String, Object>> comics = Call.where(c.store.list("comics"), "id", m.get("obj_id"));
        Map<String, Object> comic = comics.isEmpty() ? map() : comics.get(0);
        return map("comic_comment_id", m.get("comic_comment_id"), "score", m.get("score"), "level", String.valueOf(Call.num(u.get("level"))),
                "message", m.get("message"), "create_time", m.get("create_time"), "day", String.valueOf(m.get("create_time")).substring(0, 10),
                "like_num", Call.num(m.get("like_num")), "has_like", Call.where(Call.where(c.store.list("pro_comment_likes"),
                        "comic_comment_id", m.get("comic_comment_id")), "user_id", c.userId()).isEmpty() ? 0 : 1, "user", tutor(u, 0),
                "comic", map("comic_id", m.get("obj_id"), "title", comic.getOrDefault("title", ""),
                        "title_image", comic.getOrDefault("title_image", ""), "author_name", comic.getOrDefault("nickname", "")));
    }

    /** ComicUser */
    private static Map<String, Object> tutor(Map<String, Object> u, int status) {
        return map("user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"), "is_vip", 0,
                "is_tutor", 1, "fame_value", Call.num(u.get("fame_value")), "trainee_desc", u.get("trainee_desc"),
                "apply_status", status);
    }
}
