// Stand-in for the app's back end (not available): reading a movie single, a host's studio and starting a live.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;
import static stubserver.Call.num;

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
 * url, width, height); the background packages in "cover_background_packages" (id, name, thumbnail, price_type, price,
 * free, author_user) and their backgrounds in "cover_backgrounds" (id, background_id: the package's id, name, thumbnail,
 * img_obj); the label fonts in "cover_fonts" (id, font_family, download_url, preview_image, thumb_uncache, price_type,
 * price); the background packages, fonts and decoration packages users bought in "cover_resource_buys" (user_id,
 * type 1 background / 2 font / 3 decoration, obj_id). A package marked free costs nothing, but is still taken once.
 * Who liked which single is in "movie_single_likes" (single_id, user_id), the shares of serials in "movie_group_shares"
 * (group_id, user_id); the editor's resources and the users' own templates: see registerEditorResources.
 * Error codes: error_888 missing parameter, error_306 not logged in, error_1901 no such single,
 * error_1902 the character is not the host's, error_1904 no such serial, error_1905 not the
 * serial's author, error_1906 no style, error_1907 a single not in the serial, error_1908 no such file,
 * error_340 too few coins, error_1701 too few gems, error_385 bought already (as the cover editor reads it),
 * error_4201 no such cover template, error_4202 no such cover background, font or decoration package,
 * error_4301 a paid single not meeting the paid conditions, error_4302 liked already.
 */
public final class MovieActions {
    private MovieActions() {
    }

    public static void register(StubServer s) {
        registerEggs(s);
        registerLiveLists(s);
        registerLiveRoom(s);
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
        // single is published only when it meets the paid conditions (MovieEggAndLiveActions' payConditions)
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
                } else if (publish && paid && !MovieEggAndLiveActions.payConditionsMet(c, MovieEggAndLiveActions.payConditions(c,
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
            String id = c.store.newId(); // a number: the app takes the live id as its IM room id
            c.store.list("studios").add(0, map("studio_id", id, "user_id", me, "studio_cover", c.p("studio_cover"),
                    "studio_title", c.p("studio_title"), "studio_label", java.util.Arrays.asList(c.p("studio_label").split(",")),
                    "character_id", c.p("character_id"), "studio_time", String.valueOf(System.currentTimeMillis() / 1000), "status", "1"));
            // the host's followers hear of it (type 97), unless they turned the host's or all live pushes off or ignored one today
            for (Map<String, Object> f : Call.where(Call.where(c.store.list("follow_objs"), "obj_type", 1), "obj_id", me)) {
                Map<String, Object> fan = c.store.users.get(String.valueOf(f.get("follower_id")));
                if (fan == null || fan.get("live_push_all") != null && Call.num(fan.get("live_push_all")) == 0 || rejectsNotices(c, fan.get("user_id"))
                        || !Call.where(Call.where(c.store.list("live_push_off"), "user_id", fan.get("user_id")), "anchor_id", me).isEmpty()) continue;
                PushActions.fromUser(c, fan.get("user_id"), 97, "obj_id", id, "time", System.currentTimeMillis() / 1000);
            }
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
            if (!Call.where(Call.where(c.store.list("live_bans"), "studio_id", studio.get("studio_id")), "user_id", c.userId()).isEmpty()) {
                throw new Call.Fail("error_4005", "你已被主播请出直播间");
            }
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
            Map<String, Object> room = map("studio", studio, "is_anchor", mine ? 1 : 0, "anchor", hostProfile,
                    "has_character", characters.isEmpty() ? 0 : 1, "spdiy_info", characters.isEmpty() ? null : characters.get(0),
                    "is_online", live ? 1 : 0, "is_follow", follows ? 1 : 0, "visitor", audience);
            roomExtras(c, studio, room);
            return room;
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
                if (lives.isEmpty() || u.get("user_id").equals(me)
                        || !Call.where(Call.where(c.store.list("anchor_unrecommends"), "user_id", me), "anchor_id", u.get("user_id")).isEmpty()) continue;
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

    /** The gems a week and a month in a host's fan group cost, and how long each lasts, in days (the app's recharge offer names the same prices). */
    static final int FAN_WEEK_GEMS = 10, FAN_MONTH_GEMS = 30, FAN_WEEK_DAYS = 7, FAN_MONTH_DAYS = 30;
    /** The intimacy from which each fan level (1 to 5) starts, and the level titles of a group whose host set none. */
    static final int[] FAN_LEVELS = {0, 100, 500, 2000, 10000};
    static final String[] FAN_TITLES = {"小粉丝", "铁粉", "真爱粉", "守护", "挚爱"};

    /**
     * A live room's fan group, rankings, listeners, user cards, background, dressing, red packets and follows. A fan
     * of a host is a "live_fans" row (anchor_id, user_id, intimacy, until: seconds, time) while until is to come; a
     * week or month (join_fan_group fee_type 1 or 2) is paid in gems and adds its days. The level comes from the
     * intimacy (FAN_LEVELS); its title from the host's "live_fan_titles" (anchor_id, level1..level5), else FAN_TITLES.
     * The group's tasks are the operator's "live_fan_tasks" (id, icon, title, intimacy: what it gives,
     * intimacy_description), done once a day each ("live_fan_task_done": anchor_id, user_id, task_id, day); its privileges
     * the operator's "live_fan_privileges" (type, icon, title, subtitle, image, from_level: the first level that has it).
     * A listener kicked out of a live is kept in "live_bans" (studio_id, user_id) and may not come back to it. The
     * backgrounds a host can pick are the operator's "live_bg_categories" (id, title, type 1 pictures / 2 effects) and
     * "live_bg_materials" (id, cid, title, path, thumb; the effects' cid is "3"); the chosen ones sit on the studio
     * (background_info, efficacy_info: material_id, material_path), its character's look in new_json_data. Music a host
     * can play is the operator's "live_music" (id, url, song_name, song_time, singer). Rankings add up the gems of
     * "live_gifts": a live's givers (now), the host's this week and ever; hosts by the gems they got this week or month.
     * Red packets: with the config's "live_red_packet" (desc_img, max_time, standard_hot_heat, is_allow_all_user, coins)
     * a live shows its heat (the gems given in it, less standard_hot_heat for each packet it started); at standard_hot_heat
     * its host starts one ("live_red_packets": id, studio_id, time) and each follower of the host (or the host) gains its
     * coins once ("live_red_packet_gains": packet_id, user_id, coins). Hosts a user closed on the live tab sit in
     * "anchor_unrecommends" (user_id, anchor_id); a user who ignored a live-start notice gets no more that day
     * ("live_notice_rejects": user_id, day).
     * Error codes: error_1701 not enough gems, error_1903 no such live, error_1916 not the host's live, error_4001 the
     * host's own group, error_4002 not a fan, error_4003 no such task, error_4004 not the group's host, error_4005 kicked
     * out of the live, error_4006 following oneself, error_4007 no such background, error_4008 the heat is too low,
     * error_4009 no such red packet, error_4010 not following the host, error_4011 no such user.
     */
    static void registerLiveRoom(StubServer s) {
        // whether the user is in the host's fan group now (1) or not (0)
        s.on("LiveBroadcast/check_join_fan_group", c -> {
            c.need("anchor_id");
            return fan(c, c.p("anchor_id"), c.needUser().get("user_id")) == null ? 0 : 1;
        });
        // what joining offers: the host, the user's level once joined, the prices and the privileges
        s.on("LiveBroadcast/get_fan_privilege_list", c -> {
            c.need("anchor_id");
            Map<String, Object> me = c.needUser(), host = user(c, c.p("anchor_id"));
            List<Map<String, Object>> old = Call.where(Call.where(c.store.list("live_fans"), "anchor_id", c.p("anchor_id")), "user_id", me.get("user_id"));
            return map("user_info", map("avatar", host.get("avatar"), "identity_level", Call.num(host.get("identity_level")),
                            "nickname", host.get("nickname"), "fans_total", fans(c, c.p("anchor_id")).size()),
                    "fans_level", old.isEmpty() ? 0 : level(Call.num(old.get(0).get("intimacy"))), "weekly_gems", FAN_WEEK_GEMS,
                    "monthly_gems", FAN_MONTH_GEMS, "privileges", c.store.list("live_fan_privileges"));
        });
        // one privilege: the levels that have it with their titles, or its picture
        s.on("LiveBroadcast/get_fan_privilege_info", c -> {
            c.need("anchor_id", "type");
            c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("live_fan_privileges"), "type", c.p("type"));
            List<Map<String, Object>> levels = new ArrayList<>();
            if (!found.isEmpty() && found.get(0).get("from_level") != null) {
                for (int l = Call.num(found.get(0).get("from_level")); l <= FAN_LEVELS.length; l++) {
                    levels.add(map("fans_level", l, "fans_name", title(c, c.p("anchor_id"), l)));
                }
            }
            return map("image", found.isEmpty() ? "" : found.get(0).get("image"), "list", levels);
        });
        // a week (fee_type 1) or a month (2) in the host's fan group, paid in gems; it follows the host too
        s.on("LiveBroadcast/join_fan_group", c -> {
            c.need("anchor_id", "fee_type");
            Map<String, Object> me = c.needUser();
            user(c, c.p("anchor_id"));
            if (c.p("anchor_id").equals(me.get("user_id"))) throw new Call.Fail("error_4001", "不能加入自己的粉丝团");
            boolean month = c.num("fee_type", 1) == 2;
            int cost = month ? FAN_MONTH_GEMS : FAN_WEEK_GEMS;
            if (Call.num(me.get("gems")) < cost) throw new Call.Fail("error_1701", "not enough gems");
            me.put("gems", Call.num(me.get("gems")) - cost);
            List<Map<String, Object>> old = Call.where(Call.where(c.store.list("live_fans"), "anchor_id", c.p("anchor_id")), "user_id", me.get("user_id"));
            Map<String, Object> row = old.isEmpty() ? map("anchor_id", c.p("anchor_id"), "user_id", me.get("user_id"), "intimacy", 0) : old.get(0);
            if (old.isEmpty()) c.store.list("live_fans").add(row);
            long now = System.currentTimeMillis() / 1000;
            row.put("until", Math.max(now, Long.parseLong(String.valueOf(row.getOrDefault("until", 0)))) + (month ? FAN_MONTH_DAYS : FAN_WEEK_DAYS) * 86400L);
            row.put("time", now);
            StartActions.follow(c, me, c.p("anchor_id"));
            return map("result_int", 1, "fans_info", fanInfo(c, row));
        });
        // the fan's page of the group: the user, their level, the privileges and today's tasks
        s.on("LiveBroadcast/get_fan_group_task_list", c -> {
            c.need("anchor_id");
            Map<String, Object> me = c.needUser(), row = needFan(c, c.p("anchor_id"), me.get("user_id"));
            List<Map<String, Object>> done = Call.where(Call.where(Call.where(c.store.list("live_fan_task_done"), "anchor_id", c.p("anchor_id")),
                    "user_id", me.get("user_id")), "day", Call.today());
            List<Map<String, Object>> tasks = new ArrayList<>();
            for (Map<String, Object> t : c.store.list("live_fan_tasks")) {
                Map<String, Object> one = new LinkedHashMap<>(t);
                one.put("status", Call.where(done, "task_id", t.get("id")).isEmpty() ? 0 : 1);
                tasks.add(one);
            }
            return map("user_info", StartActions.profile(c, me), "fans_info", fanInfo(c, row), "privileges", c.store.list("live_fan_privileges"), "tasks", tasks);
        });
        // a fan did one of the group's tasks: once a day it adds its intimacy (result 1), after that nothing (0)
        s.on("LiveBroadcast/finished_fan_group_task", c -> {
            c.need("anchor_id", "task_id");
            Map<String, Object> me = c.needUser(), row = needFan(c, c.p("anchor_id"), me.get("user_id"));
            List<Map<String, Object>> task = Call.where(c.store.list("live_fan_tasks"), "id", c.p("task_id"));
            if (task.isEmpty()) throw new Call.Fail("error_4003", "no such task");
            List<Map<String, Object>> done = c.store.list("live_fan_task_done");
            if (!Call.where(Call.where(Call.where(Call.where(done, "anchor_id", c.p("anchor_id")), "user_id", me.get("user_id")),
                    "task_id", c.p("task_id")), "day", Call.today()).isEmpty()) return map("result", 0);
            done.add(map("anchor_id", c.p("anchor_id"), "user_id", me.get("user_id"), "task_id", c.p("task_id"), "day", Call.today()));
            row.put("intimacy", Call.num(row.get("intimacy")) + Call.num(task.get(0).get("intimacy")));
            return map("result", 1);
        });
        // the group's members, the closest first, with its host and size
        s.on("LiveBroadcast/get_fan_group_user_list", c -> {
            c.need("anchor_id");
            c.needUser();
            Map<String, Object> host = user(c, c.p("anchor_id"));
            List<Map<String, Object>> members = new ArrayList<>();
            for (Map<String, Object> f : fans(c, c.p("anchor_id"))) {
                Map<String, Object> u = c.store.users.get(String.valueOf(f.get("user_id")));
                if (u != null) members.add(map("user_info", StartActions.profile(c, u), "fans_info", fanInfo(c, f)));
            }
            return map("anchor_info", StartActions.profile(c, host), "fans_total", members.size(), "members", c.page(members));
        });
        // the host names the group's five levels; get_fan_title_list reads them back
        s.on("LiveBroadcast/edit_fan_title", c -> {
            c.need("anchor_id");
            if (!c.p("anchor_id").equals(c.needUser().get("user_id"))) throw new Call.Fail("error_4004", "not your fan group");
            List<Map<String, Object>> titles = c.store.list("live_fan_titles");
            titles.removeAll(Call.where(titles, "anchor_id", c.p("anchor_id")));
            Map<String, Object> row = map("anchor_id", c.p("anchor_id"));
            for (int l = 1; l <= FAN_LEVELS.length; l++) row.put("level" + l, c.p("level_" + l).isEmpty() ? FAN_TITLES[l - 1] : c.p("level_" + l));
            titles.add(row);
            return map();
        });
        s.on("LiveBroadcast/get_fan_title_list", c -> {
            c.need("anchor_id");
            c.needUser();
            Map<String, Object> out = map();
            for (int l = 1; l <= FAN_LEVELS.length; l++) out.put("level" + l, title(c, c.p("anchor_id"), l));
            return out;
        });
        // the listener follows the live's host
        s.on("LiveBroadcast/to_follow_anchor", c -> {
            c.need("live_id");
            Map<String, Object> me = c.needUser();
            Object host = live(c, c.p("live_id")).get("user_id");
            if (String.valueOf(host).equals(me.get("user_id"))) throw new Call.Fail("error_4006", "不能关注自己");
            StartActions.follow(c, me, String.valueOf(host));
            return map("result_int", 1);
        });
        // whether the live is still on (1) or ended (0)
        s.on("LiveBroadcast/check_studio_status", c -> {
            c.need("live_id");
            return map("result_int", "1".equals(String.valueOf(live(c, c.p("live_id")).get("status"))) ? 1 : 0);
        });
        // the live's host first (the app marks the first row of page 1 as the host), then the other listeners in the live
        // now, with their level in the host's fan group
        s.on("LiveBroadcast/get_studio_visitor_list", c -> {
            c.need("live_id");
            Map<String, Object> studio = live(c, c.p("live_id"));
            List<Map<String, Object>> out = new ArrayList<>();
            Map<String, Object> host = c.store.users.get(String.valueOf(studio.get("user_id")));
            if (host != null) out.add(StartActions.profile(c, host));
            for (Map<String, Object> v : Call.where(c.store.list("live_visitors"), "studio_id", studio.get("studio_id"))) {
                Map<String, Object> u = c.store.users.get(String.valueOf(v.get("user_id")));
                if (u == null || u == host) continue;
                Map<String, Object> row = StartActions.profile(c, u), fan = fan(c, studio.get("user_id"), u.get("user_id"));
                row.put("fan_level", fan == null ? 0 : level(Call.num(fan.get("intimacy"))));
                row.put("fan_title", fan == null ? "" : title(c, studio.get("user_id"), level(Call.num(fan.get("intimacy")))));
                out.add(row);
            }
            return c.page(out);
        });
        // the host kicks a listener out of the live: they leave it and may not come back ("1")
        s.on("LiveBroadcast/studio_ban_visitor", c -> {
            c.need("live_id", "user_id");
            Map<String, Object> studio = hostsLive(c);
            List<Map<String, Object>> bans = c.store.list("live_bans");
            if (Call.where(Call.where(bans, "studio_id", studio.get("studio_id")), "user_id", c.p("user_id")).isEmpty()) {
                bans.add(map("studio_id", studio.get("studio_id"), "user_id", c.p("user_id")));
            }
            c.store.list("live_visitors").removeAll(Call.where(Call.where(c.store.list("live_visitors"), "studio_id", studio.get("studio_id")), "user_id", c.p("user_id")));
            return "1";
        });
        // a user's card in a host's room: the profile, follows and fans, the gems they gave, their level in the host's group
        s.on("LiveBroadcast/get_user_homepage", c -> {
            c.need("user_id");
            Map<String, Object> me = c.needUser(), u = user(c, c.p("user_id"));
            Map<String, Object> p = StartActions.profile(c, u), fan = fan(c, c.p("anchor_id"), u.get("user_id"));
            int gems = 0;
            for (Map<String, Object> g : Call.where(c.store.list("live_gifts"), "user_id", u.get("user_id"))) gems += Call.num(g.get("gems"));
            p.putAll(map("has_follow", Call.where(Call.where(Call.where(c.store.list("follow_objs"), "follower_id", me.get("user_id")), "obj_type", 1),
                            "obj_id", u.get("user_id")).isEmpty() ? 0 : 1, "is_friend", LiveActions.isFriend(c, (String) me.get("user_id"), c.p("user_id")) ? 1 : 0,
                    "follow_num", p.get("follows_count"), "fans_num", p.get("fans_count"), "wealth_num", gems, "fan_total", fans(c, u.get("user_id")).size(),
                    "fan_level", fan == null ? 0 : level(Call.num(fan.get("intimacy"))),
                    "fan_title", fan == null ? "" : title(c, c.p("anchor_id"), level(Call.num(fan.get("intimacy"))))));
            return p;
        });
        // the givers of a live (now), of its host this week and ever, the most gems first, with the user's own place
        s.on("LiveBroadcast/get_visitor_contribution_list", c -> givers(c, "studio_id", live(c, c.p("live_id")).get("studio_id"), ""));
        s.on("LiveBroadcast/get_visitor_contribution_week_list", c -> givers(c, "anchor_id", live(c, c.p("live_id")).get("user_id"), weekStart()));
        s.on("LiveBroadcast/get_visitor_contribution_total_list", c -> givers(c, "anchor_id", live(c, c.p("live_id")).get("user_id"), ""));
        // the hosts by the gems they got this week or month, with the asked host's place
        s.on("LiveBroadcast/get_anchor_week_leaderboard_list", c -> anchorRanks(c, weekStart()));
        s.on("LiveBroadcast/get_anchor_month_leaderboard_list", c -> anchorRanks(c, Call.today().substring(0, 8) + "01"));
        // the background pictures' tabs (type 1) and one tab's (or the effects', cid 3) backgrounds, the host's own marked
        s.on("LiveBroadcast/get_bgmaterial_categories_list", c -> Call.where(c.store.list("live_bg_categories"), "type", c.num("type", 1)));
        s.on("LiveBroadcast/get_bgmaterial_list", c -> {
            c.need("cid");
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> on = Call.where(Call.where(c.store.list("studios"), "user_id", me.get("user_id")), "status", "1");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : Call.where(c.store.list("live_bg_materials"), "cid", c.p("cid"))) {
                Map<String, Object> row = new LinkedHashMap<>(m);
                boolean chosen = false;
                for (String key : new String[] {"background_info", "efficacy_info"}) {
                    Object bg = on.isEmpty() ? null : on.get(0).get(key);
                    chosen |= bg instanceof Map && String.valueOf(m.get("id")).equals(String.valueOf(((Map<?, ?>) bg).get("material_id")));
                }
                row.put("is_selected", chosen);
                out.add(row);
            }
            return out;
        });
        // the host puts up a background picture (material_type 1) or effect (2; "-1" none) in the live ("1")
        s.on("LiveBroadcast/to_change_background", c -> {
            c.need("live_id", "material_id");
            Map<String, Object> studio = hostsLive(c);
            String key = c.num("material_type", 1) == 2 ? "efficacy_info" : "background_info";
            if (key.equals("efficacy_info") && "-1".equals(c.p("material_id"))) {
                studio.remove(key);
                return "1";
            }
            List<Map<String, Object>> m = Call.where(c.store.list("live_bg_materials"), "id", c.p("material_id"));
            if (m.isEmpty()) throw new Call.Fail("error_4007", "no such background");
            studio.put(key, map("material_id", m.get(0).get("id"), "material_path", m.get(0).get("path")));
            return "1";
        });
        // the host's character changes its look in the live
        s.on("LiveBroadcast/to_dress_up", c -> {
            c.need("live_id", "json_data");
            hostsLive(c).put("new_json_data", c.p("json_data"));
            return map("result_int", 1);
        });
        // the music a host can play, by a part of its name
        s.on("LiveBroadcast/get_network_music_list", c -> {
            c.needUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : c.store.list("live_music")) {
                if (String.valueOf(m.get("song_name")).contains(c.p("song_name"))) out.add(m);
            }
            return map("music_list", c.page(out));
        });
        // the user closes a recommended host on the live tab: it is recommended to them no more
        s.on("LiveBroadcast/set_anchor_unrecommend", c -> {
            c.need("anchor_id");
            Object me = c.needUser().get("user_id");
            List<Map<String, Object>> closed = c.store.list("anchor_unrecommends");
            if (Call.where(Call.where(closed, "user_id", me), "anchor_id", c.p("anchor_id")).isEmpty()) closed.add(map("user_id", me, "anchor_id", c.p("anchor_id")));
            return map("result", 1);
        });
        // the user ignores a live-start notice: none more today
        s.on("LiveBroadcast/today_reject_notice", c -> {
            Object me = c.needUser().get("user_id");
            if (!rejectsNotices(c, me)) c.store.list("live_notice_rejects").add(map("user_id", me, "day", Call.today()));
            return "1";
        });
        // the host starts a red packet once the live's heat reaches the operator's mark
        s.on("LiveBroadcastRedPacket/start_red_packet_activity", c -> {
            c.need("live_id");
            Map<String, Object> studio = hostsLive(c), config = redPacket(c);
            if (config == null || heat(c, studio) < Call.num(config.get("standard_hot_heat"))) throw new Call.Fail("error_4008", "热度还不够哦");
            String id = c.store.newId();
            c.store.list("live_red_packets").add(map("id", id, "studio_id", studio.get("studio_id"), "time", Call.now()));
            return map("id", id);
        });
        // a follower of the host (or the host) gains a red packet's coins, once
        s.on("LiveBroadcastRedPacket/gain_red_packet", c -> {
            c.need("live_id", "scene_id");
            Map<String, Object> me = c.needUser(), studio = live(c, c.p("live_id")), config = redPacket(c);
            if (Call.where(Call.where(c.store.list("live_red_packets"), "id", c.p("scene_id")), "studio_id", studio.get("studio_id")).isEmpty() || config == null) {
                throw new Call.Fail("error_4009", "no such red packet");
            }
            String host = String.valueOf(studio.get("user_id"));
            if (!host.equals(me.get("user_id")) && Call.where(Call.where(Call.where(c.store.list("follow_objs"), "follower_id", me.get("user_id")),
                    "obj_type", 1), "obj_id", host).isEmpty()) throw new Call.Fail("error_4010", "关注主播才能抢红包哦");
            List<Map<String, Object>> gains = c.store.list("live_red_packet_gains");
            if (!Call.where(Call.where(gains, "packet_id", c.p("scene_id")), "user_id", me.get("user_id")).isEmpty()) {
                return map("gain", null, "desc", "你已经抢过这个红包了");
            }
            int coins = Call.num(config.get("coins"));
            gains.add(map("packet_id", c.p("scene_id"), "user_id", me.get("user_id"), "coins", coins));
            me.put("coins", Call.num(me.get("coins")) + coins);
            return map("gain", map("res_type", 2, "res_value", coins), "desc", "");
        });
    }

    /** Whether the user ignored a live-start notice today. */
    static boolean rejectsNotices(Call c, Object userId) {
        return !Call.where(Call.where(c.store.list("live_notice_rejects"), "user_id", userId), "day", Call.today()).isEmpty();
    }

    private static Map<String, Object> user(Call c, String id) {
        Map<String, Object> u = c.store.users.get(id);
        if (u == null) throw new Call.Fail("error_4011", "no such user");
        return u;
    }

    private static Map<String, Object> live(Call c, String id) {
        List<Map<String, Object>> found = Call.where(c.store.list("studios"), "studio_id", id);
        if (found.isEmpty()) throw new Call.Fail("error_1903", "no such live");
        return found.get(0);
    }

    /** The live of the parameter live_id, which must be the user's own. */
    private static Map<String, Object> hostsLive(Call c) {
        Map<String, Object> studio = live(c, c.p("live_id"));
        if (!String.valueOf(studio.get("user_id")).equals(c.needUser().get("user_id"))) throw new Call.Fail("error_1916", "not your live");
        return studio;
    }

    /** The user's membership of the host's fan group while it lasts, else null. */
    static Map<String, Object> fan(Call c, Object hostId, Object userId) {
        long now = System.currentTimeMillis() / 1000;
        for (Map<String, Object> f : Call.where(Call.where(c.store.list("live_fans"), "anchor_id", hostId), "user_id", userId)) {
            if (Long.parseLong(String.valueOf(f.getOrDefault("until", 0))) > now) return f;
        }
        return null;
    }

    private static Map<String, Object> needFan(Call c, Object hostId, Object userId) {
        Map<String, Object> f = fan(c, hostId, userId);
        if (f == null) throw new Call.Fail("error_4002", "not a fan");
        return f;
    }

    /** The host's fans now, the closest first. */
    private static List<Map<String, Object>> fans(Call c, Object hostId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : Call.where(c.store.list("live_fans"), "anchor_id", hostId)) {
            if (fan(c, hostId, f.get("user_id")) != null) out.add(f);
        }
        out.sort(Comparator.comparing((Map<String, Object> f) -> Call.num(f.get("intimacy"))).reversed());
        return out;
    }

    private static int level(int intimacy) {
        int l = 1;
        while (l < FAN_LEVELS.length && intimacy >= FAN_LEVELS[l]) l++;
        return l;
    }

    private static String title(Call c, Object hostId, int level) {
        List<Map<String, Object>> titles = Call.where(c.store.list("live_fan_titles"), "anchor_id", hostId);
        return titles.isEmpty() ? FAN_TITLES[level - 1] : String.valueOf(titles.get(0).get("level" + level));
    }

    /** A membership as FansInfo reads it: intimacy, level and its title, place in the group, the level's start and the next's. */
    static Map<String, Object> fanInfo(Call c, Map<String, Object> f) {
        int intimacy = Call.num(f.get("intimacy")), level = level(intimacy);
        return map("intimacy", intimacy, "level", level, "name", title(c, f.get("anchor_id"), level),
                "rank", fans(c, f.get("anchor_id")).indexOf(f) + 1, "base_intimacy", FAN_LEVELS[level - 1],
                "next_intimacy", FAN_LEVELS[Math.min(level, FAN_LEVELS.length - 1)]);
    }

    /** This week's Monday (yyyy-MM-dd), from which the week's rankings count. */
    private static String weekStart() {
        return java.time.LocalDate.now().with(java.time.DayOfWeek.MONDAY).toString();
    }

    /** The gems of the "live_gifts" whose key is value, given from the day since on, added up per giver, the most first. */
    private static Map<String, Object> givers(Call c, String key, Object value, String since) {
        Map<String, Integer> sums = new LinkedHashMap<>();
        for (Map<String, Object> g : Call.where(c.store.list("live_gifts"), key, value)) {
            if (String.valueOf(g.get("time")).compareTo(since) >= 0 && Call.num(g.get("gems")) > 0) sums.merge(String.valueOf(g.get("user_id")), Call.num(g.get("gems")), Integer::sum);
        }
        List<String> ids = new ArrayList<>(sums.keySet());
        ids.sort((a, b) -> sums.get(b) - sums.get(a));
        Object host = "studio_id".equals(key) ? live(c, String.valueOf(value)).get("user_id") : value;
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String id : ids) {
            if (c.store.users.get(id) != null) rows.add(giver(c, host, c.store.users.get(id), rows.size() + 1, sums.get(id)));
        }
        Map<String, Object> me = c.user();
        Map<String, Object> mine = me == null ? null : giver(c, host, me, ids.indexOf(me.get("user_id")) + 1, sums.getOrDefault(me.get("user_id"), 0));
        return map("my_info", mine, "list", c.page(rows));
    }

    private static Map<String, Object> giver(Call c, Object host, Map<String, Object> u, int rank, int gems) {
        Map<String, Object> fan = fan(c, host, u.get("user_id"));
        return map("rank", rank, "gems_count", gems, "user", StartActions.profile(c, u), "fans_info", fan == null ? null : fanInfo(c, fan),
                "is_vip", Call.num(u.get("is_vip")));
    }

    /** The hosts by the gems they got from the day since on, with the asked host (anchor_id) as info. */
    private static Map<String, Object> anchorRanks(Call c, String since) {
        List<Map<String, Object>> ranked = anchorRankList(c, since), mine = Call.where(ranked, "user_id", c.p("anchor_id"));
        Map<String, Object> info = mine.isEmpty() ? null : mine.get(0);
        if (info == null && c.store.users.get(c.p("anchor_id")) != null) info = anchorRow(c, c.store.users.get(c.p("anchor_id")), "未上榜", 0);
        return map("info", info, "rank_list", c.page(ranked));
    }

    static List<Map<String, Object>> anchorRankList(Call c, String since) {
        Map<String, Integer> sums = new LinkedHashMap<>();
        for (Map<String, Object> g : c.store.list("live_gifts")) {
            if (String.valueOf(g.get("time")).compareTo(since) >= 0 && Call.num(g.get("gems")) > 0) sums.merge(String.valueOf(g.get("anchor_id")), Call.num(g.get("gems")), Integer::sum);
        }
        List<String> ids = new ArrayList<>(sums.keySet());
        ids.sort((a, b) -> sums.get(b) - sums.get(a));
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids) {
            if (c.store.users.get(id) != null) out.add(anchorRow(c, c.store.users.get(id), String.valueOf(out.size() + 1), sums.get(id)));
        }
        return out;
    }

    private static Map<String, Object> anchorRow(Call c, Map<String, Object> u, String rank, int heat) {
        Map<String, Object> row = StartActions.profile(c, u);
        List<Map<String, Object>> lives = Call.where(c.store.list("studios"), "user_id", u.get("user_id")), on = Call.where(lives, "status", "1");
        row.putAll(map("live_id", on.isEmpty() ? lives.isEmpty() ? "" : lives.get(0).get("studio_id") : on.get(0).get("studio_id"),
                "anchor_rank", rank, "is_live", on.isEmpty() ? 0 : 1, "anchor_heat", heat));
        return row;
    }

    /** The operator's red packet settings (config "live_red_packet"), or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> redPacket(Call c) {
        Object o = c.store.config.get("live_red_packet");
        return o instanceof Map ? (Map<String, Object>) o : null;
    }

    /** A live's heat for red packets: the gems given in it, less the mark for each packet it started. */
    static int heat(Call c, Map<String, Object> studio) {
        int gems = 0;
        for (Map<String, Object> g : Call.where(c.store.list("live_gifts"), "studio_id", studio.get("studio_id"))) gems += Call.num(g.get("gems"));
        Map<String, Object> config = redPacket(c);
        int started = Call.where(c.store.list("live_red_packets"), "studio_id", studio.get("studio_id")).size();
        return gems - (config == null ? 0 : Call.num(config.get("standard_hot_heat")) * started);
    }

    /** What a live room adds for the user: their fan group membership, the host's places this week and month, red packets. */
    static void roomExtras(Call c, Map<String, Object> studio, Map<String, Object> room) {
        Map<String, Object> fan = fan(c, studio.get("user_id"), c.userId());
        room.put("fan_group", fan == null ? null : fanInfo(c, fan));
        List<Map<String, Object>> flips = new ArrayList<>();
        String[] since = {weekStart(), Call.today().substring(0, 8) + "01"}, names = {"周榜", "月榜"};
        for (int k = 0; k < 2; k++) {
            List<Map<String, Object>> place = Call.where(anchorRankList(c, since[k]), "user_id", studio.get("user_id"));
            flips.add(map("text", names[k] + " " + (place.isEmpty() ? "未上榜" : "第" + place.get(0).get("anchor_rank") + "名"), "type", k + 1));
        }
        room.put("rank_flips", flips);
        Map<String, Object> config = redPacket(c);
        if (config != null) {
            Map<String, Object> packet = new LinkedHashMap<>(config);
            packet.put("temp_hot_heat", heat(c, studio));
            room.put("red_packet_activity_config", packet);
        }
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
                Map<String, Object> one = coverPackage(c, me, p, 3);
                one.put("total", Call.where(c.store.list("cover_decorations"), "decoration_id", p.get("id")).size());
                packages.add(one);
            }
            return map("coins", me.get("coins"), "gems", me.get("gems"), "list", c.page(packages));
        });
        // the editor's background packages (cover_id other than 0: only the free ones), each with how many backgrounds
        // it holds, and one package's backgrounds
        s.on("CoverEditor/get_cover_background_packege_list", c -> {
            Map<String, Object> me = c.needUser();
            boolean freeOnly = !c.p("cover_id").isEmpty() && !"0".equals(c.p("cover_id"));
            List<Map<String, Object>> packages = new ArrayList<>();
            for (Map<String, Object> p : c.store.list("cover_background_packages")) {
                if (freeOnly && num(p.get("price_type")) != 0 && !Boolean.TRUE.equals(p.get("free"))) continue;
                Map<String, Object> one = coverPackage(c, me, p, 1);
                one.put("total", Call.where(c.store.list("cover_backgrounds"), "background_id", p.get("id")).size());
                packages.add(one);
            }
            return map("coins", me.get("coins"), "gems", me.get("gems"), "list", c.page(packages));
        });
        s.on("CoverEditor/get_background_list", c -> {
            c.need("background_id");
            return map("list", c.page(Call.where(c.store.list("cover_backgrounds"), "background_id", c.p("background_id"))));
        });
        // the fonts a label can take, each with whether the user bought it
        s.on("CoverEditor/get_cover_font_list", c -> {
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> fonts = new ArrayList<>();
            for (Map<String, Object> f : c.store.list("cover_fonts")) fonts.add(coverPackage(c, me, f, 2));
            return map("coins", me.get("coins"), "gems", me.get("gems"), "fonts", c.page(fonts));
        });
        // a template bought: its price comes off the gems (price_type 1) or coins (2)
        s.on("CoverEditor/buy_cover", c -> {
            c.need("cover_id");
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("cover_templates"), "cover_id", c.p("cover_id"));
            if (found.isEmpty()) throw new Call.Fail("error_4201", "no such cover template");
            List<Map<String, Object>> buys = c.store.list("cover_purchases");
            if (!Call.where(Call.where(buys, "user_id", me.get("user_id")), "cover_id", c.p("cover_id")).isEmpty()) {
                throw new Call.Fail("error_385", "already bought");
            }
            payCover(me, num(found.get(0).get("price_type")), num(found.get(0).get("price")));
            buys.add(0, map("user_id", me.get("user_id"), "cover_id", c.p("cover_id")));
            return null;
        });
        // a background package (type 1), font (2) or decoration package (3) bought the same way; a free one costs nothing
        s.on("CoverEditor/buy_cover_resource", c -> {
            c.need("type", "obj_id");
            Map<String, Object> me = c.needUser();
            String[] lists = {null, "cover_background_packages", "cover_fonts", "cover_decoration_packages"};
            int type = c.num("type", 0);
            List<Map<String, Object>> found = type < 1 || type > 3 ? new ArrayList<>() : Call.where(c.store.list(lists[type]), "id", c.p("obj_id"));
            if (found.isEmpty()) throw new Call.Fail("error_4202", "no such cover resource");
            if (num(coverPackage(c, me, found.get(0), type).get("has_buy")) == 1) throw new Call.Fail("error_385", "already bought");
            if (!Boolean.TRUE.equals(found.get(0).get("free"))) payCover(me, num(found.get(0).get("price_type")), num(found.get(0).get("price")));
            c.store.list("cover_resource_buys").add(map("user_id", me.get("user_id"), "type", type, "obj_id", c.p("obj_id")));
            return null;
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

    /**
     * A cover package or font (type 1 background, 2 font, 3 decoration) with has_buy: seeded so, or bought by the user;
     * one that is priced and not bought is to be bought, by a tap when free, else after the user confirms.
     */
    private static Map<String, Object> coverPackage(Call c, Map<String, Object> me, Map<String, Object> stored, int type) {
        Map<String, Object> one = new LinkedHashMap<>(stored);
        boolean bought = num(stored.get("has_buy")) == 1 || !Call.where(Call.where(Call.where(c.store.list("cover_resource_buys"),
                "user_id", me.get("user_id")), "type", type), "obj_id", stored.get("id")).isEmpty();
        boolean toBuy = !bought && num(stored.get("price_type")) != 0;
        one.put("has_buy", bought ? 1 : 0);
        one.put("should_auto_buy", toBuy && Boolean.TRUE.equals(stored.get("free")));
        one.put("should_buy", toBuy && !Boolean.TRUE.equals(stored.get("free")));
        return one;
    }

    /** A cover shop price (price_type 0 free, 1 gems, 2 coins) taken from the user's purse. */
    private static void payCover(Map<String, Object> me, int priceType, int price) {
        if (priceType == 0) return;
        String purse = priceType == 1 ? "gems" : "coins";
        if (num(me.get(purse)) < price) throw priceType == 1 ? new Call.Fail("error_1701", "not enough gems") : new Call.Fail("error_340", "not enough coins");
        me.put(purse, num(me.get(purse)) - price);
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

    /** A serial as MovieSerial and ArtSerialInfo read it: tags as {id, name}, the author, the count, the first published single. */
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
        // its first published single, which the serial pages read and share: MovieSerial by single_id, ArtSerialInfo by id
        List<Map<String, Object>> published = Call.where(singlesOf(c, String.valueOf(g.get("group_id"))), "is_public", 1);
        if (!published.isEmpty()) g.put("first_single_info", map("single_id", published.get(0).get("single_id"), "id",
                published.get(0).get("single_id"), "title", published.get(0).get("title"), "title_image", published.get(0).getOrDefault("title_image", "")));
        g.put("gift", ChannelAndSerialActions.movieGifts(c, g.get("group_id")));
        return g;
    }
}
