// Stand-in for the app's back end (not available): the actions of the movie and live part (reading a movie single, a host's studio and starting a live).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Movie singles live in the "movie_singles" list, each a map with the keys the app's Movie reads
 * (single_id, title, group_id, group_title, data_json, ...) plus owner_id, the author's user id.
 * Studios (lives) sit in "studios" (studio_id, user_id, studio_cover, studio_title, studio_label as
 * a list, studio_time, status "1" live / "0" ended), newest first; a user's characters in
 * "characters" (character_id, user_id, json_data, ...). The live tab lists the lives now on; a user is a host when
 * the profile says "is_anchor" 1; gifts on offer in a live are "live_gift_catalogue", those given "live_gifts"
 * (see registerLiveLists).
 * Movie serials (groups) sit in "movie_groups" (group_id, user_id, title, title_image, music_url,
 * cover_data_json, cover_motion_json, tag_ids as a list, desc, style_id, video_title, video_url,
 * create_time); a single's place in its serial is its group_index (from 1). Story tags are in
 * "tags" (tag_id, tag_name, as WorksActions keeps them); movie styles in "movie_styles" (the MovieStyleDetail keys, the
 * default one with is_default 1); chat styles in "chat_styles" (the ChatStyle keys: style_id, name,
 * title_img, left_bubble, right_bubble, is_default, has_buy, price_type, price); the suggested live
 * tags in "live_labels" (label); words the content check masks in "sensitive_words" (word); the
 * listeners of a live in "live_visitors" (studio_id, user_id); movie egg players in "egg_players"
 * (user_id, exp, level, skin_id), the level ranking's rule text in the config key "egg_level_rank_desc",
 * the level table in "egg_levels" (level, exp from which it starts, title), the level prizes in
 * "egg_level_prizes" (type, name, num, level) and the prizes a user took in "egg_prize_claims" (user_id, type);
 * the cards in "egg_cards" (the Card keys: id, name, type, level, image, ...) and who owns which in
 * "egg_user_cards" (user_id, card_id); the shares of singles in "movie_shares" (single_id, user_id);
 * covers users made in "covers" (cover_id, user_id, type, title, title_img, json_data, source_id);
 * the cover shop's tabs in "cover_tags" (tag_id, tag, title_img), its banner in the config key
 * "cover_discount_img", its templates in "cover_templates" (cover_id, tag_id, type, title, title_img,
 * json_data, price_type 0 free / 1 diamonds / 2 coins, price) and who bought which in
 * "cover_purchases" (user_id, cover_id), newest first; the editor's decoration tags in "cover_decoration_tags" (id,
 * title), their packages in "cover_decoration_packages" (id, tag_id, name, thumbnail, price_type, price, free, has_buy)
 * and the packages' decorations in "cover_decorations" (id, decoration_id: the package's id, name, thumbnail, img_obj:
 * url, width, height).
 * Who liked which single is in "movie_single_likes" (single_id, user_id), the shares of serials in "movie_group_shares"
 * (group_id, user_id); the editor's resources and the users' own templates: see registerEditorResources.
 * Error codes: error_888 missing parameter, error_306 not logged in, error_1901 no such single,
 * error_1902 the character is not the host's, error_1904 no such serial, error_1905 not the
 * serial's author, error_1906 no style, error_1907 a single not in the serial, error_1908 no such file,
 * error_4301 a paid single not meeting the paid conditions, error_4302 liked already.
 */
public final class MovieActions {
    private MovieActions() {
    }

    public static void register(StubServer s) {
        registerEggs(s);
        registerLiveLists(s);
        registerCovers(s);
        registerEditorResources(s);
        // the chat window styles, a page at a time
        s.on("AdventureGame/get_pop_style_list", c -> c.page(c.store.list("chat_styles")));
        // the chat style a new chat scene starts with
        s.on("AdventureGame/get_bubble_default_style", c -> {
            List<Map<String, Object>> found = Call.where(c.store.list("chat_styles"), "is_default", 1);
            if (found.isEmpty()) throw new Call.Fail("error_1906", "no style");
            return found.get(0);
        });
        // an upload token for videos (the same kind App/qiniu_grant_token gives)
        s.on("App/qiniu_video_token", c -> {
            c.needUser();
            String policy = java.util.Base64.getUrlEncoder().encodeToString(Json.write(map("scope", "stub-video",
                    "deadline", System.currentTimeMillis() / 1000 + 3600)).getBytes("UTF-8"));
            String token = "stub:" + java.util.UUID.randomUUID().toString().replace("-", "") + ":" + policy;
            c.store.uploadTokens.add(token);
            return map("auth_token", token);
        });
        // an uploaded video as a playlist: drm_name gets an m3u8 that plays source_name as its one segment
        s.on("QiNiu/video_to_m3u8", c -> {
            c.need("source_name", "drm_name");
            c.needUser();
            if (!c.store.files.containsKey(c.p("source_name"))) throw new Call.Fail("error_1908", "no such file");
            String list = "#EXTM3U\n#EXT-X-TARGETDURATION:300\n#EXTINF:300,\n" + c.server.getFileUrl() + c.p("source_name")
                    + "\n#EXT-X-ENDLIST\n";
            c.store.files.put(c.p("drm_name"), list.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return null;
        });
        // the serial's style, else the default style
        s.on("AdventureGame/get_game_default_style", c -> {
            List<Map<String, Object>> styles = c.store.list("movie_styles");
            List<Map<String, Object>> groups = Call.where(c.store.list("movie_groups"), "group_id", c.p("group_id"));
            List<Map<String, Object>> found = groups.isEmpty() ? new ArrayList<>() : Call.where(styles, "style_id", groups.get(0).get("style_id"));
            if (found.isEmpty()) found = Call.where(styles, "is_default", 1);
            if (found.isEmpty()) throw new Call.Fail("error_1906", "no style");
            return map("style_info", found.get(0));
        });
        // creates (no group_id) or edits one of the author's serials; answers the serial
        s.on("AdventureGame/edit_game_group", c -> {
            c.need("title");
            Object me = c.needUser().get("user_id");
            Map<String, Object> group;
            if (c.p("group_id").isEmpty()) {
                group = map("group_id", "G" + c.store.newId(), "user_id", me, "create_time", String.valueOf(System.currentTimeMillis() / 1000));
                c.store.list("movie_groups").add(0, group);
            } else {
                group = ownGroup(c, me);
            }
            for (String k : new String[]{"title", "title_image", "music_url", "cover_data_json", "cover_motion_json", "desc",
                    "style_id", "video_title", "video_url"}) {
                group.put(k, c.p(k));
            }
            List<String> tags = new ArrayList<>();
            for (String t : c.p("tags").split(",")) if (!t.trim().isEmpty()) tags.add(t.trim());
            group.put("tag_ids", tags);
            return groupInfo(c, group);
        });
        // a serial with its author, tags and the number of its singles
        s.on("AdventureGame/get_game_group_info", c -> {
            c.need("group_id");
            List<Map<String, Object>> found = Call.where(c.store.list("movie_groups"), "group_id", c.p("group_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1904", "no such serial");
            return map("group_info", groupInfo(c, found.get(0)));
        });
        // a serial's singles by group_index: sort_type 1 ascending, 2 descending; pagesize 0 is all
        s.on("AdventureGame/get_game_single_list", c -> {
            c.need("group_id");
            List<Map<String, Object>> singles = singlesOf(c, c.p("group_id"));
            if ("2".equals(c.p("sort_type"))) java.util.Collections.reverse(singles);
            return map("list", c.num("pagesize", 0) == 0 ? singles : c.page(singles));
        });
        // the author puts the serial's singles in the given order (sort_type 1: first id is index 1)
        s.on("AdventureGame/sort_game_single", c -> {
            c.need("single_ids", "group_id");
            ownGroup(c, c.needUser().get("user_id"));
            List<Map<String, Object>> singles = singlesOf(c, c.p("group_id"));
            String[] ids = c.p("single_ids").split(",");
            List<Map<String, Object>> ordered = new ArrayList<>();
            for (String id : ids) {
                List<Map<String, Object>> one = Call.where(singles, "single_id", id.trim());
                if (one.isEmpty()) throw new Call.Fail("error_1907", "not in the serial: " + id);
                ordered.add(one.get(0));
            }
            if (c.num("sort_type", 1) == 2) java.util.Collections.reverse(ordered);
            for (int k = 0; k < ordered.size(); k++) ordered.get(k).put("group_index", k + 1);
            return map();
        });

        // one single, with its author's profile as owner (has_follow from the reader's follows)
        // a finished share of a single by the session's user
        s.on("AdventureGame/share_game_single", c -> {
            c.need("single_id");
            Object me = c.needUser().get("user_id");
            if (Call.where(c.store.list("movie_singles"), "single_id", c.p("single_id")).isEmpty()) throw new Call.Fail("error_1901", "no such single");
            c.store.list("movie_shares").add(0, map("single_id", c.p("single_id"), "user_id", me));
            return null;
        });
        s.on("AdventureGame/get_game_single_info", c -> {
            c.need("single_id");
            List<Map<String, Object>> found = Call.where(c.store.list("movie_singles"), "single_id", c.p("single_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1901", "no such single");
            Map<String, Object> single = new LinkedHashMap<>(found.get(0));
            single.put("has_like", Call.where(Call.where(c.store.list("movie_single_likes"), "single_id", single.get("single_id")),
                    "user_id", c.userId()).isEmpty() ? 0 : 1);
            Map<String, Object> owner = c.store.users.get(String.valueOf(single.remove("owner_id")));
            if (owner != null) {
                Map<String, Object> o = StartActions.profile(c, owner);
                o.put("has_follow", Call.where(Call.where(Call.where(c.store.list("follow_objs"), "follower_id", c.userId()),
                        "obj_type", 1), "obj_id", owner.get("user_id")).isEmpty() ? 0 : 1);
                single.put("owner", o);
            }
            // the serial's own shop, as under its comics ("custom_shops" by group_id)
            List<Map<String, Object>> shop = Call.where(c.store.list("custom_shops"), "group_id", single.get("group_id"));
            if (!shop.isEmpty()) single.put("custom_shop_info", shop.get(0));
            return map("single_info", single);
        });
        // the author saves a single of their serial: a new one (no single_id, or 0) joins the serial at its end with the
        // serial's purchase type; a stored one takes the fields sent (the editor's whole single, the cover editor's cover,
        // music and style, or is_public alone: 1 publishes a draft, 0 takes it back). is_free 1 publishes it unpaid; a paid
        // single is published only when it meets the paid conditions (P5MoreActions' payConditions)
        s.on("AdventureGame/edit_game_single", c -> {
            Object me = c.needUser().get("user_id");
            Map<String, Object> single;
            if (c.p("single_id").isEmpty() || "0".equals(c.p("single_id"))) {
                Map<String, Object> group = ownGroup(c, me);
                int purchase = Call.num(group.get("purchase_type"));
                single = map("single_id", "S" + c.store.newId(), "group_id", group.get("group_id"), "owner_id", me,
                        "group_index", singlesOf(c, String.valueOf(group.get("group_id"))).size() + 1, "purchase_type", purchase,
                        "is_purchase", purchase, "like_num", 0, "is_public", 0, "create_time", Call.now());
                c.store.list("movie_singles").add(0, single);
            } else {
                single = ownSingle(c, me, c.p("single_id"));
            }
            for (String k : new String[]{"title", "title_image", "music_url", "cover_data_json", "cover_motion_json", "data_json"}) {
                if (c.params.containsKey(k)) single.put(k, c.p(k));
            }
            for (String k : new String[]{"word_num", "scene_num", "event_num", "has_scene_chat"}) {
                if (c.params.containsKey(k)) single.put(k, c.num(k, 0));
            }
            if (c.params.containsKey("desc")) {
                single.put("desc", c.p("desc"));
                single.put("author_say", c.p("desc"));
            }
            if (c.params.containsKey("style_id")) {
                single.put("style_id", c.p("style_id"));
                List<Map<String, Object>> style = Call.where(c.store.list("movie_styles"), "style_id", c.p("style_id"));
                single.put("style_detail", style.isEmpty() ? null : style.get(0));
            }
            if (c.params.containsKey("is_public")) {
                boolean publish = c.num("is_public", 0) == 1, paid = Call.num(single.get("is_purchase")) == 1 || Call.num(single.get("is_purchase")) == 2;
                if (publish && c.num("is_free", 0) == 1) {
                    single.put("is_purchase", 0);
                } else if (publish && paid && !P5MoreActions.payConditionsMet(c, P5MoreActions.payConditions(c,
                        Call.num(single.get("word_num")), Call.num(single.get("event_num")), 0))) {
                    throw new Call.Fail("error_4301", "the paid single does not meet the conditions");
                }
                single.put("is_public", publish ? 1 : 0);
            }
            single.put("update_time", Call.nowToMinute());
            return single;
        });
        // the author deletes singles (single_ids, comma separated) of their serial; the rest keep their order from 1
        s.on("AdventureGame/remove_game_single", c -> {
            c.need("single_ids", "group_id");
            ownGroup(c, c.needUser().get("user_id"));
            List<Map<String, Object>> singles = singlesOf(c, c.p("group_id"));
            for (String id : c.p("single_ids").split(",")) {
                List<Map<String, Object>> one = Call.where(singles, "single_id", id.trim());
                if (one.isEmpty()) throw new Call.Fail("error_1907", "not in the serial: " + id);
                singles.remove(one.get(0));
                c.store.list("movie_singles").remove(one.get(0));
            }
            for (int k = 0; k < singles.size(); k++) singles.get(k).put("group_index", k + 1);
            return map("single_ids", c.p("single_ids"));
        });
        // the session user likes a single once ("movie_single_likes": single_id, user_id); it counts in its like_num
        s.on("AdventureGame/like_game_single", c -> {
            c.need("single_id");
            Object me = c.needUser().get("user_id");
            List<Map<String, Object>> found = Call.where(c.store.list("movie_singles"), "single_id", c.p("single_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1901", "no such single");
            if (!Call.where(Call.where(c.store.list("movie_single_likes"), "single_id", c.p("single_id")), "user_id", me).isEmpty()) {
                throw new Call.Fail("error_4302", "liked already");
            }
            c.store.list("movie_single_likes").add(0, map("single_id", c.p("single_id"), "user_id", me));
            found.get(0).put("like_num", Call.num(found.get(0).get("like_num")) + 1);
            return map("like_num", found.get(0).get("like_num"));
        });
        // a finished share of a serial by the session user ("movie_group_shares": group_id, user_id), counted in its share_num
        s.on("AdventureGame/share_game_group", c -> {
            c.need("group_id");
            Object me = c.needUser().get("user_id");
            List<Map<String, Object>> found = Call.where(c.store.list("movie_groups"), "group_id", c.p("group_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1904", "no such serial");
            c.store.list("movie_group_shares").add(0, map("group_id", c.p("group_id"), "user_id", me));
            found.get(0).put("share_num", Call.num(found.get(0).get("share_num")) + 1);
            return map("share_num", found.get(0).get("share_num"));
        });
        // the movie styles a serial or single can take, a page at a time, and one of them
        s.on("AdventureGame/get_game_style_list", c -> map("list", c.page(c.store.list("movie_styles"))));
        s.on("AdventureGame/get_game_style_info", c -> {
            c.need("style_id");
            List<Map<String, Object>> found = Call.where(c.store.list("movie_styles"), "style_id", c.p("style_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1906", "no style");
            return map("style_info", found.get(0));
        });

        // the tags a host is offered for a live
        s.on("LiveBroadcast/get_default_label_list", c -> {
            List<Object> labels = new ArrayList<>();
            for (Map<String, Object> l : c.store.list("live_labels")) labels.add(l.get("label"));
            return map("list", labels);
        });

        // the host's last studio (cover, title, tags) and current character, read by the start screen
        s.on("LiveBroadcast/get_latest_studio_info", c -> {
            Object me = c.needUser().get("user_id");
            List<Map<String, Object>> studios = Call.where(c.store.list("studios"), "user_id", me);
            List<Map<String, Object>> characters = Call.where(c.store.list("characters"), "user_id", me);
            return map("info", studios.isEmpty() ? null : studios.get(0), "has_character", characters.isEmpty() ? 0 : 1,
                    "character", characters.isEmpty() ? null : characters.get(0));
        });
        // a new live of the host with one of the host's characters; answers its id
        s.on("LiveBroadcast/start_broadcasting", c -> {
            c.need("studio_cover", "studio_title", "character_id");
            Object me = c.needUser().get("user_id");
            if (Call.where(Call.where(c.store.list("characters"), "user_id", me), "character_id", c.p("character_id")).isEmpty()) {
                throw new Call.Fail("error_1902", "not your character");
            }
            for (Map<String, Object> live : Call.where(c.store.list("studios"), "user_id", me)) live.put("status", "0");
            String id = "L" + c.store.newId();
            c.store.list("studios").add(0, map("studio_id", id, "user_id", me, "studio_cover", c.p("studio_cover"),
                    "studio_title", c.p("studio_title"), "studio_label", java.util.Arrays.asList(c.p("studio_label").split(",")),
                    "character_id", c.p("character_id"), "studio_time", String.valueOf(System.currentTimeMillis() / 1000), "status", "1"));
            return id;
        });
        // a live room: the studio (while it is live: the play addresses, and the push address for its host), how
        // long it has been live, its host, the host's character and the audience; a listener who is not the host
        // joins the audience of a live room
        s.on("LiveBroadcast/get_studio_info", c -> {
            c.need("live_id");
            List<Map<String, Object>> found = Call.where(c.store.list("studios"), "studio_id", c.p("live_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1903", "no such live");
            Map<String, Object> studio = new LinkedHashMap<>(found.get(0));
            String host = String.valueOf(studio.get("user_id"));
            boolean mine = host.equals(c.userId()), live = "1".equals(studio.get("status"));
            String stream = "rtmp://127.0.0.1:" + c.server.getPort() + "/live/" + studio.get("studio_id");
            if (mine && live) studio.put("rtmp_push_url", stream);
            if (live) {
                studio.put("rtmp_play_url", stream);
                long since = Long.parseLong(String.valueOf(studio.getOrDefault("studio_time", "0")));
                studio.put("studio_time", Math.max(0, System.currentTimeMillis() / 1000 - since));
                if (!mine && !c.userId().isEmpty() && Call.where(Call.where(c.store.list("live_visitors"), "studio_id",
                        studio.get("studio_id")), "user_id", c.userId()).isEmpty()) {
                    c.store.list("live_visitors").add(map("studio_id", studio.get("studio_id"), "user_id", c.userId()));
                }
            }
            studio.put("imRoomId", Long.parseLong(String.valueOf(studio.get("studio_id")).replaceAll("\\D", "0")));
            List<Map<String, Object>> visitors = Call.where(c.store.list("live_visitors"), "studio_id", studio.get("studio_id"));
            studio.put("views_total", visitors.size());
            List<Map<String, Object>> audience = new ArrayList<>();
            for (Map<String, Object> v : visitors) {
                Map<String, Object> u = c.store.users.get(String.valueOf(v.get("user_id")));
                if (u != null) audience.add(map("user_id", u.get("user_id"), "avatar", u.get("avatar")));
            }
            Map<String, Object> anchor = c.store.users.get(host);
            List<Map<String, Object>> characters = Call.where(c.store.list("characters"), "user_id", host);
            Map<String, Object> hostProfile = anchor == null ? null : StartActions.profile(c, anchor);
            boolean follows = !Call.where(Call.where(Call.where(c.store.list("follow_objs"), "follower_id", c.userId()),
                    "obj_type", 1), "obj_id", host).isEmpty();
            if (hostProfile != null) hostProfile.put("has_follow", follows ? 1 : 0);
            return map("studio", studio, "is_anchor", mine ? 1 : 0, "anchor", hostProfile,
                    "has_character", characters.isEmpty() ? 0 : 1, "spdiy_info", characters.isEmpty() ? null : characters.get(0),
                    "is_online", live ? 1 : 0, "is_follow", follows ? 1 : 0, "visitor", audience);
        });
        // a listener leaves the audience
        s.on("LiveBroadcast/visitor_leave_studio", c -> {
            c.need("live_id");
            String me = String.valueOf(c.needUser().get("user_id"));
            c.store.list("live_visitors").removeIf(v -> c.p("live_id").equals(String.valueOf(v.get("studio_id")))
                    && me.equals(String.valueOf(v.get("user_id"))));
            return map("result_int", 1);
        });
    }

    /**
     * The live tab and the gifts of a live room. A user is a host when the profile says "is_anchor" 1 (the
     * operator's choice); others are offered the application of the config's "live_apply_url" (can_apply 1 when
     * set) with its "live_apply_desc". Gifts on offer are "live_gift_catalogue" (gift_id, title, image, currency
     * 1 gems / 2 coins, price, svga_url, type 1 plain / 2 combo / 3 effect); a gift given is paid by the giver and
     * kept in "live_gifts" (studio_id, user_id, anchor_id, gift_id, gift_num, gems, coins, time).
     */
    static void registerLiveLists(StubServer s) {
        // the lives now on, the most listened first, as {studio}
        s.on("LiveBroadcast/get_popular_studio_list", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> lives = new ArrayList<>();
            for (Map<String, Object> l : Call.where(c.store.list("studios"), "status", "1")) lives.add(liveRow(c, l));
            lives.sort(Comparator.comparing((Map<String, Object> l) -> Call.num(l.get("views_total"))).reversed());
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : c.page(lives)) out.add(map("studio", l));
            String apply = String.valueOf(c.store.config.getOrDefault("live_apply_url", ""));
            return map("is_anchor", Call.num(u.get("is_anchor")) == 1 ? 1 : 0, "list", out, "apply_info", map("can_apply",
                    apply.isEmpty() ? 0 : 1, "jump_url", apply, "desc", c.store.config.getOrDefault("live_apply_desc", "")));
        });
        // the lives now on of the hosts the user follows
        s.on("LiveBroadcast/get_follow_studio_list", c -> {
            Object me = c.needUser().get("user_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : Call.where(c.store.list("studios"), "status", "1")) {
                if (!Call.where(Call.where(Call.where(c.store.list("follow_objs"), "follower_id", me), "obj_type", 1),
                        "obj_id", l.get("user_id")).isEmpty()) out.add(liveRow(c, l));
            }
            return map("live_infos", c.page(out));
        });
        // the other users who have hosted lives, the most followed first: their fans, lives and latest tags
        s.on("LiveBroadcast/get_recommend_anchor_list", c -> {
            Object me = c.needUser().get("user_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> u : c.store.users.values()) {
                List<Map<String, Object>> lives = Call.where(c.store.list("studios"), "user_id", u.get("user_id"));
                if (lives.isEmpty() || u.get("user_id").equals(me)) continue;
                out.add(map("user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"),
                        "identity_level", Call.num(u.get("identity_level")), "live_total", lives.size(), "live_tags", lives.get(0).get("studio_label"),
                        "fans_total", Call.where(Call.where(c.store.list("follow_objs"), "obj_type", 1), "obj_id", u.get("user_id")).size()));
            }
            out.sort(Comparator.comparing((Map<String, Object> a) -> Call.num(a.get("fans_total"))).reversed());
            return map("list", out);
        });
        s.on("LiveBroadcast/get_gift_list", c -> {
            Map<String, Object> u = c.needUser();
            return map("coins", Call.num(u.get("coins")), "gems", Call.num(u.get("gems")), "list", c.store.list("live_gift_catalogue"));
        });
        // a listener's gift to the host of a live now on: gift_num of the gift, paid in its currency (gems short while
        // gold gems would cover them: error_1702, the app then offers the exchange)
        s.on("LiveBroadcast/to_give_gift", c -> {
            c.need("live_id", "gift_id");
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> live = Call.where(Call.where(c.store.list("studios"), "studio_id", c.p("live_id")), "status", "1");
            if (live.isEmpty()) throw new Call.Fail("error_1903", "no such live");
            List<Map<String, Object>> gift = Call.where(c.store.list("live_gift_catalogue"), "gift_id", c.p("gift_id"));
            if (gift.isEmpty()) throw new Call.Fail("error_888", "no such gift: " + c.p("gift_id"));
            int n = Math.max(1, c.num("gift_num", 1)), cost = Call.num(gift.get(0).get("price")) * n;
            boolean gems = Call.num(gift.get(0).get("currency")) == 1;
            String purse = gems ? "gems" : "coins";
            if (Call.num(u.get(purse)) < cost) {
                if (!gems) throw new Call.Fail("error_340", "not enough coins");
                throw new Call.Fail(Call.num(u.get("gems")) + Call.num(u.get("gold_gems")) >= cost ? "error_1702" : "error_1701", "not enough gems");
            }
            u.put(purse, Call.num(u.get(purse)) - cost);
            c.store.list("live_gifts").add(0, map("studio_id", c.p("live_id"), "user_id", u.get("user_id"), "anchor_id", live.get(0).get("user_id"),
                    "gift_id", c.p("gift_id"), "gift_num", n, "gems", gems ? cost : 0, "coins", gems ? 0 : cost, "time", Call.now()));
            return map("result_int", 1);
        });
    }

    /** A live as the live lists read it (LiveBaseInfo): the studio, its listeners, gems given and host. */
    private static Map<String, Object> liveRow(Call c, Map<String, Object> live) {
        Map<String, Object> row = new LinkedHashMap<>(live);
        row.put("views_total", Call.where(c.store.list("live_visitors"), "studio_id", live.get("studio_id")).size());
        int gems = 0;
        for (Map<String, Object> g : Call.where(c.store.list("live_gifts"), "studio_id", live.get("studio_id"))) gems += Call.num(g.get("gems"));
        row.put("gems_total", gems);
        Map<String, Object> host = c.store.users.get(String.valueOf(live.get("user_id")));
        if (host != null) {
            row.put("anchor_nickname", host.get("nickname"));
            row.put("anchor", map("user_id", host.get("user_id"), "nickname", host.get("nickname"), "avatar", host.get("avatar")));
        }
        return row;
    }

    /** Covers: a user's saved covers, saving and deleting one. */
    static void registerCovers(StubServer s) {
        s.on("CoverEditor/get_cover_tag_list", c -> map("discount_img_url", c.store.config.getOrDefault("cover_discount_img", ""),
                "list", c.store.list("cover_tags")));
        s.on("CoverEditor/get_cover_list", c -> {
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> covers = new ArrayList<>();
            for (Map<String, Object> t : Call.where(Call.where(c.store.list("cover_templates"), "tag_id", c.p("tag_id")), "type", c.p("type"))) {
                Map<String, Object> one = new LinkedHashMap<>(t);
                one.put("has_buy", Call.where(Call.where(c.store.list("cover_purchases"), "user_id", me.get("user_id")),
                        "cover_id", t.get("cover_id")).isEmpty() ? 0 : 1);
                covers.add(one);
            }
            return map("type", c.p("type"), "coins", me.get("coins"), "gems", me.get("gems"), "covers", c.page(covers));
        });
        // the templates of that type the user bought, newest purchase first
        s.on("CoverEditor/get_buys_list", c -> {
            List<Map<String, Object>> bought = new ArrayList<>();
            for (Map<String, Object> b : Call.where(c.store.list("cover_purchases"), "user_id", c.needUser().get("user_id"))) {
                for (Map<String, Object> t : Call.where(Call.where(c.store.list("cover_templates"), "cover_id", b.get("cover_id")), "type", c.p("type"))) {
                    Map<String, Object> one = new LinkedHashMap<>(t);
                    one.put("has_buy", 1);
                    bought.add(one);
                }
            }
            return map("list", c.page(bought));
        });
        // the editor's decorations: their tags, a tag's packages (each with how many decorations it holds; no tag: all
        // of them) and one package's decorations
        s.on("CoverEditor/get_decoration_category_list", c -> map("list", c.page(c.store.list("cover_decoration_tags"))));
        s.on("CoverEditor/get_cover_decoration_packege_list", c -> {
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> packages = new ArrayList<>();
            for (Map<String, Object> p : c.store.list("cover_decoration_packages")) {
                if (!c.p("tag_id").isEmpty() && !c.p("tag_id").equals(String.valueOf(p.get("tag_id")))) continue;
                Map<String, Object> one = new LinkedHashMap<>(p);
                one.put("total", Call.where(c.store.list("cover_decorations"), "decoration_id", p.get("id")).size());
                packages.add(one);
            }
            return map("coins", me.get("coins"), "gems", me.get("gems"), "list", c.page(packages));
        });
        s.on("CoverEditor/get_decoration_list", c -> {
            c.need("decoration_id");
            return map("list", c.page(Call.where(c.store.list("cover_decorations"), "decoration_id", c.p("decoration_id"))));
        });
        s.on("CoverEditor/get_my_list", c -> {
            List<Map<String, Object>> mine = Call.where(Call.where(c.store.list("covers"), "user_id", c.needUser().get("user_id")),
                    "type", c.p("type"));
            return map("list", c.page(mine));
        });
        s.on("CoverEditor/save_cover", c -> {
            c.need("title_img", "json_data");
            Map<String, Object> cover = map("cover_id", "C" + c.store.newId(), "user_id", c.needUser().get("user_id"),
                    "type", c.p("type"), "title", c.p("title"), "title_img", c.p("title_img"), "json_data", c.p("json_data"),
                    "source_id", c.p("cover_id"));
            c.store.list("covers").add(0, cover);
            return map("cover_id", cover.get("cover_id"));
        });
        s.on("CoverEditor/delete_cover", c -> {
            c.need("cover_id");
            Object me = c.needUser().get("user_id");
            List<Map<String, Object>> found = Call.where(Call.where(c.store.list("covers"), "cover_id", c.p("cover_id")), "user_id", me);
            if (found.isEmpty()) throw new Call.Fail("error_1909", "no such cover");
            c.store.list("covers").remove(found.get(0));
            return null;
        });
    }

    /** Movie eggs: the level ranking, by exp. */
    static void registerEggs(StubServer s) {
        s.on("CardPoolDraw/get_card_exp_ranking", c -> {
            c.needUser();
            List<Map<String, Object>> players = new ArrayList<>(c.store.list("egg_players"));
            players.sort((a, b) -> Integer.compare(Integer.parseInt(String.valueOf(b.get("exp"))), Integer.parseInt(String.valueOf(a.get("exp")))));
            List<Map<String, Object>> ranked = new ArrayList<>();
            Map<String, Object> mine = null;
            for (int k = 0; k < players.size(); k++) {
                Map<String, Object> row = eggRow(c, players.get(k), k + 1);
                if (row == null) continue;
                ranked.add(row);
                if (c.userId().equals(row.get("user_id"))) mine = row;
            }
            if (mine == null) mine = eggRow(c, map("user_id", c.userId(), "exp", 0, "level", 0, "skin_id", 0), 0);
            return map("rank_list", c.page(ranked), "my_rank", mine, "desc", c.store.config.getOrDefault("egg_level_rank_desc", ""));
        });
        // one card, and whether the user owns it
        s.on("CardPool/get_card_info", c -> {
            c.need("card_id");
            List<Map<String, Object>> found = Call.where(c.store.list("egg_cards"), "id", c.p("card_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1911", "no such card");
            Map<String, Object> card = new LinkedHashMap<>(found.get(0));
            card.put("owned", Call.where(Call.where(c.store.list("egg_user_cards"), "user_id", c.userId()), "card_id",
                    card.get("id")).isEmpty() ? 0 : 1);
            return card;
        });
        // the user's level: the table rows of the current and the next level, the level prizes with their state
        s.on("CardPoolDraw/get_user_card_level_info", c -> {
            c.needUser();
            Map<String, Object> player = eggPlayer(c);
            int level = Integer.parseInt(String.valueOf(player.get("level")));
            List<Map<String, Object>> levels = new ArrayList<>();
            String title = "";
            for (Map<String, Object> l : c.store.list("egg_levels")) {
                int lv = Integer.parseInt(String.valueOf(l.get("level")));
                if (lv == level || lv == level + 1) levels.add(map("level", lv, "exp", l.get("exp")));
                if (lv == level) title = String.valueOf(l.getOrDefault("title", ""));
            }
            List<Map<String, Object>> prizes = new ArrayList<>();
            for (Map<String, Object> p : c.store.list("egg_level_prizes")) {
                Map<String, Object> row = new LinkedHashMap<>(p);
                row.put("status", prizeStatus(c, p));
                prizes.add(row);
            }
            return map("level_title", title, "levels", levels, "level_prizes", prizes, "user_info", eggRow(c, player, 0));
        });
        // the user takes a level prize once the level is reached
        s.on("CardPoolDraw/get_user_level_prize", c -> {
            c.need("prize_type");
            c.needUser();
            List<Map<String, Object>> prize = Call.where(c.store.list("egg_level_prizes"), "type", c.p("prize_type"));
            if (prize.isEmpty() || prizeStatus(c, prize.get(0)) != 0) throw new Call.Fail("error_1910", "no prize to take");
            c.store.list("egg_prize_claims").add(map("user_id", c.userId(), "type", prize.get(0).get("type")));
            return null;
        });
    }

    /** The user's egg player row (a new player has exp 0 at level 0). */
    private static Map<String, Object> eggPlayer(Call c) {
        List<Map<String, Object>> found = Call.where(c.store.list("egg_players"), "user_id", c.userId());
        return found.isEmpty() ? map("user_id", c.userId(), "exp", 0, "level", 0, "skin_id", 0) : found.get(0);
    }

    /** 0: the user may take the prize, 1: taken, 2: level not reached. */
    private static int prizeStatus(Call c, Map<String, Object> prize) {
        if (!Call.where(Call.where(c.store.list("egg_prize_claims"), "user_id", c.userId()), "type", prize.get("type")).isEmpty()) return 1;
        return Integer.parseInt(String.valueOf(eggPlayer(c).get("level"))) >= Integer.parseInt(String.valueOf(prize.get("level"))) ? 0 : 2;
    }

    /** A player as UserRankInfo reads one: the user's profile with exp, level, skin and rank. */
    private static Map<String, Object> eggRow(Call c, Map<String, Object> player, int rank) {
        Map<String, Object> u = c.store.users.get(String.valueOf(player.get("user_id")));
        if (u == null) return null;
        return map("user_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar_img", u.get("avatar"),
                "identity_level", u.getOrDefault("identity_level", 0), "is_vip", u.getOrDefault("is_vip", 0),
                "exp", player.get("exp"), "level", player.get("level"), "skin_id", player.get("skin_id"), "rank", rank);
    }

    static Map<String, Object> ownGroup(Call c, Object me) {
        List<Map<String, Object>> found = Call.where(c.store.list("movie_groups"), "group_id", c.p("group_id"));
        if (found.isEmpty()) throw new Call.Fail("error_1904", "no such serial");
        if (!String.valueOf(me).equals(String.valueOf(found.get(0).get("user_id")))) throw new Call.Fail("error_1905", "not your serial");
        return found.get(0);
    }

    /**
     * The movie editor's resources, the operator's: art columns "movie_resource_columns" (category_id 1 backgrounds /
     * 2 tableaux / 3 events, column_id, name, thumbnail), their packages "movie_resource_packages" (package_id,
     * category_id, column_id, package_type, name, thumbnail, has_new), the packages' resources "movie_resources" (id,
     * package_id, name, thumbnail, atoms: [{resatom_id, title, filename, resatom_type 1 a picture / else animated,
     * motion_data}]); the sound categories "sound_categories" (category_id, type 4 background music, name, has_filter,
     * category), their packages "sound_packages" (category_id, column_id, name, thumbnail) and the sounds "sounds" (id,
     * category_id, column_id: the package, title, url, duration, category). The user's own templates are
     * "movie_templates" (id, user_id, category_id, column_id, name, thumbnail, data_json, motion_json), newest first.
     * Error codes: error_4303 no such resource atom, error_4304 no such template of the user's.
     */
    static void registerEditorResources(StubServer s) {
        // a category's columns, its packages (column_id 0: all the category's), a package's resources and one atom
        s.on("GameResource/get_resource_column_list", c -> map("list", Call.where(c.store.list("movie_resource_columns"),
                "category_id", c.p("category_id"))));
        s.on("GameResource/get_resource_column_package_list", c -> {
            List<Map<String, Object>> packages = Call.where(c.store.list("movie_resource_packages"), "category_id", c.p("category_id"));
            if (!c.p("column_id").isEmpty() && !"0".equals(c.p("column_id"))) packages = Call.where(packages, "column_id", c.p("column_id"));
            return map("list", c.page(packages));
        });
        s.on("GameResource/get_resource_package_res_list", c -> {
            c.need("package_id");
            return map("res_list", c.page(Call.where(c.store.list("movie_resources"), "package_id", c.p("package_id"))));
        });
        s.on("GameResource/get_resource_resatom_info", c -> {
            c.need("res_id", "resatom_id");
            for (Map<String, Object> r : Call.where(c.store.list("movie_resources"), "id", c.p("res_id"))) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> atoms = (List<Map<String, Object>>) r.getOrDefault("atoms", new ArrayList<>());
                List<Map<String, Object>> found = Call.where(atoms, "resatom_id", c.p("resatom_id"));
                if (!found.isEmpty()) return map("resatom_info", found.get(0));
            }
            throw new Call.Fail("error_4303", "no such resource atom");
        });
        // the user's own templates: one added (or, with its template_id, edited), listed by category, deleted
        s.on("GameResource/add_resource_template", c -> {
            c.need("category_id", "data_json");
            Object me = c.needUser().get("user_id");
            Map<String, Object> t;
            if (c.p("template_id").isEmpty()) {
                t = map("id", "T" + c.store.newId(), "user_id", me);
                c.store.list("movie_templates").add(0, t);
            } else {
                t = ownTemplate(c, me, c.p("template_id"));
            }
            t.put("category_id", c.p("category_id"));
            t.put("column_id", c.p("column_id"));
            t.put("name", c.p("title"));
            t.put("thumbnail", c.p("title_image"));
            t.put("data_json", c.p("data_json"));
            t.put("motion_json", c.p("motion_json"));
            return map("template_id", t.get("id"));
        });
        s.on("GameResource/get_user_resource_template_list", c -> {
            Object me = c.needUser().get("user_id");
            return map("list", c.page(Call.where(Call.where(c.store.list("movie_templates"), "user_id", me), "category_id", c.p("category_id"))));
        });
        s.on("GameResource/del_resource_template", c -> {
            c.need("template_id");
            Object me = c.needUser().get("user_id");
            for (String id : c.p("template_id").split(",")) c.store.list("movie_templates").remove(ownTemplate(c, me, id.trim()));
            return map("template_id", c.p("template_id"));
        });
        // the sound categories of a type, a category's packages, a package's sounds (also by category), and the
        // sounds of the package a music material names
        s.on("CommonResource/get_sound_category_list", c -> map("list", Call.where(c.store.list("sound_categories"), "type", c.p("type"))));
        s.on("CommonResource/get_sound_category_package_list", c -> {
            c.need("category_id");
            return map("list", Call.where(c.store.list("sound_packages"), "category_id", c.p("category_id")));
        });
        s.on("CommonResource/get_sound_package_res_list", c -> {
            List<Map<String, Object>> sounds = Call.where(c.store.list("sounds"), "column_id", c.p("column_id"));
            if (!c.p("category_id").isEmpty()) sounds = Call.where(sounds, "category_id", c.p("category_id"));
            return map("list", c.page(sounds));
        });
        s.on("CommonResource/get_recommend_sound_list", c -> map("list", c.page(Call.where(c.store.list("sounds"), "column_id", c.p("package_id")))));
    }

    private static Map<String, Object> ownTemplate(Call c, Object me, String id) {
        List<Map<String, Object>> found = Call.where(Call.where(c.store.list("movie_templates"), "id", id), "user_id", me);
        if (found.isEmpty()) throw new Call.Fail("error_4304", "no such template");
        return found.get(0);
    }

    /** A stored single of a serial of me (error_1901 no such single, error_1905 not the serial's author). */
    private static Map<String, Object> ownSingle(Call c, Object me, String singleId) {
        List<Map<String, Object>> found = Call.where(c.store.list("movie_singles"), "single_id", singleId);
        if (found.isEmpty()) throw new Call.Fail("error_1901", "no such single");
        List<Map<String, Object>> group = Call.where(c.store.list("movie_groups"), "group_id", found.get(0).get("group_id"));
        Object author = group.isEmpty() ? found.get(0).get("owner_id") : group.get(0).get("user_id");
        if (!String.valueOf(me).equals(String.valueOf(author))) throw new Call.Fail("error_1905", "not your serial");
        return found.get(0);
    }

    /** The serial's singles by group_index, ascending. */
    private static List<Map<String, Object>> singlesOf(Call c, String groupId) {
        List<Map<String, Object>> singles = Call.where(c.store.list("movie_singles"), "group_id", groupId);
        singles.sort(Comparator.comparingInt(m -> Integer.parseInt(String.valueOf(m.getOrDefault("group_index", 0)))));
        return singles;
    }

    /** A serial as MovieSerial and ArtSerialInfo read it: tags as {id, name}, the author, the count. */
    static Map<String, Object> groupInfo(Call c, Map<String, Object> group) {
        Map<String, Object> g = new LinkedHashMap<>(group);
        List<Map<String, Object>> tags = new ArrayList<>();
        for (Object id : (List<?>) g.getOrDefault("tag_ids", new ArrayList<>())) {
            for (Map<String, Object> t : Call.where(c.store.list("tags"), "tag_id", id)) {
                tags.add(map("id", t.get("tag_id"), "name", t.get("tag_name")));
            }
        }
        g.put("tag_array", tags);
        g.put("tags_arr", tags);
        Map<String, Object> author = c.store.users.get(String.valueOf(g.get("user_id")));
        if (author != null) g.put("user_info", StartActions.profile(c, author));
        g.put("latest_index", singlesOf(c, String.valueOf(g.get("group_id"))).size());
        g.put("gift", P7MoreActions.movieGifts(c, g.get("group_id")));
        return g;
    }
}
