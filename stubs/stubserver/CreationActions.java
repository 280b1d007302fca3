// Stand-in for the app's back end (not available): the actions of the comic creation editors.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Comics made in the editors live in the list "comics" (as ComicActions reads them: id, title,
 * data_json, author_id, group_id, state...); a new draft has data_json "tmp" until the editor
 * uploads its JSON. Serials (comic groups) live in "comic_groups" (group_id, title, cover,
 * author_id). Error codes: error_888 missing parameter, error_306 not logged in, error_1901 no
 * such comic (or not the user's), error_1902 no such serial (or not the user's), error_1903 no
 * such character.
 * Channel submissions of serials are read from "channel_manuscripts" (obj_id, obj_type, channel
 * fields); the reward options from "reward_durations" (time, desc) and "reward_tiers" (reward_id,
 * reward_type, reward_value, accept_value, exp_value). sp-DIY characters are in "sp_characters"
 * (id, name, thumbnail, json_data, author_id, sex, sort), Q-DIY ones in "q_characters", a user's
 * role card in "role_card_USERID" (the profile's "setting", see cardSetting; its show mode in the profile's
 * "card_shown"), card styles in "card_styles", suggested tags in
 * "sp_character_tags", words the content check masks in "banned_words".
 */
public final class CreationActions {
    /** How many sp-DIY characters a user may have (the gallery's character_limit). */
    public static final int SP_CHARACTER_LIMIT = 20;

    private CreationActions() {
    }

    public static void register(StubServer s) {
        // a new draft of the session's user (CreateApi.createNewDraft): the Comics the editor opens
        s.on("Comic/comic_add", c -> {
            Map<String, Object> u = c.needUser();
            c.need("title");
            return newComic(c, u);
        });
        // the editors' save (UpdateComicApi, CreationApi.comicEdit): id 0 makes the comic first; state=0 keeps a
        // draft, auto=1 or state=1 publishes; group_id puts it in a serial, 0 in none (without data_json: the cover and title
        // edit of a made comic); answered as ComicsEditObj, {"data": comic}
        s.on("Comic/comic_edit", c -> {
            Map<String, Object> u = c.needUser();
            c.need("id");
            Map<String, Object> comic = "0".equals(c.p("id")) ? newComic(c, u) : ComicActions.comic(c, c.p("id"));
            if (!String.valueOf(u.get("user_id")).equals(String.valueOf(comic.get("author_id")))) {
                throw new Call.Fail("error_1901", "no such comic");
            }
            if (!c.params.containsKey("data_json")) {
                for (String k : new String[]{"title", "title_image"}) {
                    if (c.params.containsKey(k)) comic.put(k, c.p(k));
                }
                return map("data", comic);
            }
            c.need("data_json");
            if (!c.p("group_id").isEmpty() && !"0".equals(c.p("group_id"))) group(c, c.p("group_id"));
            for (String k : new String[]{"title", "title_image", "data_json", "font_face", "tags", "group_id"}) {
                if (c.params.containsKey(k)) comic.put(k, c.p(k));
            }
            comic.put("block_count", c.num("block_count", 0));
            comic.put("state", "0".equals(c.p("state")) ? 0 : 1);
            String now = String.valueOf(System.currentTimeMillis() / 1000);
            comic.put("last_updated", now);
            if ("1".equals(c.p("auto")) || "1".equals(c.p("state"))) comic.put("published", now);
            return map("data", comic);
        });
        // the session's user's serials for a pick list (VipProductionData; SelectArt: obj_type 3, a comic serial)
        s.on("ShareObj/get_share_group_list", c -> {
            String me = String.valueOf(c.needUser().get("user_id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : Call.where(c.store.list("comic_groups"), "author_id", me)) {
                out.add(map("obj_id", g.get("group_id"), "obj_title", g.get("title"), "obj_img", g.get("cover"),
                        "obj_owner", me, "obj_created", g.get("created"), "obj_content_num", published(c, g.get("group_id")).size(),
                        "obj_likes", 0, "is_purchase", 0, "disable", 0, "type", 0, "obj_type", 3));
            }
            return map("list", c.page(out));
        });
        // a serial's published comics (GroupComicData)
        registerShare(s);
        registerCharacters(s);
        // the flash editor's save: the comic's motion JSON path (empty: no animation), which
        // Comic/comic_info then returns as motion_json
        s.on("ComicMotion/save_comic_motion", c -> {
            Map<String, Object> u = c.needUser();
            c.need("comic_id");
            Map<String, Object> comic = ComicActions.comic(c, c.p("comic_id"));
            if (!String.valueOf(u.get("user_id")).equals(String.valueOf(comic.get("author_id")))) {
                throw new Call.Fail("error_1901", "no such comic");
            }
            comic.put("motion_json", c.p("motion_json"));
            return null;
        });
    }

    /** A new draft of the user's, named by the call's title. */
    private static Map<String, Object> newComic(Call c, Map<String, Object> u) {
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, Object> comic = map("id", Integer.parseInt(c.store.newId()), "title", c.p("title"),
                "data_json", c.p("data_json"), "font_face", c.p("font_face"), "title_image", "",
                "author_id", u.get("user_id"), "nickname", u.get("nickname"), "avatar", u.get("avatar"),
                "group_id", "0", "state", 0, "block_count", 0, "views", 0, "likes", 0, "comments", 0,
                "created", now, "last_updated", now);
        comic.put("comic_id", comic.get("id"));
        c.store.list("comics").add(0, comic);
        return comic;
    }

    static void registerCharacters(StubServer s) {
        // Q-DIY characters (items of "q_characters", as the app's clothing Character reads them):
        // made by character_add (json_data and title_thumb "tmp" until the editor's first save),
        // saved by character_edit, listed newest first, removed by character_del
        s.on("Comic/character_add", c -> {
            Map<String, Object> u = c.needUser();
            c.need("name");
            String id = c.store.newId();
            Map<String, Object> ch = map("id", Integer.parseInt(id), "character_id", id, "name", c.p("name"),
                    "sex", c.num("sex", 0), "json_data", c.p("json_data"), "title_thumb", c.p("title_thumb"),
                    "user_id", u.get("user_id"), "created", String.valueOf(System.currentTimeMillis() / 1000));
            c.store.list("q_characters").add(0, ch);
            return ch;
        });
        s.on("Comic/character_list_new", c -> {
            String me = String.valueOf(c.needUser().get("user_id"));
            List<Map<String, Object>> mine = c.page(Call.where(c.store.list("q_characters"), "user_id", me));
            // "characters" as the prepare screen reads them, "list" as the editor's character menu does (CharacterInfo)
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> ch : mine) {
                Map<String, Object> info = new LinkedHashMap<>(ch);
                info.put("thumbnail", ch.get("title_thumb"));
                list.add(info);
            }
            return map("characters", mine, "list", list);
        });
        s.on("Comic/character_edit", c -> {
            Map<String, Object> ch = qCharacter(c);
            for (String k : new String[]{"name", "json_data", "title_thumb"}) {
                if (c.params.containsKey(k)) ch.put(k, c.p(k));
            }
            if (c.params.containsKey("sex")) ch.put("sex", c.num("sex", 0));
            return ch;
        });
        s.on("Comic/character_del", c -> {
            c.store.list("q_characters").remove(qCharacter(c));
            return null;
        });
        // the user's sp-DIY characters (items of "sp_characters": id, name, thumbnail, json_data,
        // author_id, sort) in the user's order
        s.on("Spdiy/character_list", c -> {
            String me = String.valueOf(c.needUser().get("user_id"));
            List<Map<String, Object>> mine = new ArrayList<>(Call.where(c.store.list("sp_characters"), "author_id", me));
            mine.sort((a, b) -> Integer.compare(((Number) a.getOrDefault("sort", 0)).intValue(), ((Number) b.getOrDefault("sort", 0)).intValue()));
            // "list" as the menus read it (CharacterInfo), "characters" and "count" as the prepare screen does
            List<Map<String, Object>> characters = new ArrayList<>();
            for (Map<String, Object> ch : mine) characters.add(spCharacter(ch, me));
            return map("list", c.page(mine), "characters", characters, "count", String.valueOf(mine.size()));
        });
        // a new character (no character_id; its JSON and thumbnail "tmp" until its editor saves)
        // or the user's character saved by its editor
        s.on("Spdiy/character_edit", c -> {
            String me = String.valueOf(c.needUser().get("user_id"));
            Map<String, Object> ch;
            if (c.p("character_id").isEmpty()) {
                ch = map("id", c.store.newId(), "author_id", me, "sex", 0);
                c.store.list("sp_characters").add(ch);
            } else {
                List<Map<String, Object>> found = Call.where(Call.where(c.store.list("sp_characters"), "author_id", me), "id", c.p("character_id"));
                if (found.isEmpty()) throw new Call.Fail("error_1903", "no such character");
                ch = found.get(0);
            }
            for (String k : new String[]{"name", "json_data", "avatar", "card"}) {
                if (c.params.containsKey(k)) ch.put(k, c.p(k));
            }
            if (c.params.containsKey("title_thumb")) ch.put("thumbnail", c.p("title_thumb"));
            if (c.params.containsKey("sex")) ch.put("sex", c.num("sex", 0));
            return map("character", spCharacter(ch, me), "character_id", ch.get("id"));
        });
        // the gallery's list: the same characters as the app's clothing Character reads them,
        // with how many a user may have and whether the Q-DIY entry shows
        s.on("Spdiy/character_card_list", c -> map("characters", spCharacters(c, String.valueOf(c.needUser().get("user_id"))),
                "character_limit", SP_CHARACTER_LIMIT, "qdiy_entry", 1));
        s.on("Spdiy/character_del", c -> {
            String me = String.valueOf(c.needUser().get("user_id"));
            c.need("character_id");
            List<Map<String, Object>> found = Call.where(Call.where(c.store.list("sp_characters"), "author_id", me), "id", c.p("character_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1903", "no such character");
            c.store.list("sp_characters").remove(found.get(0));
            return map("count", String.valueOf(Call.where(c.store.list("sp_characters"), "author_id", me).size()));
        });
        // the order of the user's characters: their ids, comma separated, first to last
        s.on("Spdiy/character_sort", c -> {
            String me = String.valueOf(c.needUser().get("user_id"));
            c.need("order_keys");
            List<Map<String, Object>> order = new ArrayList<>();
            for (String id : c.p("order_keys").split(",")) {
                List<Map<String, Object>> found = Call.where(Call.where(c.store.list("sp_characters"), "author_id", me), "id", id.trim());
                if (found.isEmpty()) throw new Call.Fail("error_888", "no such character: " + id);
                order.add(found.get(0));
            }
            for (int i = 0; i < order.size(); i++) order.get(i).put("sort", i + 1);
            return null;
        });
        // text the user writes, with the words of "banned_words" (items {word}) masked; the
        // answer's data is the text itself (AutoResponseWrapper<String> as read)
        s.on("App/check_content", c -> {
            String text = c.p("content");
            for (Map<String, Object> w : c.store.list("banned_words")) {
                String word = String.valueOf(w.get("word"));
                text = text.replace(word, new String(new char[word.length()]).replace('\0', '*'));
            }
            return text;
        });
        // the suggested character tags (items of "sp_character_tags": id, name)
        s.on("Spdiy/get_character_tags", c -> c.store.list("sp_character_tags"));
        // the user's role card: written by update_my_role_info, read by get_my_role_info
        s.on("Spdiy/update_my_role_info", c -> {
            String me = String.valueOf(c.needUser().get("user_id"));
            c.need("character_id", "image_url", "name", "birthday", "tags", "desc");
            c.store.lists.remove("role_card_" + me);
            c.store.list("role_card_" + me).add(map("character_id", c.p("character_id"), "name", c.p("name"),
                    "birthday", c.p("birthday"), "tags", c.p("tags"), "desc", c.p("desc"), "image_url", c.p("image_url"),
                    "style_id", c.p("style_id")));
            return map("status", 1);
        });
        // role card styles for a sex (items of "card_styles": style_id, title, sex, is_vip_int,
        // is_active, is_default_int...); the default is the one marked so
        s.on("Spdiy/get_style_list", c -> Call.where(c.store.list("card_styles"), "sex", c.num("sex", 0)));
        s.on("Spdiy/get_default_style", c -> {
            for (Map<String, Object> st : Call.where(c.store.list("card_styles"), "sex", c.num("sex", 0))) {
                if (((Number) st.getOrDefault("is_default_int", 0)).intValue() == 1) return st;
            }
            throw new Call.Fail("error_888", "no default style");
        });
        s.on("Spdiy/get_my_role_info", c -> {
            List<Map<String, Object>> card = c.store.list("role_card_" + c.needUser().get("user_id"));
            return card.isEmpty() ? null : card.get(0);
        });
        s.on("Spdiy/delete_my_role_info", c -> map("status", c.store.lists.remove("role_card_" + c.needUser().get("user_id")) == null ? 0 : 1));
        // the me tab's switch between showing the card (is_setting 1) and the plain header (2)
        s.on("Spdiy/change_character_setting", c -> {
            Map<String, Object> u = c.needUser();
            u.put("card_shown", Call.num(cardSetting(c, u).get("is_setting")) == 1 ? 2 : 1);
            return map("status", 1);
        });
        // the VIP-expired notice was seen: no more until the user's VIP runs out again
        s.on("Spdiy/reset_dialog_state", c -> {
            Map<String, Object> u = c.needUser();
            if (Call.num(cardSetting(c, u).get("is_alert")) == 1) u.put("card_alert_seen", String.valueOf(MiscActions.vipExpiry(u)));
            return null;
        });
    }

    /**
     * The user's role card as the profile's "setting" carries it (CharacterCardSetting): has_setting 1 with a card,
     * is_setting 1 shown (the default) or 2 the plain header, setting_info the card with its style. When the card's
     * style is a VIP one (is_vip_int 1) and the user's VIP has run out, the card shows its sex's default style
     * instead, old_style is the VIP style and is_alert 1 tells the user once a lapse (until reset_dialog_state); else is_alert 2.
     */
    static Map<String, Object> cardSetting(Call c, Map<String, Object> u) {
        List<Map<String, Object>> card = c.store.list("role_card_" + u.get("user_id"));
        if (card.isEmpty()) return map("has_setting", 0, "is_setting", 2, "is_alert", 2);
        Map<String, Object> info = new LinkedHashMap<>(card.get(0));
        List<Map<String, Object>> style = Call.where(c.store.list("card_styles"), "style_id", info.get("style_id"));
        info.put("style", style.isEmpty() ? null : style.get(0));
        int alert = 2;
        if (!style.isEmpty() && Call.num(style.get(0).get("is_vip_int")) == 1 && MiscActions.vipExpiry(u) <= System.currentTimeMillis() / 1000) {
            List<Map<String, Object>> ch = Call.where(c.store.list("sp_characters"), "id", info.get("character_id"));
            for (Map<String, Object> st : Call.where(c.store.list("card_styles"), "sex", ch.isEmpty() ? 0 : ch.get(0).get("sex"))) {
                if (Call.num(st.get("is_default_int")) == 1) info.put("style", st);
            }
            info.put("old_style", style.get(0));
            alert = String.valueOf(MiscActions.vipExpiry(u)).equals(u.get("card_alert_seen")) ? 2 : 1;
        }
        return map("has_setting", 1, "is_setting", u.get("card_shown") == null ? 1 : Call.num(u.get("card_shown")),
                "is_alert", alert, "setting_info", info);
    }

    static void registerShare(StubServer s) {
        // the user's comics (ids, comma separated) put into one of the user's serials
        s.on("Comic/comic_to_group", c -> {
            String me = String.valueOf(c.needUser().get("user_id"));
            c.need("group_id", "ids");
            Map<String, Object> g = group(c, c.p("group_id"));
            if (!me.equals(String.valueOf(g.getOrDefault("user_id", g.get("author_id"))))) throw new Call.Fail("error_1902", "no such serial");
            List<Map<String, Object>> comics = new ArrayList<>();
            for (String id : c.p("ids").split(",")) {
                Map<String, Object> comic = ComicActions.comic(c, id.trim());
                if (!me.equals(String.valueOf(comic.get("author_id")))) throw new Call.Fail("error_1901", "no such comic");
                comics.add(comic);
            }
            for (Map<String, Object> comic : comics) comic.put("group_id", g.get("group_id"));
            return null;
        });
        // the channels a serial was submitted to (items of "channel_manuscripts"); its author may submit it
        // (obj_type 3: a movie serial, an item of MovieActions' "movie_groups" kept under its user_id)
        s.on("Manuscript/belong_channel_list", c -> {
            c.need("obj_id");
            List<Map<String, Object>> movie = Call.where(c.store.list("movie_groups"), "group_id", c.p("obj_id"));
            Map<String, Object> g = "3".equals(c.p("obj_type")) && !movie.isEmpty() ? movie.get(0) : group(c, c.p("obj_id"));
            List<Map<String, Object>> in = Call.where(Call.where(c.store.list("channel_manuscripts"), "obj_id", c.p("obj_id")),
                    "obj_type", c.p("obj_type").isEmpty() ? "1" : c.p("obj_type"));
            return map("list", c.page(in), "can_apple", c.userId().equals(String.valueOf(g.getOrDefault("author_id", g.get("user_id")))) ? 1 : 0,
                    "auto_quit_str", "");
        });
        // the reward options for a question: the durations and price tiers kept in the lists
        // "reward_durations" and "reward_tiers", each tier payable when the user's gems (type 1)
        // or coins (type 2) cover it
        s.on("Comic/get_reward_list", c -> {
            Map<String, Object> u = c.needUser();
            int gems = ((Number) u.getOrDefault("gems", 0)).intValue(), coins = ((Number) u.getOrDefault("coins", 0)).intValue();
            List<Map<String, Object>> tiers = new ArrayList<>();
            for (Map<String, Object> o : c.store.list("reward_tiers")) {
                Map<String, Object> t = new LinkedHashMap<>(o);
                int value = ((Number) t.get("reward_value")).intValue();
                t.put("payable", value <= (((Number) t.get("reward_type")).intValue() == 1 ? gems : coins) ? 1 : 0);
                tiers.add(t);
            }
            return map("gems", gems, "coins", coins, "duration_list", c.store.list("reward_durations"),
                    "reward_list", tiers);
        });
    }

    private static List<Map<String, Object>> published(Call c, Object groupId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : Call.where(c.store.list("comics"), "group_id", groupId)) {
            if (!"0".equals(String.valueOf(m.get("state")))) out.add(m);
        }
        return out;
    }

    /** The user's sp-DIY characters in the user's order, as the app's Character models read them. */
    static List<Map<String, Object>> spCharacters(Call c, String me) {
        List<Map<String, Object>> mine = new ArrayList<>(Call.where(c.store.list("sp_characters"), "author_id", me));
        mine.sort((a, b) -> Integer.compare(((Number) a.getOrDefault("sort", 0)).intValue(), ((Number) b.getOrDefault("sort", 0)).intValue()));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> ch : mine) out.add(spCharacter(ch, me));
        return out;
    }

    /** An sp-DIY character as the app's Character models read it. */
    private static Map<String, Object> spCharacter(Map<String, Object> ch, String me) {
        return map("id", Integer.parseInt(String.valueOf(ch.get("id"))), "character_id", ch.get("id"), "name", ch.get("name"),
                "sex", ch.getOrDefault("sex", 0), "json_data", ch.get("json_data"), "title_thumb", ch.get("thumbnail"), "user_id", me);
    }

    /** The session user's Q-DIY character named by "id", else error_1903. */
    private static Map<String, Object> qCharacter(Call c) {
        String me = String.valueOf(c.needUser().get("user_id"));
        c.need("id");
        List<Map<String, Object>> found = Call.where(Call.where(c.store.list("q_characters"), "user_id", me), "character_id", c.p("id"));
        if (found.isEmpty()) throw new Call.Fail("error_1903", "no such character");
        return found.get(0);
    }

    static Map<String, Object> group(Call c, String id) {
        List<Map<String, Object>> found = Call.where(c.store.list("comic_groups"), "group_id", id);
        if (found.isEmpty()) throw new Call.Fail("error_1902", "no such serial");
        return found.get(0);
    }
}
