// Stand-in for the app's back end (not available): channel columns, members and messages, the school, works and serials.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * A channel's columns live in "channel_columns" (column_id, channel_id, name, type: 1 serials,
 * 2 dramas, 3 comic dramas, is_public), in the order the channel shows them; the works put
 * into a column in "channel_contents" (column_id, obj_id, obj_type, obj_name, obj_img, ..., show:
 * 1 shown on the channel's home). Applications to join a channel live in "channel_member_applies"
 * (apply_id, channel_id, user_id, content, status: "1" waiting, "2" accepted, "3" refused), newest
 * first; an accepted applicant joins "channel_members" with member_type 2 (1 chief editor, 4 deputy); a member
 * the chief editor named to recommend the channel's works has is_recommend 1.
 * Error codes: error_888 missing parameter, error_306 not logged in, error_1901 no such comic (of yours), error_2002 no such channel,
 * error_2003 no such column, error_2004 the column still holds works, error_2005 no such
 * application, error_2006 the application was already answered, error_2007 not a manager (for its
 * messages: not a member) of the
 * channel, error_2008 already a member or applying, or the channel takes no applications.
 * The school: its modules in "school_modules" (module_id, title, type: 1 courses, 2 discussions,
 * icon, gray_icon), in the order shown; a course module's plates in "school_plates" (id, module_id,
 * title); their courses in "school_courses" (course_id, plate_id, sort: the group inside the plate,
 * title, type: 2 paid, allow_study, price_type, price, icon, gray_icon); bought courses in
 * "school_course_buys" (course_id, user_id), bought with the user's gems (price_type 1) or coins (2); banners in "school_banners"; a user's stars are the
 * user's "total_star_num". Discussions (short videos) live in "school_discussions" (obj_id, obj_type,
 * desc, title_image {url, width, height}, obj_url, user_id, tag_id, selected, like_num), newest
 * first (a published one also keeps length, is_public and publish_day); their tags in "school_discussion_tags"
 * (id, name, type). A course's videos and exercises
 * live in "school_trainings" (training_id, course_id, type: 1 video, 2 exercise, title,
 * title_image, video_url, video_hls_key: its 21+ character key, video_time, question_num, star_num), in course order; who studied which
 * in "school_training_records" (training_id, user_id), who took an exercise's stars in
 * "school_star_gains" (training_id, user_id); a video's likes in "school_training_likes"
 * (training_id, user_id), its comments in "school_training_comments" (comment_id, training_id, user_id,
 * message, show_second, reply_to: the comment answered, like_num, create_time), newest first, a
 * discussion's likewise in "school_discussion_comments" (discussion_id, ...), who liked which comment in
 * "school_training_comments_likes" and "school_discussion_comments_likes" (comment_id, user_id); a video's user_id names
 * who made it. error_3501: no such course, error_3502 no such video, error_3504 no such discussion
 * tag, error_3001 no such discussion, error_3505 already liked, error_3510 no such comment to answer.
 * An exercise's questions are in "school_questions" (training_id, title, answer_list [{content,
 * is_correct}], image_list). The star store's goods are in "school_star_goods" (goods_id, name,
 * resource_type, resource_value, cost_star_num), who bought which in "school_star_buys" (goods_id,
 * user_id, cost): a user's stars left are total_star_num less what they spent; star gains and
 * spendings in "school_star_logs" (log_id, user_id, log_desc, star_num, resource_obj, create_time),
 * newest first. error_3503 no such exercise, error_3506 not every question answered, error_3507 no
 * such goods, error_3508 already bought, error_3509 not enough stars.
 * Who liked which discussion is in "school_discussion_likes" (discussion_id, user_id); a
 * discussion's plays are counted in its play_num. Web comics are the works of the
 * featured blocks of category 11 in "home_content". A post's page recommends the other posts of
 * its region ("region_posts" as MiscActions keeps them), newest first. A channel's messages live in
 * "channel_notices" (id, channel_id, kind: 1 works, 2 notices, type: the ChannelNotifyType name,
 * sp_type, target_id, obj_type, image, title, content, time), newest first; who has read which in
 * "channel_notice_reads" (id, user_id): a page once listed to a user counts as read by them.
 * A serial's production record lives in "group_tracks" (group_id, title, content, created:
 * "yyyy-MM-dd HH:mm", sp_type), newest first; the works pages' track of a serial reads the same rows
 * (with id, type, star_num: the stars it changed, if any).
 * A drama serial's dramas are the "dramas" whose group_id names it, placed by group_index (1 = first);
 * error_1904 no such drama, error_1905 the drama is already in a serial, error_1906 an order that
 * does not name every drama of the serial.
 * My movies list the user's "movie_groups" (as MovieActions keeps them) and delete one of them.
 * Works put forward to channels live in "channel_manuscripts" (as CreationActions reads them: the
 * channel's channel_id, title, title_image, desc, channel_type, plus obj_id, obj_type: 1 serials,
 * 2 dramas, 3 movies, user_id, status: 1 waiting for review, 2 taken in, 3 refused, log_id, time),
 * newest first; a channel without need_audit takes a work in at once; a refused work may be put
 * forward again. Reviews and invitations: ChannelReviewActions. The channels a user follows are in "channel_follows"
 * (channel_id, user_id). App menus are in "app_menus" (modules, options [{option_id, option_name}]).
 * A serial's reward ranking sums the gifts that UserExtend/give_gift and give_group_gift keep in "gifts" (user_id of the
 * giver, price, currency_type: 1 gems, 2 coins, comic_id: the serial or one of its comics) per
 * giver, most gems first, then most coins; a movie serial's ("movie_groups") sums those that
 * AdventureGame/give_group_gift keeps there with movie_group_id, which its page shows as "gift".
 * A column shows at most COLUMN_SHOW_NUM of its works on the channel's home (fewer when it holds
 * fewer); Channel/add_column_show takes exactly that many.
 * Who besides its chief editor may give a channel's awards is in "channel_rewarders" (channel_id, user_id).
 * Finished shares of works are kept in "shares" (user_id, obj_type: 3 comic serial, 4 comic, 14 drama, 0 a post (MiscActions),
 * obj_id, create_time), newest first, which the daily share task counts. A drama's or drama serial's gifts are kept in
 * "gifts" as UserExtend/give_gift keeps them, under drama_id or drama_group_id. A tap on a channel in a featured block of the
 * home page counts in the channel's display_num. A serial's grade page offers the operator's upgrade award for its level
 * ("grade_awards": phase, level, coins, gems) until its author claims it ("grade_award_gains": group_id, phase, level).
 * error_4401: the comic is published already.
 * Who liked which serial is in "group_likes" (obj_type: 3 comic, 13 drama, 21 movie, obj_id, user_id), newest
 * first; a like also counts in the serial's like_num (error_1902 no such serial, error_3505 already liked). The plays
 * home recommends the drama serials that channels took in.
 * An author asking to take a work out of a channel marks its manuscript quit_st 1 and leaves the
 * channel a "WorksExit" works message that also holds user_id, exit_status ("WaitExit") and
 * status_explain, which Channel/channel_noti_info shows.
 * Error codes here: error_1902 no such serial (or not the user's), error_2009 the channel takes no
 * works, error_2010 the work is already waiting or taken in, error_2011 no such work of the user's
 * in the channel, error_2012 the work is not taken in or already asked to leave, error_2013 no such
 * message, error_2014 no such work in the column, error_2015 not the number of works the column
 * shows, error_2016 no award of the type given this month, error_2021 the chief editor cannot leave
 * the channel (Channel/quit_channel: a member leaves it), error_2022 not a member of the channel.
 */
public final class ChannelAndSerialActions {
    private ChannelAndSerialActions() {
    }

    /** How many works a column shows on its channel's home. */
    static final int COLUMN_SHOW_NUM = 3;

    public static void register(StubServer s) {
        awards(s);
        // the session user's single comics (outside any serial), drafts too, newest first (UserSingleComic)
        s.on("Comic/comic_create_comic_list", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : Call.where(c.store.list("comics"), "author_id", u.get("user_id"))) {
                Object gid = m.get("group_id");
                if (!(gid == null || "".equals(gid) || "0".equals(String.valueOf(gid)))) continue;
                rows.add(map("single_id", String.valueOf(m.get("id")), "type", 4, "comic_type", 0, "title", m.get("title"),
                        "title_image", m.get("title_image"), "data_json", m.get("data_json"), "last_update", m.get("last_updated"),
                        "like_num", Call.num(m.get("likes")), "published", "0".equals(String.valueOf(m.get("state"))) ? 0 : 1,
                        "nick_name", u.get("nickname"), "motion_json", m.get("motion_json")));
            }
            return map("list", c.page(rows));
        });
        // one of the session user's comics taken back to the drafts, or deleted (the app reads only that data came)
        s.on("Comic/publish_remove", c -> {
            c.need("comic_id");
            ownComic(c, c.p("comic_id")).put("state", 0);
            return map("comic_id", c.p("comic_id"));
        });
        // one of the session user's drafts published (error_4401 when it is published already)
        s.on("Comic/publish", c -> {
            c.need("comic_id");
            Map<String, Object> comic = ownComic(c, c.p("comic_id"));
            if (!"0".equals(String.valueOf(comic.get("state")))) throw new Call.Fail("error_4401", "the comic is published already");
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            comic.put("state", 1);
            comic.put("published", now);
            comic.put("last_updated", now);
            return map("comic_id", c.p("comic_id"));
        });
        // a finished share of a comic (obj_type 4) or a comic serial (3), kept in "shares"
        s.on("Comic/comic_share", c -> {
            c.need("comic_id");
            return share(c, 4, ComicActions.comic(c, c.p("comic_id")).get("id"));
        });
        s.on("Comic/share_group", c -> {
            c.need("id");
            return share(c, 3, WorksActions.group(c, c.p("id")).get("group_id"));
        });
        s.on("Comic/comic_del", c -> {
            c.need("id");
            c.store.list("comics").remove(ownComic(c, c.p("id")));
            return map("comic_id", c.p("id"));
        });
        // how long the session user read or watched a work (type 101 comic, 121 movie; stay_time in seconds), as the
        // reader reports it on leaving; kept in "work_stay_times"
        s.on("ActionLog/count_work_stay_time", c -> {
            c.need("type", "works_id");
            c.store.list("work_stay_times").add(map("type", c.num("type", 0), "works_id", c.p("works_id"), "author_id", c.p("author_id"),
                    "group_id", c.p("group_id"), "stay_time", c.num("stay_time", 0), "user_id", c.userId(), "time", Call.now()));
            return map();
        });
        // ... and how long a listener stayed in a live (type 201) on leaving it; kept in "live_stay_times"
        s.on("ActionLog/count_live_broadcast_stay_time", c -> {
            c.need("live_id");
            c.store.list("live_stay_times").add(map("type", c.num("type", 0), "live_id", c.p("live_id"), "host_id", c.p("host_id"),
                    "stay_time", c.num("stay_time", 0), "user_id", c.userId(), "time", Call.now()));
            return map();
        });
        // the session user's comics, drafts too, as the store keeps them (Comics: the serial page's add-to-serial list)
        s.on("Comic/my_comics", c -> WorksActions.dated(c.page(Call.where(c.store.list("comics"), "author_id", c.needUser().get("user_id")))));
        // a new column of a channel, appended after its columns
        s.on("Channel/add_column", c -> {
            c.need("channel_id", "name", "type");
            c.needUser();
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            Map<String, Object> col = map("column_id", c.store.newId(), "channel_id", ch.get("channel_id"),
                    "name", c.p("name"), "type", c.num("type", 1), "is_public", c.num("is_public", 1));
            c.store.list("channel_columns").add(col);
            return column(c, col, false);
        });
        s.on("Channel/edit_column", c -> {
            c.need("column_id", "name");
            c.needUser();
            Map<String, Object> col = column(c, c.p("column_id"));
            col.put("name", c.p("name"));
            col.put("is_public", c.num("is_public", 1));
            return map();
        });
        s.on("Channel/delete_column", c -> {
            c.need("column_id");
            c.needUser();
            Map<String, Object> col = column(c, c.p("column_id"));
            if (!Call.where(c.store.list("channel_contents"), "column_id", col.get("column_id")).isEmpty()) {
                throw new Call.Fail("error_2004", "the column still holds works");
            }
            c.store.list("channel_columns").remove(col);
            return map();
        });
        // works (comma-joined obj_ids) taken out of a column
        s.on("Channel/remove_channel_content", c -> {
            c.need("column_id", "content_ids");
            c.needUser();
            c.store.list("channel_contents").removeAll(columnWorks(c, column(c, c.p("column_id")), c.p("content_ids")));
            return map();
        });
        // works (comma-joined obj_ids) moved from one column to another; they are no longer shown on the home
        s.on("Channel/remove_to_column", c -> {
            c.need("src_column_id", "dest_column_id", "content_ids");
            c.needUser();
            Map<String, Object> dest = column(c, c.p("dest_column_id"));
            for (Map<String, Object> w : columnWorks(c, column(c, c.p("src_column_id")), c.p("content_ids"))) {
                if (!w.get("column_id").equals(dest.get("column_id"))) {
                    w.put("column_id", dest.get("column_id"));
                    w.put("show", 0);
                }
            }
            return map();
        });
        // the new order of a channel's columns, as comma-joined column ids
        s.on("Channel/sort_column", c -> {
            c.need("channel_id", "column_ids");
            c.needUser();
            List<Map<String, Object>> all = c.store.list("channel_columns");
            List<Map<String, Object>> mine = Call.where(all, "channel_id", ChannelActions.channel(c, c.p("channel_id")).get("channel_id"));
            List<String> ids = Arrays.asList(c.p("column_ids").split(","));
            for (Map<String, Object> col : mine) {
                if (!ids.contains(String.valueOf(col.get("column_id")))) throw new Call.Fail("error_2003", "no such column");
            }
            all.removeAll(mine);
            for (String id : ids) all.addAll(Call.where(mine, "column_id", id.trim()));
            return map();
        });
        // the columns of a channel for its managers (type 0: all types)
        s.on("Channel/get_column_list", c -> {
            c.need("channel_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> col : Call.where(c.store.list("channel_columns"), "channel_id",
                    ChannelActions.channel(c, c.p("channel_id")).get("channel_id"))) {
                if (c.num("type", 0) == 0 || c.num("type", 0) == (int) col.get("type")) out.add(column(c, col, false));
            }
            return map("counts", out.size(), "list", out);
        });
        // the columns of a channel with the works each shows on the channel's home
        s.on("Channel/get_column_show_list", c -> {
            c.need("channel_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> col : Call.where(c.store.list("channel_columns"), "channel_id",
                    ChannelActions.channel(c, c.p("channel_id")).get("channel_id"))) {
                out.add(column(c, col, true));
            }
            return map("column_num", out.size(), "column_list", out);
        });
        // the works of a column, a page after last_id, with those shown on the channel's home
        s.on("Channel/get_column_content_list", c -> {
            c.need("column_id");
            Map<String, Object> col = column(c, c.p("column_id"));
            List<Map<String, Object>> works = Call.where(c.store.list("channel_contents"), "column_id", col.get("column_id"));
            List<String> shown = new ArrayList<>();
            for (Map<String, Object> w : Call.where(works, "show", 1)) shown.add(String.valueOf(w.get("obj_id")));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> w : c.page(works)) {
                Map<String, Object> one = new java.util.LinkedHashMap<>(w);
                one.remove("column_id");
                one.remove("show");
                out.add(one);
            }
            return map("list", out, "show_num", Math.min(COLUMN_SHOW_NUM, works.size()), "select_list", shown, "counts", works.size());
        });
        // the works a column shows on the channel's home, as comma-joined obj ids
        s.on("Channel/add_column_show", c -> {
            c.need("column_id", "content_ids");
            Map<String, Object> col = column(c, c.p("column_id"));
            needManager(c, ChannelActions.channel(c, String.valueOf(col.get("channel_id"))));
            List<Map<String, Object>> works = Call.where(c.store.list("channel_contents"), "column_id", col.get("column_id"));
            List<String> ids = new ArrayList<>();
            for (String id : c.p("content_ids").split(",")) {
                if (Call.where(works, "obj_id", id.trim()).isEmpty()) throw new Call.Fail("error_2014", "no such work in the column");
                if (!ids.contains(id.trim())) ids.add(id.trim());
            }
            if (ids.size() != Math.min(COLUMN_SHOW_NUM, works.size())) throw new Call.Fail("error_2015", "not the number of works the column shows");
            for (Map<String, Object> w : works) w.put("show", ids.contains(String.valueOf(w.get("obj_id"))) ? 1 : 0);
            return map();
        });
        registerMembers(s);
        registerSchool(s);
        registerManuscripts(s);
        ChannelReviewActions.register(s);
        ChannelReadActions.register(s);
        registerRewardRanking(s);
        // a channel's messages of one kind for one of its members, with the other kind's unread count
        s.on("Channel/channel_noti", c -> {
            c.need("channel_id", "type");
            Map<String, Object> u = c.needUser();
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            if (member(c, ch.get("channel_id"), u.get("user_id")) == null) throw new Call.Fail("error_2007", "not a member of the channel");
            List<Map<String, Object>> all = Call.where(c.store.list("channel_notices"), "channel_id", ch.get("channel_id"));
            List<Map<String, Object>> reads = Call.where(c.store.list("channel_notice_reads"), "user_id", u.get("user_id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> n : c.page(Call.where(all, "kind", c.num("type", 1)))) {
                Map<String, Object> one = new java.util.LinkedHashMap<>(n);
                one.remove("kind");
                one.remove("channel_id");
                one.put("read_status", Call.where(reads, "id", n.get("id")).isEmpty() ? "Unread" : "Read");
                out.add(one);
                if (Call.where(reads, "id", n.get("id")).isEmpty()) c.store.list("channel_notice_reads").add(map("id", n.get("id"), "user_id", u.get("user_id")));
            }
            int otherUnread = 0;
            for (Map<String, Object> n : Call.where(all, "kind", c.num("type", 1) == 1 ? 2 : 1)) {
                if (Call.where(reads, "id", n.get("id")).isEmpty()) otherUnread++;
            }
            return map("messages", out, "other_unread_count", otherUnread);
        });
        // one works message of a channel in full, for its members
        s.on("Channel/channel_noti_info", c -> {
            c.need("channel_id", "noti_id");
            Map<String, Object> me = c.needUser();
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            if (member(c, ch.get("channel_id"), me.get("user_id")) == null) throw new Call.Fail("error_2007", "not a member of the channel");
            List<Map<String, Object>> found = Call.where(Call.where(c.store.list("channel_notices"), "channel_id", ch.get("channel_id")), "id", c.p("noti_id"));
            if (found.isEmpty()) throw new Call.Fail("error_2013", "no such message");
            Map<String, Object> n = found.get(0);
            Map<String, Object> u = c.store.users.get(String.valueOf(n.get("user_id")));
            return map("noti_info", map("time", n.get("time"), "content", n.get("content"), "works_classify", String.valueOf(n.get("obj_type")),
                    "status", n.get("exit_status"), "status_explain", n.getOrDefault("status_explain", ""),
                    "user", u == null ? null : map("user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"),
                            "identity_level", u.getOrDefault("identity_level", 0))));
        });
        // the user's movie serials ("movie_groups" as MovieActions keeps them), newest first, with their singles' count
        s.on("AdventureGame/get_my_game_group_list", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : c.page(Call.where(c.store.list("movie_groups"), "user_id", u.get("user_id")))) {
                out.add(map("group_id", g.get("group_id"), "title", g.get("title"), "title_image", g.getOrDefault("title_image", ""),
                        "latest_index", Call.where(c.store.list("movie_singles"), "group_id", g.get("group_id")).size()));
            }
            return map("list", out);
        });
        // the author deletes one of their movie serials
        s.on("AdventureGame/delele_game_group", c -> {
            c.need("group_id");
            c.store.list("movie_groups").remove(MovieActions.ownGroup(c, c.needUser().get("user_id")));
            return map("group_id", c.p("group_id"));
        });
        // the user's drama serials, newest first: state 1 once put forward to a channel, else 3
        s.on("ChumanDramaGroup/get_manage_drama_group_list", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : c.page(Call.where(c.store.list("drama_groups"), "user_id", u.get("user_id")))) {
                out.add(map("group_id", g.get("group_id"), "title", g.get("title"), "title_image", g.getOrDefault("title_image", ""),
                        "state", Call.where(Call.where(c.store.list("channel_manuscripts"), "obj_id", g.get("group_id")), "obj_type", "2").isEmpty() ? 3 : 1,
                        "drama_num", Call.where(c.store.list("dramas"), "group_id", g.get("group_id")).size(),
                        "comic_count", Call.where(c.store.list("dramas"), "group_id", g.get("group_id")).size()));
            }
            return map("group_list", out);
        });
        // the user's single dramas, newest first (also under UserSingleComic's names: single_id, last_update,
        // published, plays_word_count)
        s.on("ChumanDrama/get_manage_drama_list", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> d : c.page(Call.where(c.store.list("dramas"), "user_id", u.get("user_id")))) {
                String mtime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(new java.util.Date(Call.num(d.get("created")) * 1000L));
                out.add(map("drama_id", d.get("drama_id"), "title", d.get("title"), "title_image", d.getOrDefault("title_image", ""),
                        "mtime", mtime, "state", 3, "is_release", Call.num(d.get("is_release")), "word_num", Call.num(d.get("word_num")),
                        "single_id", d.get("drama_id"), "last_update", mtime, "published", Call.num(d.get("is_release")),
                        "plays_word_count", Call.num(d.get("word_num"))));
            }
            return map("drama_list", out);
        });
        // a finished share of a drama (obj_type 14)
        s.on("ChumanDrama/share_drama", c -> {
            c.need("drama_id");
            return share(c, 14, drama(c, c.p("drama_id")).get("drama_id"));
        });
        // a gift to a drama's author (drama_id), or to a drama serial's (group_id): paid and kept in "gifts" under that id
        s.on("ChumanDrama/give_drama_gift", c -> {
            c.need("drama_id");
            Map<String, Object> gift = UserCentreActions.giveGift(c, String.valueOf(drama(c, c.p("drama_id")).get("drama_id")));
            c.store.list("gifts").get(0).put("drama_id", c.store.list("gifts").get(0).remove("comic_id"));
            return gift;
        });
        // the user's single dramas that are in no serial yet, newest first, to add to one
        s.on("ChumanDramaGroup/get_can_group_drama_list", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            List<Map<String, Object>> free = new ArrayList<>();
            for (Map<String, Object> d : Call.where(c.store.list("dramas"), "user_id", u.get("user_id"))) {
                if (String.valueOf(d.getOrDefault("group_id", "")).isEmpty()) free.add(d);
            }
            for (Map<String, Object> d : c.page(free)) {
                out.add(map("drama_id", d.get("drama_id"), "title", d.get("title"), "title_image", d.getOrDefault("title_image", ""),
                        "mtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(new java.util.Date(Call.num(d.get("created")) * 1000L)),
                        "word_num", Call.num(d.get("word_num"))));
            }
            return map("drama_list", out);
        });
        // the author adds own dramas of no serial (drama_id_str, comma-joined) to the end of a serial of theirs
        s.on("ChumanDramaGroup/add_drama_to_group", c -> {
            c.need("group_id", "drama_id_str");
            Map<String, Object> g = ownDramaGroup(c);
            List<Map<String, Object>> picked = new ArrayList<>();
            for (String id : c.p("drama_id_str").split(",")) {
                List<Map<String, Object>> found = Call.where(c.store.list("dramas"), "drama_id", id.trim());
                if (found.isEmpty() || !String.valueOf(g.get("user_id")).equals(String.valueOf(found.get(0).get("user_id")))) {
                    throw new Call.Fail("error_1904", "no such drama");
                }
                if (!String.valueOf(found.get(0).getOrDefault("group_id", "")).isEmpty()) throw new Call.Fail("error_1905", "the drama is in a serial");
                picked.add(found.get(0));
            }
            int last = Call.where(c.store.list("dramas"), "group_id", g.get("group_id")).size();
            for (Map<String, Object> d : picked) {
                d.put("group_id", String.valueOf(g.get("group_id")));
                d.put("group_index", ++last);
            }
            return map("group_id", g.get("group_id"));
        });
        // the author's new order of a serial's dramas: drama_id_str names every drama of it, first first
        s.on("ChumanDramaGroup/sort_drama_group", c -> {
            c.need("group_id", "drama_id_str");
            Map<String, Object> g = ownDramaGroup(c);
            List<Map<String, Object>> in = Call.where(c.store.list("dramas"), "group_id", g.get("group_id"));
            List<String> ids = Arrays.asList(c.p("drama_id_str").split(","));
            if (ids.size() != in.size()) throw new Call.Fail("error_1906", "the order must name every drama of the serial");
            for (Map<String, Object> d : in) {
                if (!ids.contains(String.valueOf(d.get("drama_id")))) throw new Call.Fail("error_1906", "the order must name every drama of the serial");
            }
            for (Map<String, Object> d : in) d.put("group_index", ids.indexOf(String.valueOf(d.get("drama_id"))) + 1);
            return map("group_id", g.get("group_id"));
        });
        // every user's drama serials, latest updated first (a serial's last drama, else its creation), for the plays home
        s.on("ChumanDramaGroup/get_update_drama_group_list", c -> map("list_wrapper", dramaGroupRows(c, updatedFirst(c, c.store.list("drama_groups")))));
        // the drama serials of one story tag (category: a tag id): type 1 most viewed first, else latest updated first
        s.on("ChumanDramaGroup/get_category_drama_group_list", c -> {
            c.need("category");
            List<Map<String, Object>> in = new ArrayList<>();
            for (Map<String, Object> g : c.store.list("drama_groups")) {
                if (Arrays.asList(String.valueOf(g.getOrDefault("category", "")).split(",")).contains(c.p("category"))) in.add(g);
            }
            in = updatedFirst(c, in);
            if ("1".equals(c.p("type"))) in.sort((a, b) -> Integer.compare(Call.num(b.get("view_num")), Call.num(a.get("view_num"))));
            return map("list_wrapper", dramaGroupRows(c, in));
        });
        // the plays home's recommend tab: the drama serials that a channel has taken in, latest contribution first
        s.on("ChumanDramaGroup/get_drama_contribute_list", c -> {
            List<Map<String, Object>> in = new ArrayList<>();
            for (Map<String, Object> m : Call.where(Call.where(c.store.list("channel_manuscripts"), "obj_type", "2"), "status", 2)) {
                for (Map<String, Object> g : Call.where(c.store.list("drama_groups"), "group_id", m.get("obj_id"))) {
                    if (!in.contains(g)) in.add(g);
                }
            }
            return map("list", dramaGroupRows(c, in));
        });
        // the session user likes a serial (obj_type 3 comic, 13 drama, 21 movie) once
        s.on("Creation/like_group", c -> {
            c.need("obj_type", "obj_id");
            return likeGroup(c, c.p("obj_type"), c.p("obj_id"));
        });
        // the drama serial page's like button: a like of obj_type 13
        s.on("ChumanDramaGroup/like_drama_group", c -> {
            c.need("group_id");
            return likeGroup(c, "13", c.p("group_id"));
        });
        s.on("ChumanDramaGroup/give_drama_group_gift", c -> {
            c.need("group_id");
            List<Map<String, Object>> found = Call.where(c.store.list("drama_groups"), "group_id", c.p("group_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1902", "no such serial");
            Map<String, Object> gift = UserCentreActions.giveGift(c, String.valueOf(found.get(0).get("group_id")));
            c.store.list("gifts").get(0).put("drama_group_id", c.store.list("gifts").get(0).remove("comic_id"));
            return gift;
        });
        // the author takes dramas (drama_id_str, comma-joined) out of a serial of theirs; the others close up
        s.on("ChumanDramaGroup/del_drama_from_group", c -> {
            c.need("group_id", "drama_id_str");
            Map<String, Object> g = ownDramaGroup(c);
            List<Map<String, Object>> in = Call.where(c.store.list("dramas"), "group_id", g.get("group_id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : c.p("drama_id_str").split(",")) {
                List<Map<String, Object>> found = Call.where(in, "drama_id", id.trim());
                if (found.isEmpty()) throw new Call.Fail("error_1904", "no such drama in the serial");
                out.add(found.get(0));
            }
            for (Map<String, Object> d : out) {
                d.put("group_id", "");
                d.put("group_index", 0);
            }
            in.removeAll(out);
            in.sort((a, b) -> Integer.compare(Call.num(a.get("group_index")), Call.num(b.get("group_index"))));
            for (int k = 0; k < in.size(); k++) in.get(k).put("group_index", k + 1);
            return map("group_id", g.get("group_id"));
        });
        // a drama serial's page head: the serial with its author, the session user's like and subscription
        // ("group_follows"), its first drama, the channels that took it in and its comment count
        s.on("Creation/get_drama_group_info", c -> {
            c.need("group_id");
            List<Map<String, Object>> found = Call.where(c.store.list("drama_groups"), "group_id", c.p("group_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1902", "no such serial");
            return map("group_info", dramaGroupInfo(c, found.get(0)));
        });
        // the serials user_id liked, latest like first
        s.on("UserHomePage/get_like_book_info", c -> {
            c.need("user_id");
            return map("list", likedRows(c, c.page(likes(c, UserActions.user(c, c.p("user_id")).get("user_id")))));
        });
        // a drama serial's dramas by group_index: sort_type 1 first first, else last first; pagesize 0 gives all
        s.on("Creation/get_group_dramas_list", c -> {
            c.need("group_id");
            List<Map<String, Object>> in = new ArrayList<>(Call.where(c.store.list("dramas"), "group_id", c.p("group_id")));
            in.sort((a, b) -> Integer.compare(Call.num(a.get("group_index")), Call.num(b.get("group_index"))));
            if (!"1".equals(c.p("sort_type"))) java.util.Collections.reverse(in);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> d : c.num("pagesize", 20) == 0 ? in : c.page(in)) {
                out.add(map("drama_id", d.get("drama_id"), "group_id", d.get("group_id"), "title", d.get("title"),
                        "title_image", d.getOrDefault("title_image", ""), "group_index", Call.num(d.get("group_index")),
                        "like_num", Call.num(d.get("like_num")), "word_num", Call.num(d.get("word_num")),
                        "update_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(new java.util.Date(Call.num(d.get("created")) * 1000L))));
            }
            return map("list", out);
        });
        // a comic serial's grade page, its author's only: the serial with its level (phase, level, max_star_num,
        // cur_star_num of the serial; a new serial is at phase 1, level 1 with no stars of 5), its tasks
        // ("group_tasks": group_id, list_name, task_list) and its comics as update records, newest first
        s.on("GroupTask/get_comic_group_task_list", c -> {
            c.need("group_id");
            Map<String, Object> g = ownComicSerial(c);
            return gradeInfo(c, g, g.get("name"), g.get("created"), WorksActions.comics(c, c.p("group_id"), false));
        });
        // a drama serial's and a movie serial's grade pages likewise, with their dramas and singles, last placed first
        s.on("GroupTask/get_drama_group_task_list", c -> {
            c.need("group_id");
            Map<String, Object> g = ownDramaGroup(c);
            return gradeInfo(c, g, g.get("title"), g.get("created"), lastPlacedFirst(Call.where(c.store.list("dramas"), "group_id", g.get("group_id"))));
        });
        s.on("GroupTask/get_game_group_task_list", c -> {
            c.need("group_id");
            Map<String, Object> g = MovieActions.ownGroup(c, c.needUser().get("user_id"));
            return gradeInfo(c, g, g.get("title"), g.get("create_time"), lastPlacedFirst(Call.where(c.store.list("movie_singles"), "group_id", g.get("group_id"))));
        });
        // a serial's (comic, drama or movie) track, newest first, for the works pages
        for (String a : new String[]{"Creation/get_comic_group_track", "Creation/get_drama_group_track", "Creation/get_game_group_track"}) {
            s.on(a, c -> {
                c.need("group_id");
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> t : c.page(Call.where(c.store.list("group_tracks"), "group_id", c.p("group_id")))) {
                    out.add(map("noti_id", t.getOrDefault("id", ""), "type", Call.num(t.getOrDefault("type", 1)), "type_icon", t.getOrDefault("type_icon", ""),
                            "content", t.get("content"), "content_icon", t.getOrDefault("content_icon", new ArrayList<>()), "created", t.get("created"),
                            "star_num", t.getOrDefault("star_num", "")));
                }
                return map("list", out);
            });
        }
        // a serial's production record, newest first
        s.on("Comic/group_track", c -> {
            c.need("id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : c.page(Call.where(c.store.list("group_tracks"), "group_id", c.p("id")))) {
                out.add(map("title", t.get("title"), "content", t.get("content"), "created", t.get("created"), "sp_type", t.get("sp_type")));
            }
            return map("notification_list", out);
        });
        // the posts recommended under a post: the other posts of its region
        s.on("Post/get_subscribed_post_list", c -> {
            c.need("post_id", "region_id");
            List<Map<String, Object>> others = new ArrayList<>();
            for (Map<String, Object> p : Call.where(c.store.list("region_posts"), "region_id", c.p("region_id"))) {
                if (!c.p("post_id").equals(String.valueOf(p.get("post_id")))) others.add(p);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : c.page(others)) {
                Map<String, Object> one = new java.util.LinkedHashMap<>(p);
                Map<String, Object> u = c.store.users.get(String.valueOf(p.get("user_id")));
                one.put("type", 5);
                one.put("user_info", map("user_id", p.get("user_id"), "nickname", u == null ? "" : u.get("nickname"),
                        "avatar", u == null ? "" : u.get("avatar")));
                one.put("comment_num", Call.where(c.store.list("region_post_comments"), "post_id", p.get("post_id")).size());
                one.put("has_like", Call.where(Call.where(c.store.list("region_post_likes"), "post_id", p.get("post_id")), "user_id", c.userId()).isEmpty() ? 0 : 1);
                out.add(one);
            }
            return map("list", out);
        });
        // all web comics: the works of the featured web-comic blocks
        s.on("Comic/web_comic_list", c -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> block : Call.where(c.store.list("home_content"), "category", 11)) {
                if (!(block.get("content_list") instanceof List)) continue;
                for (Object o : (List<?>) block.get("content_list")) {
                    Map<?, ?> w = (Map<?, ?>) o;
                    StringBuilder tags = new StringBuilder();
                    if (w.get("obj_tag") instanceof List) {
                        for (Object t : (List<?>) w.get("obj_tag")) tags.append(tags.length() == 0 ? "" : " ").append(t);
                    }
                    all.add(map("web_id", w.get("obj_id"), "title", w.get("obj_name"), "title_image", w.get("obj_img"),
                            "intro", w.get("obj_desc"), "tag", tags.toString(), "comic_url", w.get("obj_url")));
                }
            }
            return map("web_list", c.page(all));
        });
    }

    private static void registerManuscripts(StubServer s) {
        s.on("App/get_menu_list", c -> map("list", Call.where(c.store.list("app_menus"), "modules", c.p("modules"))));
        // the channels the user follows, as places to put a work forward to
        s.on("Manuscript/follow_channel_list", c -> {
            c.need("group_id");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> f : Call.where(c.store.list("channel_follows"), "user_id", u.get("user_id"))) {
                mine.addAll(Call.where(c.store.list("channels"), "channel_id", f.get("channel_id")));
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> ch : c.page(mine)) out.add(submitChannel(c, ch));
            return map("list", out);
        });
        // the session user's comic (obj_type 1) and drama (2) serials, each with where it stands in the channel
        // (0 not put forward) and in how many channels it is
        s.on("Manuscript/submit_channel", c -> {
            c.need("channel_id");
            Map<String, Object> u = c.needUser();
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            List<Map<String, Object>> works = new ArrayList<>();
            for (Map<String, Object> g : Call.where(c.store.list("comic_groups"), "user_id", u.get("user_id"))) {
                works.add(map("obj_id", g.get("group_id"), "obj_type", 1, "obj_name", g.get("name"), "obj_img", g.getOrDefault("title_image", ""),
                        "count", WorksActions.comics(c, String.valueOf(g.get("group_id")), true).size()));
            }
            for (Map<String, Object> g : Call.where(c.store.list("drama_groups"), "user_id", u.get("user_id"))) {
                works.add(map("obj_id", g.get("group_id"), "obj_type", 2, "obj_name", g.get("title"), "obj_img", g.getOrDefault("title_image", ""),
                        "count", Call.where(c.store.list("dramas"), "group_id", g.get("group_id")).size()));
            }
            List<Map<String, Object>> out = c.page(works);
            for (Map<String, Object> w : out) {
                String id = String.valueOf(w.get("obj_id")), type = String.valueOf(w.get("obj_type"));
                w.put("status", manuscriptStatus(c, ch.get("channel_id"), id, Integer.parseInt(type)));
                w.put("cur_chnl", Call.where(Call.where(c.store.list("channel_manuscripts"), "obj_id", id), "obj_type", type).size());
            }
            return map("list", out);
        });
        // the channels whose title holds the keyword (all for an empty one)
        s.on("Manuscript/search_channel_list", c -> {
            c.need("group_id");
            List<Map<String, Object>> hits = new ArrayList<>();
            for (Map<String, Object> ch : c.store.list("channels")) {
                if (String.valueOf(ch.get("title")).contains(c.p("keyword"))) hits.add(ch);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> ch : c.page(hits)) out.add(submitChannel(c, ch));
            return map("list", out);
        });
        // the author asks to take a work that the channel took in out of it
        s.on("Manuscript/quit_channel", c -> {
            c.need("obj_id", "channel_id");
            Map<String, Object> u = c.needUser();
            String type = c.p("obj_type").isEmpty() ? "1" : c.p("obj_type");
            List<Map<String, Object>> found = Call.where(Call.where(Call.where(Call.where(c.store.list("channel_manuscripts"),
                    "channel_id", c.p("channel_id")), "obj_id", c.p("obj_id")), "obj_type", type), "user_id", u.get("user_id"));
            if (found.isEmpty()) throw new Call.Fail("error_2011", "no such work in the channel");
            Map<String, Object> m = found.get(0);
            if (!"2".equals(String.valueOf(m.get("status"))) || "1".equals(String.valueOf(m.get("quit_st")))) {
                throw new Call.Fail("error_2012", "the work is not taken in or already asked to leave");
            }
            m.put("quit_st", 1);
            Map<String, Object> g = "1".equals(type) ? CreationActions.group(c, c.p("obj_id")) : map();
            c.store.list("channel_notices").add(0, map("id", c.store.newId(), "channel_id", m.get("channel_id"), "kind", 1,
                    "type", "WorksExit", "sp_type", 0, "target_id", c.p("obj_id"), "obj_type", Integer.parseInt(type),
                    "image", g.getOrDefault("cover", ""), "title", g.getOrDefault("title", ""), "content", c.p("quit_desc"),
                    "time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()), "user_id", u.get("user_id"),
                    "exit_status", "WaitExit", "status_explain", "等待退出"));
            return map();
        });
        // the old search page's channels to put a work (obj_id, obj_type) forward to: those whose title
        // holds the keyword, but the official channel ("1"), which official_channel answers; rating is
        // the share of the channel's manuscripts it took in
        s.on("Manuscript/channel_list", c -> {
            c.need("obj_id");
            List<Map<String, Object>> hits = new ArrayList<>();
            for (Map<String, Object> ch : c.store.list("channels")) {
                if (!"1".equals(String.valueOf(ch.get("channel_id"))) && String.valueOf(ch.get("title")).contains(c.p("keyword"))) hits.add(ch);
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> ch : c.page(hits)) {
                Map<String, Object> row = submitChannel(c, ch, c.p("obj_id"), c.num("obj_type", 1));
                List<Map<String, Object>> all = Call.where(c.store.list("channel_manuscripts"), "channel_id", ch.get("channel_id"));
                int taken = Call.where(all, "status", 2).size();
                row.put("rating", all.isEmpty() ? "0%" : (taken * 100 / all.size()) + "%");
                out.add(row);
            }
            return map("list", out);
        });
        // the official channel ("1") with the day's places left (its day_quota less today's works put forward
        // to it), and of the channels that take works (max_chnl) how many the work may still go to (cur_chnl)
        s.on("Manuscript/official_channel", c -> {
            c.need("obj_id");
            int type = c.num("obj_type", 1);
            Map<String, Object> official = ChannelActions.channel(c, "1");
            int max = 0, cur = 0;
            for (Map<String, Object> ch : c.store.list("channels")) {
                if (!"1".equals(String.valueOf(ch.get("allow_pos")))) continue;
                max++;
                int st = manuscriptStatus(c, ch.get("channel_id"), c.p("obj_id"), type);
                if (st != 1 && st != 2) cur++;
            }
            int today = 0;
            for (Map<String, Object> m : Call.where(c.store.list("channel_manuscripts"), "channel_id", "1")) {
                if (String.valueOf(m.get("time")).startsWith(Call.today())) today++;
            }
            Map<String, Object> row = submitChannel(c, official, c.p("obj_id"), type);
            row.put("left_num", Math.max(0, Call.num(official.get("day_quota")) - today));
            return map("cur_chnl", cur, "max_chnl", max, "official_channel", row);
        });
        // the author puts a work forward to a channel
        s.on("Manuscript/post_channel", c -> {
            c.need("group_id", "channel_id");
            Map<String, Object> u = c.needUser();
            int type = c.num("is_anim", 1);
            Map<String, Object> g = type == 1 ? CreationActions.group(c, c.p("group_id")) : null;
            if (g != null && !String.valueOf(u.get("user_id")).equals(String.valueOf(g.getOrDefault("user_id", g.get("author_id"))))) {
                throw new Call.Fail("error_1902", "no such serial");
            }
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            if (!"1".equals(String.valueOf(ch.get("allow_pos")))) throw new Call.Fail("error_2009", "the channel takes no works");
            int was = manuscriptStatus(c, ch.get("channel_id"), c.p("group_id"), type);
            if (was == 1 || was == 2) {
                throw new Call.Fail("error_2010", "the work is already waiting or taken in");
            }
            // a refused work may be put forward again: its refused manuscript gives way to the new one
            c.store.list("channel_manuscripts").removeAll(manuscripts(c, ch.get("channel_id"), c.p("group_id"), type));
            int status = "1".equals(String.valueOf(ch.get("need_audit"))) ? 1 : 2;
            c.store.list("channel_manuscripts").add(0, map("channel_id", ch.get("channel_id"), "title", ch.get("title"),
                    "title_image", ch.get("title_image"), "desc", ch.get("desc"), "channel_type", 1,
                    "obj_id", c.p("group_id"), "obj_type", String.valueOf(type), "user_id", u.get("user_id"), "status", status,
                    "log_id", c.store.newId(), "time", Call.nowToMinute()));
            return map("entry_num", Call.where(Call.where(c.store.list("channel_manuscripts"), "obj_id", c.p("group_id")),
                    "obj_type", String.valueOf(type)).size(), "status", status);
        });
    }

    private static void registerRewardRanking(StubServer s) {
        s.on("UserExtend/get_gift_rank_info", c -> {
            c.need("group_id");
            Map<String, Object> g = CreationActions.group(c, c.p("group_id"));
            return rankInfo(c, g.get("group_id"), g.getOrDefault("title", g.get("name")), giftRank(c, g));
        });
        s.on("UserExtend/get_gift_rank_list", c -> {
            c.need("group_id");
            return map("list", giftRank(c, CreationActions.group(c, c.p("group_id"))));
        });
        // a gift to the author of a comic serial, kept under the serial's id, which its ranking sums
        s.on("UserExtend/give_group_gift", c -> {
            c.need("group_id");
            return UserCentreActions.giveGift(c, String.valueOf(CreationActions.group(c, c.p("group_id")).get("group_id")));
        });
        // a movie serial's reward ranking: the gifts given to it (AdventureGame/give_group_gift)
        s.on("AdventureGame/get_gift_rank_info", c -> {
            Map<String, Object> g = movieGroup(c);
            return rankInfo(c, g.get("group_id"), g.get("title"), giftRank(c, "movie_group_id", java.util.Collections.singletonList(String.valueOf(g.get("group_id")))));
        });
        s.on("AdventureGame/get_gift_rank_list", c -> map("list",
                giftRank(c, "movie_group_id", java.util.Collections.singletonList(String.valueOf(movieGroup(c).get("group_id"))))));
        // a gift to the author of a movie serial: paid from the giver's gems or coins, kept in "gifts"
        s.on("AdventureGame/give_group_gift", c -> {
            c.need("gift_id", "receiver_id");
            Map<String, Object> g = movieGroup(c);
            Map<String, Object> u = c.needUser();
            Map<String, Object> to = UserActions.user(c, c.p("receiver_id"));
            List<Map<String, Object>> gift = Call.where(c.store.list("gift_catalogue"), "id", c.p("gift_id"));
            if (gift.isEmpty()) throw new Call.Fail("error_888", "no such gift: " + c.p("gift_id"));
            int price = Integer.parseInt(String.valueOf(gift.get(0).get("price"))), currency = Integer.parseInt(String.valueOf(gift.get(0).get("currency_type")));
            String purse = currency == 1 ? "gems" : "coins";
            int has = Integer.parseInt(String.valueOf(u.getOrDefault(purse, 0)));
            if (has < price) throw currency == 1 ? new Call.Fail("error_1701", "not enough gems") : new Call.Fail("error_340", "not enough coins");
            u.put(purse, has - price);
            c.store.list("gifts").add(0, map("log_id", c.store.list("gifts").size() + 1, "user_id", u.get("user_id"), "to_user_id", to.get("user_id"),
                    "gift_id", gift.get(0).get("id"), "title", gift.get(0).get("title"), "price", price, "currency_type", currency,
                    "movie_group_id", g.get("group_id"), "create_time", Call.nowToMinute()));
            return map("result", 1, "currency_type", currency, "receiver_value", price, "receiver_exp", 0, "giver_exp", 0,
                    "asset", map("coins", u.getOrDefault("coins", 0), "gems", u.getOrDefault("gems", 0)), "exp_total", 0, "exp_val", 0, "medal_name", "");
        });
    }

    /** What a movie serial was given, as its page shows it ("gift"). */
    static Map<String, Object> movieGifts(Call c, Object groupId) {
        int gems = 0, coins = 0;
        for (Map<String, Object> r : giftRank(c, "movie_group_id", java.util.Collections.singletonList(String.valueOf(groupId)))) {
            gems += (int) r.get("gems");
            coins += (int) r.get("coins");
        }
        return map("diamond_num", gems, "coin_num", coins);
    }

    private static Map<String, Object> movieGroup(Call c) {
        c.need("group_id");
        List<Map<String, Object>> found = Call.where(c.store.list("movie_groups"), "group_id", c.p("group_id"));
        if (found.isEmpty()) throw new Call.Fail("error_1904", "no such serial");
        return found.get(0);
    }

    /** A ranking's head: the totals and where the session user stands. */
    private static Map<String, Object> rankInfo(Call c, Object groupId, Object groupName, List<Map<String, Object>> rank) {
        int gems = 0, coins = 0, myRank = 0;
        Map<String, Object> mine = null;
        for (int i = 0; i < rank.size(); i++) {
            gems += (int) rank.get(i).get("gems");
            coins += (int) rank.get(i).get("coins");
            if (String.valueOf(rank.get(i).get("user_id")).equals(c.userId())) {
                myRank = i + 1;
                mine = rank.get(i);
            }
        }
        Map<String, Object> u = c.user();
        return map("group_id", groupId, "group_name", groupName, "total_gift_gems", gems, "total_gift_coins", coins,
                "my_rank", myRank, "my_gift_gems", mine == null ? 0 : mine.get("gems"), "my_gift_coins", mine == null ? 0 : mine.get("coins"),
                "my_avatar", u == null ? "" : u.get("avatar"), "identity_level", u == null ? 0 : u.getOrDefault("identity_level", 0));
    }

    /** The givers to a serial with what each gave, most gems first, then most coins. */
    private static List<Map<String, Object>> giftRank(Call c, Map<String, Object> group) {
        List<String> ids = new ArrayList<>();
        ids.add(String.valueOf(group.get("group_id")));
        for (Map<String, Object> m : Call.where(c.store.list("comics"), "group_id", group.get("group_id"))) ids.add(String.valueOf(m.get("id")));
        return giftRank(c, "comic_id", ids);
    }

    /** The givers of the gifts whose field names one of the ids, most gems first, then most coins. */
    private static List<Map<String, Object>> giftRank(Call c, String field, List<String> ids) {
        Map<String, Map<String, Object>> byGiver = new java.util.LinkedHashMap<>();
        for (Map<String, Object> gift : c.store.list("gifts")) {
            if (!ids.contains(String.valueOf(gift.get(field)))) continue;
            String giver = String.valueOf(gift.get("user_id"));
            Map<String, Object> u = c.store.users.get(giver);
            Map<String, Object> row = byGiver.computeIfAbsent(giver, k -> map("user_id", giver, "user_name", u == null ? "" : u.get("nickname"),
                    "avatar", u == null ? "" : u.get("avatar"), "identity_level", u == null ? 0 : u.getOrDefault("identity_level", 0), "gems", 0, "coins", 0));
            String purse = "1".equals(String.valueOf(gift.get("currency_type"))) ? "gems" : "coins";
            row.put(purse, (int) row.get(purse) + Integer.parseInt(String.valueOf(gift.get("price"))));
        }
        List<Map<String, Object>> out = new ArrayList<>(byGiver.values());
        out.sort((a, b) -> (int) a.get("gems") != (int) b.get("gems") ? (int) b.get("gems") - (int) a.get("gems") : (int) b.get("coins") - (int) a.get("coins"));
        return out;
    }

    /** A channel as the put-forward lists show it, with where the asked work stands in it. */
    private static Map<String, Object> submitChannel(Call c, Map<String, Object> ch) {
        return submitChannel(c, ch, c.p("group_id"), c.num("is_anim", 1));
    }

    private static Map<String, Object> submitChannel(Call c, Map<String, Object> ch, String objId, int type) {
        List<String> tags = new ArrayList<>();
        for (String t : String.valueOf(ch.get("tags")).split(",")) {
            for (Map<String, Object> tag : c.store.list("tags")) {
                if (t.equals(String.valueOf(tag.getOrDefault("tag_id", tag.get("id"))))) tags.add(String.valueOf(tag.getOrDefault("tag_name", tag.get("name"))));
            }
        }
        return map("channel_id", ch.get("channel_id"), "title", ch.get("title"), "title_image", ch.get("title_image"),
                "desc", ch.get("desc"), "tags", String.join(",", tags), "channel_type", 1,
                "allow_pos", ch.getOrDefault("allow_pos", 0), "need_audit", ch.getOrDefault("need_audit", 0),
                "flw_str", Call.where(c.store.list("channel_follows"), "channel_id", ch.get("channel_id")).size(), "rvw_str", "",
                "status", manuscriptStatus(c, ch.get("channel_id"), objId, type));
    }

    /** 0 when the work was not put forward to the channel, else its manuscript's status. */
    private static int manuscriptStatus(Call c, Object channelId, String objId, int type) {
        List<Map<String, Object>> found = manuscripts(c, channelId, objId, type);
        return found.isEmpty() ? 0 : Integer.parseInt(String.valueOf(found.get(0).get("status")));
    }

    static List<Map<String, Object>> manuscripts(Call c, Object channelId, String objId, int type) {
        return Call.where(Call.where(Call.where(c.store.list("channel_manuscripts"), "channel_id", channelId),
                "obj_id", objId), "obj_type", String.valueOf(type));
    }

    private static void registerSchool(StubServer s) {
        // a short video published to the school's discussions; answers the new discussion's id
        s.on("Discussion/add_discussion", c -> {
            c.need("video_url", "title_image", "desc", "tag_id");
            Map<String, Object> u = c.needUser();
            if (Call.where(c.store.list("school_discussion_tags"), "id", c.p("tag_id")).isEmpty()) {
                throw new Call.Fail("error_3504", "no such discussion tag");
            }
            Map<?, ?> cover = (Map<?, ?>) Json.parse(c.p("title_image"));
            String id = c.store.newId();
            c.store.list("school_discussions").add(0, map("obj_id", id, "obj_type", 1, "desc", c.p("desc"),
                    "title_image", map("url", cover.get("url"), "width", cover.get("max_width"), "height", cover.get("max_height")),
                    "obj_url", c.p("video_url"), "user_id", u.get("user_id"), "tag_id", c.p("tag_id"), "selected", 0, "like_num", 0,
                    "length", c.num("length", 0), "is_public", c.num("is_public", 1), "publish_day", Call.today()));
            return id;
        });
        // may the session's user publish a discussion: status 1 while the day's discussions (operator
        // config "discussion_day_limit") are not used up
        s.on("Discussion/check_add_discussion", c -> {
            Map<String, Object> u = c.needUser();
            int limit = Call.num(c.store.config.getOrDefault("discussion_day_limit", 5));
            int used = Call.where(Call.where(c.store.list("school_discussions"), "user_id", u.get("user_id")), "publish_day", Call.today()).size();
            return map("status", used < limit ? 1 : 0, "message", used < limit ? "" : "no discussions left today");
        });
        // one course video with its likes and the course's next video; the user who opens it has studied it
        s.on("Academy/get_video_info", c -> {
            Map<String, Object> t = video(c);
            Map<String, Object> reader = c.user();
            if (reader != null && Call.where(Call.where(c.store.list("school_training_records"), "training_id", t.get("training_id")),
                    "user_id", reader.get("user_id")).isEmpty()) {
                c.store.list("school_training_records").add(map("training_id", t.get("training_id"), "user_id", reader.get("user_id")));
            }
            List<Map<String, Object>> course = Call.where(Call.where(c.store.list("school_trainings"), "course_id", t.get("course_id")), "type", 1);
            int at = course.indexOf(t);
            List<Map<String, Object>> likes = Call.where(c.store.list("school_training_likes"), "training_id", t.get("training_id"));
            Map<String, Object> maker = c.store.users.get(String.valueOf(t.get("user_id")));
            return map("video_info", map("training_id", t.get("training_id"), "title", t.get("title"), "title_image", t.get("title_image"),
                    "video_url", t.get("video_url"), "video_desc", t.getOrDefault("video_desc", ""),
                    "has_like", Call.where(likes, "user_id", c.userId()).isEmpty() ? 0 : 1, "like_num", likes.size(),
                    "next_training_id", at + 1 < course.size() ? course.get(at + 1).get("training_id") : null, "video_hls_key", t.getOrDefault("video_hls_key", ""), "token", ""),
                    "user_info", maker == null ? map("user_id", "", "nickname", "", "avatar", "")
                            : map("user_id", maker.get("user_id"), "nickname", maker.get("nickname"), "avatar", maker.get("avatar")));
        });
        s.on("Academy/like_course_training", c -> {
            Map<String, Object> u = c.needUser();
            Map<String, Object> t = video(c);
            if (Call.where(Call.where(c.store.list("school_training_likes"), "training_id", t.get("training_id")), "user_id", u.get("user_id")).isEmpty()) {
                c.store.list("school_training_likes").add(map("training_id", t.get("training_id"), "user_id", u.get("user_id")));
            }
            return map();
        });
        s.on("Comment/get_training_new_comment_list", c -> {
            Map<String, Object> t = video(c);
            List<Map<String, Object>> all = Call.where(c.store.list("school_training_comments"), "training_id", t.get("training_id"));
            return map("comment_data_list", comments(c, "school_training_comments", c.pageAround(all)), "count", all.size());
        });
        // a comment on a course video (reply_to: the comment it answers); its maker is told
        s.on("Comment/add_training_comment", c -> {
            Map<String, Object> t = video(c);
            return addComment(c, "school_training_comments", "training_id", t.get("training_id"), t.get("user_id"), 1, t.get("title_image"));
        });
        // a comment on a short video of the discussions; its maker is told
        s.on("Comment/add_discussion_comment", c -> {
            Map<String, Object> d = discussion(c);
            Map<?, ?> cover = (Map<?, ?>) d.get("title_image");
            return addComment(c, "school_discussion_comments", "discussion_id", d.get("obj_id"), d.get("user_id"), 2, cover == null ? "" : cover.get("url"));
        });
        // the session user likes a comment on a course video or on a short video, once
        s.on("Comment/like_training_comment", c -> likeComment(c, "school_training_comments"));
        s.on("Comment/like_discussion_comment", c -> likeComment(c, "school_discussion_comments"));
        s.on("Comment/get_discussion_new_comment_list", c -> {
            Map<String, Object> d = discussion(c);
            List<Map<String, Object>> all = Call.where(c.store.list("school_discussion_comments"), "discussion_id", d.get("obj_id"));
            return map("comments", comments(c, "school_discussion_comments", c.pageAround(all)), "total", all.size());
        });
        // a course's videos and exercises, with what the user has done of them
        s.on("Academy/get_course_training_list", c -> {
            c.need("course_id");
            if (Call.where(c.store.list("school_courses"), "course_id", c.p("course_id")).isEmpty()) {
                throw new Call.Fail("error_3501", "no such course");
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : Call.where(c.store.list("school_trainings"), "course_id", c.p("course_id"))) {
                Map<String, Object> one = new java.util.LinkedHashMap<>(t);
                one.put("has_studied", Call.where(Call.where(c.store.list("school_training_records"), "training_id", t.get("training_id")),
                        "user_id", c.userId()).isEmpty() ? 0 : 1);
                one.put("has_gain_star", Call.where(Call.where(c.store.list("school_star_gains"), "training_id", t.get("training_id")),
                        "user_id", c.userId()).isEmpty() ? 0 : 1);
                out.add(one);
            }
            return map("list", out);
        });
        // the short videos to swipe through from one discussion: load_type 0 that one alone, otherwise
        // the discussions of its tag after it (show_cur 1: from it on), pagesize at most
        s.on("Discussion/get_discussion_info", c -> {
            Map<String, Object> d = discussion(c);
            List<Map<String, Object>> from = c.num("load_type", 0) == 0 ? java.util.Collections.singletonList(d)
                    : Call.where(c.store.list("school_discussions"), "tag_id", d.get("tag_id"));
            List<Map<String, Object>> out = new ArrayList<>();
            String me = c.userId();
            for (int i = from.indexOf(d) + (c.num("show_cur", 1) == 1 ? 0 : 1); i < from.size() && out.size() < c.num("pagesize", 30); i++) {
                Map<String, Object> one = from.get(i);
                Map<?, ?> cover = (Map<?, ?>) one.get("title_image");
                Map<String, Object> u = c.store.users.get(String.valueOf(one.get("user_id")));
                out.add(map("discussion_id", one.get("obj_id"), "tag_id", one.get("tag_id"), "desc", one.get("desc"),
                        "title_image", cover == null ? null : map("url", cover.get("url"), "max_width", cover.get("width"), "max_height", cover.get("height")),
                        "length", one.getOrDefault("length", 0), "video_url", one.get("obj_url"), "like_num", one.getOrDefault("like_num", 0),
                        "has_like", Call.where(Call.where(c.store.list("school_discussion_likes"), "discussion_id", one.get("obj_id")), "user_id", me).isEmpty() ? 0 : 1,
                        "comment_num", String.valueOf(Call.where(c.store.list("school_discussion_comments"), "discussion_id", one.get("obj_id")).size()),
                        "token", "", "user_info", u == null ? null : map("user_id", u.get("user_id"), "nickname", u.get("nickname"),
                                "avatar", u.get("avatar"), "has_follow", Call.where(Call.where(Call.where(c.store.list("follow_objs"), "follower_id", me),
                                        "obj_type", 1), "obj_id", u.get("user_id")).isEmpty() ? 0 : 1),
                        "comment_list", comments(c, "school_discussion_comments", Call.where(c.store.list("school_discussion_comments"), "discussion_id", one.get("obj_id")))));
            }
            return map("list", out);
        });
        // a short video played once more
        s.on("Discussion/play_discussion", c -> {
            Map<String, Object> d = discussion(c);
            d.put("play_num", Integer.parseInt(String.valueOf(d.getOrDefault("play_num", 0))) + 1);
            return map();
        });
        // the user likes a short video (once)
        s.on("Discussion/add_discussion_like", c -> {
            Map<String, Object> u = c.needUser();
            Map<String, Object> d = discussion(c);
            List<Map<String, Object>> likes = Call.where(c.store.list("school_discussion_likes"), "discussion_id", d.get("obj_id"));
            if (!Call.where(likes, "user_id", u.get("user_id")).isEmpty()) throw new Call.Fail("error_3505", "already liked");
            c.store.list("school_discussion_likes").add(map("discussion_id", d.get("obj_id"), "user_id", u.get("user_id")));
            d.put("like_num", Integer.parseInt(String.valueOf(d.getOrDefault("like_num", 0))) + 1);
            return map();
        });
        s.on("Discussion/get_discussion_tag_list", c -> map("list", Call.where(c.store.list("school_discussion_tags"), "type", c.num("type", 1))));
        s.on("Discussion/get_discussion_selected_list", c -> map("list", discussions(c, Call.where(c.store.list("school_discussions"), "selected", 1))));
        s.on("Discussion/get_discussion_new_list", c -> {
            c.need("tag_id");
            return map("list", discussions(c, Call.where(c.store.list("school_discussions"), "tag_id", c.p("tag_id"))));
        });
        // a tag's discussions, most liked first
        s.on("Discussion/get_discussion_hot_list", c -> {
            c.need("tag_id");
            List<Map<String, Object>> hot = new ArrayList<>(Call.where(c.store.list("school_discussions"), "tag_id", c.p("tag_id")));
            hot.sort((a, b) -> Integer.compare(Integer.parseInt(String.valueOf(b.getOrDefault("like_num", 0))),
                    Integer.parseInt(String.valueOf(a.getOrDefault("like_num", 0)))));
            return map("list", discussions(c, hot));
        });
        // the school's home: its modules, with the user's stars when logged in
        s.on("Academy/get_module_list", c -> {
            Map<String, Object> out = map("list", new ArrayList<>(c.store.list("school_modules")));
            Map<String, Object> u = c.user();
            if (u != null) {
                out.put("user_info", map("user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"),
                        "is_vip", 0, "identity_level", 0, "total_star_num", u.getOrDefault("total_star_num", 0), "notice_unread_num", 0));
            }
            return out;
        });
        s.on("Academy/get_banner_list", c -> map("list", new ArrayList<>(c.store.list("school_banners"))));
        // an exercise's questions
        s.on("Academy/get_course_question_list", c -> map("question_list",
                new ArrayList<>(Call.where(c.store.list("school_questions"), "training_id", exercise(c).get("training_id")))));
        // the user has answered all of an exercise's questions right: it counts as done, and its stars are
        // the user's the first time
        s.on("Academy/add_course_training_record", c -> {
            Map<String, Object> u = c.needUser();
            Map<String, Object> t = exercise(c);
            if (c.num("question_num", 0) != Call.where(c.store.list("school_questions"), "training_id", t.get("training_id")).size()) {
                throw new Call.Fail("error_3506", "not all questions answered");
            }
            List<Map<String, Object>> mine = Call.where(Call.where(c.store.list("school_training_records"), "training_id", t.get("training_id")), "user_id", u.get("user_id"));
            if (mine.isEmpty()) c.store.list("school_training_records").add(map("training_id", t.get("training_id"), "user_id", u.get("user_id")));
            int got = 0;
            if (Call.where(Call.where(c.store.list("school_star_gains"), "training_id", t.get("training_id")), "user_id", u.get("user_id")).isEmpty()) {
                got = Call.num(t.get("star_num"));
                c.store.list("school_star_gains").add(map("training_id", t.get("training_id"), "user_id", u.get("user_id")));
                u.put("total_star_num", Call.num(u.get("total_star_num")) + got);
                c.store.list("school_star_logs").add(0, map("log_id", c.store.newId(), "user_id", u.get("user_id"), "log_desc", t.get("title"),
                        "star_num", "+" + got, "resource_obj", null, "create_time", Call.nowToMinute()));
            }
            return map("asset", map("get_star_num", String.valueOf(got), "total_star_num", String.valueOf(Call.num(u.get("total_star_num")))));
        });
        // the star store: the user's stars and the goods, each once per user
        s.on("Academy/get_star_shop_list", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> goods = new ArrayList<>();
            for (Map<String, Object> g : c.store.list("school_star_goods")) {
                Map<String, Object> one = new java.util.LinkedHashMap<>(g);
                one.put("status", Call.where(Call.where(c.store.list("school_star_buys"), "goods_id", g.get("goods_id")), "user_id", u.get("user_id")).isEmpty() ? 0 : 1);
                goods.add(one);
            }
            return map("user_info", map("star_num", starsLeft(c, u), "total_star_num", Call.num(u.get("total_star_num"))), "shop_list", goods);
        });
        // stars spent on goods: resource_type 1 gems, 2 coins, 3 tickets; answers the stars left
        s.on("Academy/buy_star_goods", c -> {
            c.need("goods_id");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("school_star_goods"), "goods_id", c.p("goods_id"));
            if (found.isEmpty()) throw new Call.Fail("error_3507", "no such goods");
            Map<String, Object> g = found.get(0);
            if (!Call.where(Call.where(c.store.list("school_star_buys"), "goods_id", g.get("goods_id")), "user_id", u.get("user_id")).isEmpty()) {
                throw new Call.Fail("error_3508", "already bought");
            }
            int cost = Call.num(g.get("cost_star_num"));
            if (starsLeft(c, u) < cost) throw new Call.Fail("error_3509", "not enough stars");
            c.store.list("school_star_buys").add(map("goods_id", g.get("goods_id"), "user_id", u.get("user_id"), "cost", cost));
            String asset = Call.num(g.get("resource_type")) == 1 ? "gems" : Call.num(g.get("resource_type")) == 2 ? "coins" : "ticket";
            u.put(asset, Call.num(u.get(asset)) + Call.num(g.get("resource_value")));
            c.store.list("school_star_logs").add(0, map("log_id", c.store.newId(), "user_id", u.get("user_id"), "log_desc", g.getOrDefault("name", ""),
                    "star_num", "-" + cost, "resource_obj", map("resource_type", Call.num(g.get("resource_type")), "resource_value", Call.num(g.get("resource_value"))),
                    "create_time", Call.nowToMinute()));
            return map("star_num", String.valueOf(starsLeft(c, u)));
        });
        // the user's star gains and spendings, newest first
        s.on("Academy/get_star_log_list", c -> map("star_logs", c.page(Call.where(c.store.list("school_star_logs"), "user_id", c.needUser().get("user_id")))));
        // a course module's plates; a plate groups its courses by sort
        s.on("Academy/get_plate_list", c -> {
            c.need("module_id");
            String me = c.userId();
            List<Map<String, Object>> plates = new ArrayList<>();
            String location = "";
            for (Map<String, Object> p : Call.where(c.store.list("school_plates"), "module_id", c.p("module_id"))) {
                Map<String, List<Map<String, Object>>> groups = new java.util.TreeMap<>();
                for (Map<String, Object> course : Call.where(c.store.list("school_courses"), "plate_id", p.get("id"))) {
                    Map<String, Object> one = new java.util.LinkedHashMap<>(course);
                    one.put("has_purchased", Call.where(Call.where(c.store.list("school_course_buys"), "course_id", course.get("course_id")),
                            "user_id", me).isEmpty() ? 0 : 1);
                    if ("1".equals(String.valueOf(course.get("allow_study")))) location = String.valueOf(course.get("course_id"));
                    groups.computeIfAbsent(String.valueOf(course.getOrDefault("sort", "0")), k -> new ArrayList<>()).add(one);
                }
                List<Map<String, Object>> infos = new ArrayList<>();
                for (Map.Entry<String, List<Map<String, Object>>> g : groups.entrySet()) {
                    infos.add(map("sort", Integer.valueOf(g.getKey()), "type", 1, "courses", g.getValue()));
                }
                plates.add(map("id", p.get("id"), "title", p.get("title"), "plate_infos", infos));
            }
            return map("location_course_id", location, "plate_list", plates);
        });
        // the user buys a paid course (type 2) once, for its price in gems (price_type 1) or coins (2)
        s.on("Academy/buy_course", c -> {
            c.need("course_id");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("school_courses"), "course_id", c.p("course_id"));
            if (found.isEmpty()) throw new Call.Fail("error_888", "no such course: " + c.p("course_id"));
            Map<String, Object> course = found.get(0);
            if (Call.where(Call.where(c.store.list("school_course_buys"), "course_id", course.get("course_id")), "user_id", u.get("user_id")).isEmpty()) {
                boolean coins = Call.num(course.get("price_type")) == 2;
                int left = Call.num(u.get(coins ? "coins" : "gems")) - Call.num(course.get("price"));
                if (left < 0) throw coins ? new Call.Fail("error_340", "not enough coins") : new Call.Fail("error_1701", "not enough gems");
                u.put(coins ? "coins" : "gems", left);
                c.store.list("school_course_buys").add(map("course_id", course.get("course_id"), "user_id", u.get("user_id")));
            }
            return map("course_id", course.get("course_id"));
        });
    }

    /**
     * A comment (message, show_second, reply_to) on a school video or discussion, kept newest first in
     * the list; the item's maker, unless they wrote it, is told by a school notice (type 11, sp_type 1
     * course video, 2 short video; relation_id the item, data the comment). Answers the comment's id.
     */
    private static Object addComment(Call c, String list, String key, Object itemId, Object makerId, int spType, Object image) {
        c.need("message");
        Map<String, Object> me = c.needUser();
        String replyTo = c.p("reply_to");
        if (!replyTo.isEmpty() && Call.where(c.store.list(list), "comment_id", replyTo).isEmpty()) {
            throw new Call.Fail("error_3510", "no such comment");
        }
        String id = "sc" + c.store.newId();
        c.store.list(list).add(0, map("comment_id", id, key, itemId, "user_id", me.get("user_id"), "message", c.p("message"),
                "show_second", c.num("show_second", 0), "reply_to", replyTo, "like_num", 0, "create_time", Call.nowToMinute()));
        if (!String.valueOf(me.get("user_id")).equals(String.valueOf(makerId))) {
            c.store.list("notifications").add(0, map("id", "n" + (c.store.list("notifications").size() + 1), "user_id", makerId,
                    "type", 11, "sp_type", spType, "sender_id", me.get("user_id"), "nickname", me.get("nickname"), "avatar", me.get("avatar"),
                    "title", me.get("nickname"), "content", c.p("message"), "relation_id", itemId, "data", id,
                    "relation_img", image == null ? "" : image, "created", Call.nowToMinute(), "status", 1));
        }
        return map("comment_id", id);
    }

    /** The session user's like of the comment_id in the list, kept in the list's "_likes" (comment_id, user_id). */
    private static Map<String, Object> likeComment(Call c, String list) {
        c.need("comment_id");
        Map<String, Object> u = c.needUser();
        List<Map<String, Object>> found = Call.where(c.store.list(list), "comment_id", c.p("comment_id"));
        if (found.isEmpty()) throw new Call.Fail("error_3510", "no such comment");
        List<Map<String, Object>> likes = c.store.list(list + "_likes");
        if (!Call.where(Call.where(likes, "comment_id", c.p("comment_id")), "user_id", u.get("user_id")).isEmpty()) {
            throw new Call.Fail("error_3505", "already liked");
        }
        likes.add(map("comment_id", c.p("comment_id"), "user_id", u.get("user_id")));
        found.get(0).put("like_num", Call.num(found.get(0).get("like_num")) + 1);
        return map("like_num", found.get(0).get("like_num"));
    }

    /** Comments as the school's lists show them: with their writer, the comment they answer and the session user's like. */
    private static List<Map<String, Object>> comments(Call c, String list, List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : rows) {
            Map<String, Object> u = c.store.users.get(String.valueOf(m.get("user_id")));
            Map<String, Object> one = new java.util.LinkedHashMap<>(m);
            one.put("nickname", u == null ? "" : u.get("nickname"));
            one.put("avatar", u == null ? "" : u.get("avatar"));
            one.put("is_vip", 0);
            one.put("identity_level", u == null ? 0 : u.getOrDefault("identity_level", 0));
            one.put("has_like", Call.where(Call.where(c.store.list(list + "_likes"), "comment_id", m.get("comment_id")), "user_id", c.userId()).isEmpty() ? 0 : 1);
            one.remove("reply_to");
            for (Map<String, Object> r : Call.where(c.store.list(list), "comment_id", m.get("reply_to"))) {
                Map<String, Object> ru = c.store.users.get(String.valueOf(r.get("user_id")));
                one.put("reply_to", map("comment_id", r.get("comment_id"), "user_id", r.get("user_id"),
                        "nickname", ru == null ? "" : ru.get("nickname"), "message", r.get("message")));
            }
            out.add(one);
        }
        return out;
    }

    /** The exercise named by "training_id", else error_3503. */
    private static Map<String, Object> exercise(Call c) {
        c.need("training_id");
        List<Map<String, Object>> found = Call.where(Call.where(c.store.list("school_trainings"), "training_id", c.p("training_id")), "type", 2);
        if (found.isEmpty()) throw new Call.Fail("error_3503", "no such exercise");
        return found.get(0);
    }

    /** A user's stars not yet spent in the star store. */
    private static int starsLeft(Call c, Map<String, Object> u) {
        int spent = 0;
        for (Map<String, Object> b : Call.where(c.store.list("school_star_buys"), "user_id", u.get("user_id"))) spent += Call.num(b.get("cost"));
        return Call.num(u.get("total_star_num")) - spent;
    }

    /** The course video named by "training_id", else error_3502. */
    private static Map<String, Object> video(Call c) {
        c.need("training_id");
        List<Map<String, Object>> found = Call.where(Call.where(c.store.list("school_trainings"), "training_id", c.p("training_id")), "type", 1);
        if (found.isEmpty()) throw new Call.Fail("error_3502", "no such video");
        return found.get(0);
    }

    private static void registerMembers(StubServer s) {
        // a user's application to join a channel as an editor
        s.on("Channel/add_member_apply", c -> {
            c.need("channel_id");
            Map<String, Object> u = c.needUser();
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            needMayApply(c, ch, u);
            c.store.list("channel_member_applies").add(0, map("apply_id", c.store.newId(), "channel_id", ch.get("channel_id"),
                    "user_id", u.get("user_id"), "content", c.p("intro"), "status", "1"));
            return map();
        });
        // the applications to a channel, for its managers
        s.on("Channel/get_member_apply_list", c -> {
            c.need("channel_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            needManager(c, ch);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : c.page(Call.where(c.store.list("channel_member_applies"), "channel_id", ch.get("channel_id")))) {
                Map<String, Object> u = c.store.users.get(String.valueOf(a.get("user_id")));
                out.add(map("apply_id", a.get("apply_id"), "content", a.get("content"), "status", a.get("status"),
                        "user_info", map("user_id", Integer.valueOf(String.valueOf(a.get("user_id"))),
                                "nickname", u == null ? "" : u.get("nickname"), "avatar", u == null ? "" : u.get("avatar"),
                                "is_vip", 0, "fame_value", 0)));
            }
            return map("list", out);
        });
        // the channels a user may look through and apply to
        s.on("Channel/search_channel", ChannelAndSerialActions::search);
        s.on("Channel/get_search_channel_list", ChannelAndSerialActions::searchList);
        s.on("Channel/accept_member_apply", c -> answer(c, "2"));
        s.on("Channel/reject_member_apply", c -> answer(c, "3"));
        // the members of a channel, chief editor first; counts is the number of all of them; type 1: only those who
        // recommend its works (the chief editor and the members it named)
        s.on("Channel/get_member_list", c -> {
            c.need("channel_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            List<Map<String, Object>> all = new ArrayList<>(Call.where(c.store.list("channel_members"), "channel_id", ch.get("channel_id")));
            if ("1".equals(c.p("type"))) all.removeIf(m -> !"1".equals(String.valueOf(m.get("member_type"))) && Call.num(m.get("is_recommend")) != 1);
            all.sort((a, b) -> Integer.compare(rank(a), rank(b)));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : c.page(all)) {
                Map<String, Object> u = c.store.users.get(String.valueOf(m.get("user_id")));
                out.add(map("user_id", m.get("user_id"), "type", m.get("member_type"), "nickname", u == null ? "" : u.get("nickname"),
                        "avatar", u == null ? "" : u.get("avatar"), "is_vip", 0, "is_recommend", Call.num(m.get("is_recommend"))));
            }
            return map("counts", all.size(), "list", out);
        });
        // the chief editor names the members who recommend the channel's works (user_ids, comma-joined); the others stop
        s.on("Channel/add_recommender", c -> {
            c.need("channel_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            Map<String, Object> chief = member(c, ch.get("channel_id"), c.needUser().get("user_id"));
            if (chief == null || !"1".equals(String.valueOf(chief.get("member_type")))) throw new Call.Fail("error_2007", "not the chief editor of the channel");
            List<String> ids = Arrays.asList(c.p("user_ids").split(","));
            for (Map<String, Object> m : Call.where(c.store.list("channel_members"), "channel_id", ch.get("channel_id"))) {
                m.put("is_recommend", ids.contains(String.valueOf(m.get("user_id"))) ? 1 : 0);
            }
            return map();
        });
        // a tap on a channel in a featured block of the home page counts in the channel's display_num
        s.on("Channel/add_channel_display_num", c -> {
            c.need("channel_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            ch.put("display_num", Call.num(ch.get("display_num")) + 1);
            return map();
        });
        // a member leaves the channel; its chief editor hands it over instead
        s.on("Channel/quit_channel", c -> {
            c.need("channel_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            Map<String, Object> m = member(c, ch.get("channel_id"), c.needUser().get("user_id"));
            if (m == null) throw new Call.Fail("error_2007", "not a member of the channel");
            if ("1".equals(String.valueOf(m.get("member_type")))) throw new Call.Fail("error_2021", "the chief editor cannot leave the channel");
            c.store.list("channel_members").remove(m);
            return map();
        });
        // the chief editor hands the channel over to one of its members (user_id "0": to the officials),
        // staying on as an editor
        s.on("Channel/transfer_channel", c -> {
            c.need("channel_id", "user_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            Map<String, Object> chief = member(c, ch.get("channel_id"), c.needUser().get("user_id"));
            if (chief == null || !"1".equals(String.valueOf(chief.get("member_type")))) throw new Call.Fail("error_2007", "not the chief editor of the channel");
            Map<String, Object> to = "0".equals(c.p("user_id")) ? null : member(c, ch.get("channel_id"), c.p("user_id"));
            if (to == null && !"0".equals(c.p("user_id"))) throw new Call.Fail("error_2022", "not a member of the channel");
            chief.put("member_type", 2);
            if (to != null) to.put("member_type", 1);
            ch.put("user_id", c.p("user_id"));
            return map();
        });
        s.on("Channel/remove_member", c -> {
            c.need("channel_id", "user_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            needManager(c, ch);
            Map<String, Object> m = member(c, ch.get("channel_id"), c.p("user_id"));
            if (m != null && !"1".equals(String.valueOf(m.get("member_type")))) c.store.list("channel_members").remove(m);
            return map();
        });
    }

    private static Map<String, Object> discussion(Call c) {
        c.need("discussion_id");
        List<Map<String, Object>> found = Call.where(c.store.list("school_discussions"), "obj_id", c.p("discussion_id"));
        if (found.isEmpty()) throw new Call.Fail("error_3001", "no such discussion");
        return found.get(0);
    }

    private static List<Map<String, Object>> discussions(Call c, List<Map<String, Object>> items) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : c.page(items)) {
            Map<String, Object> one = new java.util.LinkedHashMap<>(d);
            Map<String, Object> u = c.store.users.get(String.valueOf(d.get("user_id")));
            one.put("format_id", d.get("obj_id"));
            if (u != null) one.put("user_info", map("user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar")));
            out.add(one);
        }
        return out;
    }

    /** The channels titled by the keyword, with whether the user may apply. */
    private static Map<String, Object> search(Call c) {
        Map<String, Object> u = c.user();
        List<Map<String, Object>> hits = titled(c);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> ch : c.page(hits)) {
            // allow_apply 0 closed, 1 open, 2 with status 1 applied (waiting) or 2 joined
            int status = applyStatus(c, u, ch);
            int allow = status > 0 ? 2 : allowApply(c, u, ch);
            List<Map<String, Object>> tags = new ArrayList<>();
            for (String t : String.valueOf(ch.get("tags")).split(",")) {
                for (Map<String, Object> tag : c.store.list("tags")) {
                    if (t.equals(String.valueOf(tag.getOrDefault("tag_id", tag.get("id"))))) {
                        tags.add(map("id", t, "name", tag.getOrDefault("tag_name", tag.get("name"))));
                    }
                }
            }
            out.add(map("id", ch.get("channel_id"), "title", ch.get("title"), "description", ch.get("desc"),
                    "image_cover", ch.get("title_image"), "tags", tags, "allow_apply", allow, "status", status, "works_num", worksNum(c, ch)));
        }
        return map("list", out);
    }

    /** The channels titled by the keyword, as the older search lists them (channel_type 0: takes editors). */
    private static Map<String, Object> searchList(Call c) {
        Map<String, Object> u = c.user();
        List<Map<String, Object>> hits = titled(c);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> ch : c.page(hits)) {
            out.add(map("channel_id", ch.get("channel_id"), "channel_type", Call.num(ch.get("channel_type")), "title", ch.get("title"),
                    "title_image", ch.get("title_image"), "tags", ch.getOrDefault("tags", ""), "allow_apply", allowApply(c, u, ch),
                    "content_num", worksNum(c, ch), "status", 0));
        }
        return map("list", out);
    }

    /** A channel as the general search lists it for the user: its owner, whether the user follows it, may apply (see search). */
    static Map<String, Object> searchRow(Call c, Map<String, Object> ch) {
        Map<String, Object> u = c.user();
        Map<String, Object> owner = c.store.users.get(String.valueOf(ch.get("user_id")));
        return map("channel_id", ch.get("channel_id"), "title", ch.get("title"), "title_image", ch.get("title_image"),
                "user_id", ch.get("user_id"), "nickname", owner == null ? "" : owner.get("nickname"),
                "has_follow", u == null || Call.where(Call.where(c.store.list("channel_follows"), "channel_id", ch.get("channel_id")),
                        "user_id", u.get("user_id")).isEmpty() ? 0 : 1,
                "allow_apply", applyStatus(c, u, ch) > 0 ? 2 : allowApply(c, u, ch));
    }

    /** The channels whose title holds the keyword (all for an empty one). */
    private static List<Map<String, Object>> titled(Call c) {
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> ch : c.store.list("channels")) {
            if (String.valueOf(ch.get("title")).contains(c.p("keyword"))) hits.add(ch);
        }
        return hits;
    }

    /** 1: the user may apply to edit the channel, 2: applying, 0: a member, or the channel takes no applications. */
    private static int allowApply(Call c, Map<String, Object> u, Map<String, Object> ch) {
        int allow = "1".equals(String.valueOf(ch.get("allow_join"))) ? 1 : 0;
        if (u != null && member(c, ch.get("channel_id"), u.get("user_id")) != null) allow = 0;
        else if (u != null && !Call.where(Call.where(Call.where(c.store.list("channel_member_applies"), "channel_id", ch.get("channel_id")),
                "user_id", u.get("user_id")), "status", "1").isEmpty()) allow = 2;
        return allow;
    }

    /** 2: the user is a member of the channel, 1: the user's application waits, 0: neither. */
    private static int applyStatus(Call c, Map<String, Object> u, Map<String, Object> ch) {
        if (u == null) return 0;
        if (member(c, ch.get("channel_id"), u.get("user_id")) != null) return 2;
        return Call.where(Call.where(Call.where(c.store.list("channel_member_applies"), "channel_id", ch.get("channel_id")),
                "user_id", u.get("user_id")), "status", "1").isEmpty() ? 0 : 1;
    }

    /** How many works a channel's columns hold. */
    static int worksNum(Call c, Map<String, Object> ch) {
        int works = 0;
        for (Map<String, Object> col : Call.where(c.store.list("channel_columns"), "channel_id", ch.get("channel_id"))) {
            works += Call.where(c.store.list("channel_contents"), "column_id", col.get("column_id")).size();
        }
        return works;
    }

    /**
     * A channel's awards: its managers reward its other members (type 1) from the channel's balance
     * ("gems", "coins" of the channel), once per type a calendar month. Each award is kept in
     * "channel_rewards" (channel_id, type, month "yyyy-MM", rewarder: the giver's user_id,
     * reward_list: the members with their reward_value), newest first; the authors' award (type 2)
     * goes to the authors of the works it took in ("channel_manuscripts" of status 2). The member list's noti_flag
     * is 1 while this month's award is still to be given. reward_info carries no currency, so the
     * channel's balance is not drawn down here.
     */
    private static void awards(StubServer s) {
        // a channel's balance and who may give its awards (its chief editor and the rewarders it named), for its members
        s.on("Channel/get_channel_wealth_info", c -> {
            c.need("channel_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            if (member(c, ch.get("channel_id"), c.needUser().get("user_id")) == null) throw new Call.Fail("error_2022", "not a member of the channel");
            List<Map<String, Object>> rewarders = new ArrayList<>();
            boolean me = false;
            for (Map<String, Object> m : Call.where(c.store.list("channel_members"), "channel_id", ch.get("channel_id"))) {
                if (!rewarder(c, m)) continue;
                Map<String, Object> u = c.store.users.get(String.valueOf(m.get("user_id")));
                me |= String.valueOf(m.get("user_id")).equals(c.userId());
                rewarders.add(map("user_id", m.get("user_id"), "nickname", u == null ? "" : u.get("nickname"), "avatar", u == null ? "" : u.get("avatar"),
                        "is_vip", 0, "identity_level", u == null ? 0 : u.getOrDefault("identity_level", 0), "type", Call.num(m.get("member_type")), "is_rewarder", 1));
            }
            return map("wealth_info", map("gems", Call.num(ch.get("gems")), "coins", Call.num(ch.get("coins"))), "rewarder_list", rewarders,
                    "is_rewarder", me ? 1 : 0, "log_unread", 0, "desc_url", "");
        });
        s.on("Channel/reward_member_list", c -> {
            c.need("channel_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            needManager(c, ch);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : Call.where(c.store.list("channel_members"), "channel_id", ch.get("channel_id"))) {
                if (String.valueOf(m.get("user_id")).equals(c.userId())) continue;
                Map<String, Object> u = c.store.users.get(String.valueOf(m.get("user_id")));
                out.add(map("id", m.get("user_id"), "nickname", u == null ? "" : u.get("nickname"),
                        "avatar", u == null ? "" : u.get("avatar"), "identity_level", u == null ? 0 : u.getOrDefault("identity_level", 0),
                        "reward_value", 0, "reward_type", 0));
            }
            return map("members", out, "noti_flag", lastReward(c, ch, 1) == null ? 1 : 0,
                    "wealth_info", map("gems", ch.getOrDefault("gems", 0), "coins", ch.getOrDefault("coins", 0)));
        });
        // the authors' award (type 2): the channel's balance and whether this month's is still to be given
        s.on("Channel/author_reward_info", c -> {
            c.need("channel_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            needManager(c, ch);
            return map("noti_flag", lastReward(c, ch, 2) == null ? 1 : 0,
                    "wealth_info", map("gems", ch.getOrDefault("gems", 0), "coins", ch.getOrDefault("coins", 0)));
        });
        // the authors of the works the channel took in, a page of them
        s.on("Channel/reward_author_list", c -> {
            c.need("channel_id");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            needManager(c, ch);
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : authors(c, ch)) {
                Map<String, Object> u = c.store.users.get(id);
                out.add(map("id", id, "nickname", u == null ? "" : u.get("nickname"),
                        "avatar", u == null ? "" : u.get("avatar"), "identity_level", u == null ? 0 : u.getOrDefault("identity_level", 0),
                        "reward_value", 0, "reward_type", 0));
            }
            return map("list", c.page(out));
        });
        // 1: the channel may still give this type of award this month, 0: already given
        s.on("Channel/check_save_reward", c -> {
            c.need("channel_id", "type");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            needManager(c, ch);
            return lastReward(c, ch, c.num("type", 1)) == null ? 1 : 0;
        });
        // reward_info "user_id=value,..."; answers 1 when saved, 0 when this month's award was given
        s.on("Channel/save_reward", c -> {
            c.need("channel_id", "type", "reward_info");
            Map<String, Object> ch = ChannelActions.channel(c, c.p("channel_id"));
            needManager(c, ch);
            if (lastReward(c, ch, c.num("type", 1)) != null) return 0;
            List<Map<String, Object>> list = new ArrayList<>();
            for (String one : c.p("reward_info").split(",")) {
                String[] kv = one.split("=");
                if (kv.length != 2 || (c.num("type", 1) == 2 ? !authors(c, ch).contains(kv[0].trim())
                        : member(c, ch.get("channel_id"), kv[0].trim()) == null)) {
                    throw new Call.Fail("error_888", "bad reward_info");
                }
                Map<String, Object> u = c.store.users.get(kv[0].trim());
                list.add(map("id", kv[0].trim(), "reward_value", Integer.parseInt(kv[1].trim()), "nickname", u == null ? "" : u.get("nickname"),
                        "avatar", u == null ? "" : u.get("avatar"), "identity_level", u == null ? 0 : u.getOrDefault("identity_level", 0)));
            }
            c.store.list("channel_rewards").add(0, map("channel_id", ch.get("channel_id"), "type", c.num("type", 1),
                    "month", new java.text.SimpleDateFormat("yyyy-MM", java.util.Locale.US).format(new java.util.Date()),
                    "rewarder", c.userId(), "reward_list", list));
            return 1;
        });
        s.on("Channel/get_last_reward_log", c -> {
            c.need("channel_id", "type");
            Map<String, Object> r = lastReward(c, ChannelActions.channel(c, c.p("channel_id")), c.num("type", 1));
            if (r == null) throw new Call.Fail("error_2016", "no award given this month");
            Map<String, Object> u = c.store.users.get(String.valueOf(r.get("rewarder")));
            return map("reward_list", r.get("reward_list"), "rewarder_info", map("user_id", r.get("rewarder"),
                    "nickname", u == null ? "" : u.get("nickname"), "avatar", u == null ? "" : u.get("avatar"),
                    "identity_level", u == null ? 0 : u.getOrDefault("identity_level", 0)));
        });
    }

    /** The user ids of the authors of the works the channel took in, each once. */
    private static List<String> authors(Call c, Map<String, Object> ch) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> m : Call.where(Call.where(c.store.list("channel_manuscripts"), "channel_id", ch.get("channel_id")), "status", "2")) {
            if (!out.contains(String.valueOf(m.get("user_id")))) out.add(String.valueOf(m.get("user_id")));
        }
        return out;
    }

    /** This month's award of the type by the channel, or null. */
    private static Map<String, Object> lastReward(Call c, Map<String, Object> ch, int type) {
        String month = new java.text.SimpleDateFormat("yyyy-MM", java.util.Locale.US).format(new java.util.Date());
        for (Map<String, Object> r : Call.where(c.store.list("channel_rewards"), "channel_id", ch.get("channel_id"))) {
            if (month.equals(r.get("month")) && String.valueOf(type).equals(String.valueOf(r.get("type")))) return r;
        }
        return null;
    }

    private static Map<String, Object> answer(Call c, String status) {
        c.need("apply_id");
        List<Map<String, Object>> found = Call.where(c.store.list("channel_member_applies"), "apply_id", c.p("apply_id"));
        if (found.isEmpty()) throw new Call.Fail("error_2005", "no such application");
        Map<String, Object> a = found.get(0);
        needManager(c, ChannelActions.channel(c, String.valueOf(a.get("channel_id"))));
        if (!"1".equals(a.get("status"))) throw new Call.Fail("error_2006", "the application was already answered");
        a.put("status", status);
        if ("2".equals(status) && member(c, a.get("channel_id"), a.get("user_id")) == null) {
            c.store.list("channel_members").add(map("channel_id", a.get("channel_id"), "user_id", a.get("user_id"), "member_type", 2));
        }
        return map("status", Integer.parseInt(status), "message", "");
    }

    static void needManager(Call c, Map<String, Object> ch) {
        Map<String, Object> m = member(c, ch.get("channel_id"), c.needUser().get("user_id"));
        if (m == null || !("1".equals(String.valueOf(m.get("member_type"))) || "4".equals(String.valueOf(m.get("member_type"))))) {
            throw new Call.Fail("error_2007", "not a manager of the channel");
        }
    }

    /** Refuses an application to a channel that takes none, or from its member or a user already applying. */
    static void needMayApply(Call c, Map<String, Object> ch, Map<String, Object> u) {
        if (!"1".equals(String.valueOf(ch.get("allow_join"))) || member(c, ch.get("channel_id"), u.get("user_id")) != null
                || !Call.where(Call.where(Call.where(c.store.list("channel_member_applies"), "channel_id", ch.get("channel_id")),
                "user_id", u.get("user_id")), "status", "1").isEmpty()) {
            throw new Call.Fail("error_2008", "already a member or applying");
        }
    }

    /** Whether a channel member may give the channel's awards: its chief editor, or one it named in "channel_rewarders". */
    static boolean rewarder(Call c, Map<String, Object> member) {
        return "1".equals(String.valueOf(member.get("member_type")))
                || !Call.where(Call.where(c.store.list("channel_rewarders"), "channel_id", member.get("channel_id")), "user_id", member.get("user_id")).isEmpty();
    }

    /** The session user's own comic named by id (error_1901 for another's). */
    private static Map<String, Object> ownComic(Call c, String id) {
        Map<String, Object> comic = ComicActions.comic(c, id);
        if (!String.valueOf(c.needUser().get("user_id")).equals(String.valueOf(comic.get("author_id")))) {
            throw new Call.Fail("error_1901", "no such comic");
        }
        return comic;
    }

    /** The session user's own comic serial named by group_id (error_1902 for another's). */
    static Map<String, Object> ownComicSerial(Call c) {
        Map<String, Object> g = WorksActions.group(c, c.p("group_id"));
        if (!String.valueOf(c.needUser().get("user_id")).equals(String.valueOf(g.get("user_id")))) {
            throw new Call.Fail("error_1902", "no such serial");
        }
        return g;
    }

    /** A serial's grade page (SerialsGradeInfo): the serial with its level, its tasks ("group_tasks") and its works as update records. */
    private static Map<String, Object> gradeInfo(Call c, Map<String, Object> g, Object title, Object created, List<Map<String, Object>> works) {
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        List<Map<String, Object>> records = new ArrayList<>();
        for (Map<String, Object> m : works) {
            Object made = m.getOrDefault("created", m.get("create_time")); // movie singles keep no time
            records.add(map("title", made == null ? "" : day.format(new java.util.Date(Call.num(made) * 1000L)), "content", m.get("title")));
        }
        List<Map<String, Object>> tasks = new ArrayList<>();
        for (Map<String, Object> t : Call.where(c.store.list("group_tasks"), "group_id", g.get("group_id"))) {
            tasks.add(map("list_name", t.get("list_name"), "task_list", t.get("task_list")));
        }
        return map("group_info", map("group_id", String.valueOf(g.get("group_id")), "title", title,
                "title_image", g.get("title_image"), "create_time", day.format(new java.util.Date(Call.num(created) * 1000L)), "type", 0,
                "group_level", groupLevel(g)), "group_task", tasks, "record_list", records, "box_info", gradeBox(c, g));
    }

    /**
     * The upgrade box of a serial's grade page: the operator's award for the serial's level ("grade_awards": phase, level,
     * coins, gems) while its author has not claimed it ("grade_award_gains": group_id, phase, level), else none.
     */
    static Map<String, Object> gradeBox(Call c, Map<String, Object> g) {
        Map<String, Object> level = groupLevel(g);
        List<Map<String, Object>> award = Call.where(Call.where(c.store.list("grade_awards"), "phase", level.get("phase")), "level", level.get("level"));
        if (award.isEmpty() || !Call.where(Call.where(Call.where(c.store.list("grade_award_gains"), "group_id", g.get("group_id")),
                "phase", level.get("phase")), "level", level.get("level")).isEmpty()) return null;
        return map("reward", map("coins", Call.num(award.get(0).get("coins")), "gems", Call.num(award.get(0).get("gems"))),
                "next_level", level, "is_received", 1);
    }

    private static List<Map<String, Object>> lastPlacedFirst(List<Map<String, Object>> works) {
        works.sort((a, b) -> Integer.compare(Call.num(b.get("group_index")), Call.num(a.get("group_index"))));
        return works;
    }

    /** A serial's grade level as its grade page reads it (a new serial: phase 1, level 1, no stars of 5). */
    static Map<String, Object> groupLevel(Map<String, Object> g) {
        return map("phase", Math.max(1, Call.num(g.get("phase"))), "level", Math.max(1, Call.num(g.get("level"))),
                "max_star_num", g.containsKey("max_star_num") ? Call.num(g.get("max_star_num")) : 5,
                "cur_star_num", Call.num(g.get("cur_star_num")), "icon", "");
    }

    static Map<String, Object> member(Call c, Object channelId, Object userId) {
        List<Map<String, Object>> found = Call.where(Call.where(c.store.list("channel_members"), "channel_id", channelId), "user_id", userId);
        return found.isEmpty() ? null : found.get(0);
    }

    private static int rank(Map<String, Object> m) {
        String t = String.valueOf(m.get("member_type"));
        return "1".equals(t) ? 0 : "4".equals(t) ? 1 : 2;
    }

    static Map<String, Object> column(Call c, String id) {
        List<Map<String, Object>> found = Call.where(c.store.list("channel_columns"), "column_id", id);
        if (found.isEmpty()) throw new Call.Fail("error_2003", "no such column");
        return found.get(0);
    }

    /** The column's works named by comma-joined obj_ids; error_2014 when one is not in it. */
    private static List<Map<String, Object>> columnWorks(Call c, Map<String, Object> col, String objIds) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : objIds.split(",")) {
            List<Map<String, Object>> found = Call.where(Call.where(c.store.list("channel_contents"), "column_id", col.get("column_id")), "obj_id", id.trim());
            if (found.isEmpty()) throw new Call.Fail("error_2014", "no such work in the column");
            out.addAll(found);
        }
        return out;
    }

    static Map<String, Object> column(Call c, Map<String, Object> col, boolean withShown) {
        List<Map<String, Object>> works = Call.where(c.store.list("channel_contents"), "column_id", col.get("column_id"));
        Map<String, Object> out = map("column_id", col.get("column_id"), "name", col.get("name"), "type", col.get("type"),
                "is_public", col.get("is_public"), "content_num", works.size(), "content_new", 0);
        if (withShown) out.put("content_list", Call.where(works, "show", 1));
        return out;
    }

    /** Drama serials, latest updated first: by their last drama's creation, else their own. */
    static List<Map<String, Object>> updatedFirst(Call c, List<Map<String, Object>> groups) {
        List<Map<String, Object>> out = new ArrayList<>(groups);
        java.util.function.ToIntFunction<Map<String, Object>> updated = g -> {
            int t = Call.num(g.get("created"));
            for (Map<String, Object> d : Call.where(c.store.list("dramas"), "group_id", g.get("group_id"))) t = Math.max(t, Call.num(d.get("created")));
            return t;
        };
        out.sort((a, b) -> Integer.compare(updated.applyAsInt(b), updated.applyAsInt(a)));
        return out;
    }

    /** One page of drama serials as the plays lists read them: category as tag names, the last drama by group_index. */
    static List<Map<String, Object>> dramaGroupRows(Call c, List<Map<String, Object>> groups) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : c.page(groups)) {
            List<Object> names = new ArrayList<>();
            for (Map<String, Object> t : WorksActions.tagList(c)) {
                if (Arrays.asList(String.valueOf(g.getOrDefault("category", "")).split(",")).contains(String.valueOf(t.get("id")))) names.add(t.get("name"));
            }
            Map<String, Object> last = null;
            for (Map<String, Object> d : Call.where(c.store.list("dramas"), "group_id", g.get("group_id"))) {
                if (last == null || Call.num(d.get("group_index")) > Call.num(last.get("group_index"))) last = d;
            }
            out.add(map("group_id", g.get("group_id"), "title", g.get("title"), "title_image", g.getOrDefault("title_image", ""),
                    "category", names, "view_num", String.valueOf(Call.num(g.get("view_num"))), "type", 2,
                    "last_num", last == null ? 0 : Call.num(last.get("group_index")), "last_drama_title", last == null ? "" : last.get("title")));
        }
        return out;
    }

    /** The session user likes the comic (3), drama (13) or movie (21) serial once; answers its like_num. */
    private static Map<String, Object> likeGroup(Call c, String type, String id) {
        Map<String, Object> u = c.needUser();
        Map<String, Object> g = likedSerial(c, type, id);
        if (g == null) throw new Call.Fail("error_1902", "no such serial");
        if (!Call.where(Call.where(likes(c, u.get("user_id")), "obj_type", type), "obj_id", id).isEmpty()) {
            throw new Call.Fail("error_3505", "already liked");
        }
        c.store.list("group_likes").add(0, map("obj_type", type, "obj_id", id, "user_id", u.get("user_id")));
        g.put("like_num", Call.num(g.get("like_num")) + 1);
        return map("like_num", g.get("like_num"));
    }

    /** A drama serial as its page reads it (ArtSerialInfo). */
    private static Map<String, Object> dramaGroupInfo(Call c, Map<String, Object> g) {
        Object id = g.get("group_id");
        java.text.SimpleDateFormat minute = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US);
        List<Map<String, Object>> dramas = new ArrayList<>(Call.where(c.store.list("dramas"), "group_id", id));
        dramas.sort((a, b) -> Integer.compare(Call.num(a.get("group_index")), Call.num(b.get("group_index"))));
        int words = 0;
        long updated = Call.num(g.get("created"));
        for (Map<String, Object> d : dramas) {
            words += Call.num(d.get("word_num"));
            updated = Math.max(updated, Call.num(d.get("created")));
        }
        Map<String, Object> first = null;
        if (!dramas.isEmpty()) {
            Map<String, Object> d = dramas.get(0);
            first = map("drama_id", d.get("drama_id"), "title", d.get("title"), "title_image", d.getOrDefault("title_image", ""),
                    "group_id", id, "group_title", g.get("title"), "group_title_image", g.getOrDefault("title_image", ""),
                    "sort_num", Call.num(d.get("group_index")), "all_drama_count", dramas.size());
        }
        List<Map<String, Object>> tags = new ArrayList<>();
        for (Map<String, Object> t : WorksActions.tagList(c)) {
            if (Arrays.asList(String.valueOf(g.getOrDefault("category", "")).split(",")).contains(String.valueOf(t.get("id")))) {
                tags.add(map("id", t.get("id"), "name", t.get("name")));
            }
        }
        List<Map<String, Object>> channels = new ArrayList<>();
        for (Map<String, Object> ch : WorksActions.channelsTaking(c, id, "2")) {
            channels.add(map("channel_id", ch.get("channel_id"), "title", ch.get("title"), "title_image", ch.getOrDefault("title_image", "")));
        }
        List<Map<String, Object>> follows = Call.where(c.store.list("group_follows"), "group_id", id);
        Map<String, Object> author = c.store.users.get(String.valueOf(g.get("user_id")));
        return map("group_id", id, "title", g.get("title"), "desc", g.getOrDefault("desc", ""),
                "title_image", g.getOrDefault("title_image", ""), "user_info", author == null ? null : StartActions.profile(c, author),
                "group_level", groupLevel(g), "first_drama_info", first, "latest_index", dramas.size(), "word_num", words,
                "view_num", Call.num(g.get("view_num")), "like_num", Call.num(g.get("like_num")),
                "is_like", Call.where(Call.where(likes(c, c.userId()), "obj_type", "13"), "obj_id", id).isEmpty() ? 0 : 1,
                "has_follow", Call.where(follows, "user_id", c.userId()).isEmpty() ? 0 : 1, "follow_num", follows.size(),
                "comment_num", Call.where(c.store.list("drama_group_comments"), "group_id", id).size(),
                "create_time", minute.format(new java.util.Date(Call.num(g.get("created")) * 1000L)),
                "last_update", minute.format(new java.util.Date(updated * 1000L)),
                "channel_list", channels, "can_apply", Call.where(Call.where(c.store.list("channel_manuscripts"), "obj_id", id), "obj_type", "2").size() < 4 ? 1 : 0,
                "tags_arr", tags);
    }

    /** Who liked which serial: "group_likes" (obj_type, obj_id, user_id), newest first; these are user_id's. */
    static List<Map<String, Object>> likes(Call c, Object userId) {
        return Call.where(c.store.list("group_likes"), "user_id", userId);
    }

    /** The comic (3), drama (13) or movie (21) serial of the id, or null. */
    private static Map<String, Object> likedSerial(Call c, String type, Object id) {
        String list = "3".equals(type) ? "comic_groups" : "13".equals(type) ? "drama_groups" : "21".equals(type) ? "movie_groups" : null;
        List<Map<String, Object>> found = list == null ? new ArrayList<>() : Call.where(c.store.list(list), "group_id", id);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Liked serials as the liked list and the home card read them, with their author and whether the session user liked them. */
    static List<Map<String, Object>> likedRows(Call c, List<Map<String, Object>> likes) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> l : likes) {
            Map<String, Object> g = likedSerial(c, String.valueOf(l.get("obj_type")), l.get("obj_id"));
            if (g == null) continue;
            Map<String, Object> a = c.store.users.get(String.valueOf(g.get("user_id")));
            out.add(map("group_id", g.get("group_id"), "type", Call.num(l.get("obj_type")), "title", g.containsKey("name") ? g.get("name") : g.get("title"),
                    "title_image", g.getOrDefault("title_image", ""), "like_num", Call.num(g.get("like_num")),
                    "has_like", Call.where(Call.where(likes(c, c.userId()), "obj_type", l.get("obj_type")), "obj_id", l.get("obj_id")).isEmpty() ? 0 : 1,
                    "userinfo", a == null ? map() : StartActions.profile(c, a)));
        }
        return out;
    }

    /** The drama serial named by group_id, the session user's own (error_1902 / error_1903 otherwise). */
    /** A finished share of a work by the session user, kept in "shares" (user_id, obj_type, obj_id, create_time). */
    static Map<String, Object> share(Call c, int type, Object id) {
        c.store.list("shares").add(0, map("user_id", c.needUser().get("user_id"), "obj_type", type, "obj_id", String.valueOf(id), "create_time", Call.now()));
        return map();
    }

    private static Map<String, Object> drama(Call c, String id) {
        List<Map<String, Object>> found = Call.where(c.store.list("dramas"), "drama_id", id);
        if (found.isEmpty()) throw new Call.Fail("error_1904", "no such drama");
        return found.get(0);
    }

    static Map<String, Object> ownDramaGroup(Call c) {
        Map<String, Object> u = c.needUser();
        List<Map<String, Object>> found = Call.where(c.store.list("drama_groups"), "group_id", c.p("group_id"));
        if (found.isEmpty()) throw new Call.Fail("error_1902", "no such serial");
        if (!String.valueOf(u.get("user_id")).equals(String.valueOf(found.get(0).get("user_id")))) throw new Call.Fail("error_1903", "not your serial");
        return found.get(0);
    }
}
