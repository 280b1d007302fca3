// Stand-in for the app's back end (not available): the parts catalogues of the sp-DIY and Q-DIY character editors and the flash editor's materials.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * The parts a character is drawn from are in "sp_parts" (as SpDiyResatom reads them: res_id,
 * package_id, sp_type, category, title, title_thumb, turn (its picture), data {bound_x, bound_y,
 * default_x, default_y, data}, direction), each with the sex it is for and base 1 when it belongs
 * to the plain character a new one starts from. The packages the editor lists are in "sp_packages"
 * (id, obj_type, category, sex, title, title_thumb, is_new); a package's parts are those whose
 * package_id is its id. Categories: 1 hair, 2 face outline, 3 expression, 4 clothes. A set is a package with
 * obj_type 2, whose packages carry its id as set_id; base 1 marks the basic expressions; column_id puts a package in a
 * column of "package_columns" (category_id: its category). A package or set is the user's when neither it nor its set
 * is sold in CommunityActions' "clothing_goods", or when they bought it or its set ("clothing_purchases"). A one-key-buy
 * offer, if any, is the first item of "okb_offers" (image_url, remaining_time). Suits are in "sp_suits"
 * (suit_id, title, title_image, sex, cost in coins, res_ids: its parts, comma separated; a part's own
 * price in its cost, if any; giftpack_id: the gift pack of PrestigeAndCloudShopActions that holds it, if any); what users bought is
 * "sp_suit_buys" (user_id, suit_id), and a bought gift pack gives its suits. The actions a piece of clothes can take are in "sp_cloth_actions"
 * (id, title_thumb, res_id: the clothes part, res_ids: the parts, comma separated, that the action puts
 * on; a part's pictures for the other directions, if any, in turn_right_front/data_right_front and
 * turn_right_back/data_right_back).
 * The Q-DIY editor's resources are in "q_parts" (as DiyResInfo reads them: res_id, category_id,
 * sp_type, resatom_list; with name, thumbnail, the sex they are for, base 1 when the plain character
 * of that sex wears them, and base_res_id: the face (for head parts) or body (for clothes) they fit;
 * a part that fits several faces or bodies has one row for each).
 * Categories: 1 body, 5 face, 6 hair, 15 tops, ...
 * The Q-DIY shop's packages are "q_shop_packages" (see Qdiy/get_res_list_shop), bought in "q_shop_buys".
 * Error codes: error_4101 bought already, error_4102 no such part, error_4103 suit not bought.
 * The columns (tabs) of a cloud package category, such as the editor's character menu (11), are in
 * "package_columns" (category_id, column_id, name), answered as "column_list"; the cloud packages (LegacyActions) are listed by category_id and
 * by column (cloud_columns_id), and those the user bought by column and by category; the editor's search finds them by name.
 * The flash editor's materials: packages in "flash_packages" (category_id, package_id, name),
 * resources in "flash_resources" (res_id, category_id, package_id, name, thumbnail, and "info": the
 * resource with its pictures and animations as ResourceFlashInfo reads it).
 * Its music: packages in "flash_music_packages" (category_id, package_id, name, title_image), the music in
 * "flash_music" (music_id, category_id, package_id, title, url, length in seconds).
 * The editor's filters are in "filters" (id, title, title_thumb, filename: the filter's picture, none
 * for the "no filter" entry, data), listed in the order stored.
 * The editor's storyboards (panel frames): packages in "storyboard_packages" (package_id, name, title_image),
 * their directions (frame shapes) in "storyboard_directions" (direction_id, package_id, title, title_thumb) and
 * the frames of a direction in "storyboard_res" (id, direction_id, title, title_thumb, line_type, data_img1: the
 * frame's picture, data_img2: its mask, data_img3: its clip), each listed in the order stored; a direction's
 * first frame is its default.
 */
public final class EditorCatalogueActions {
    private EditorCatalogueActions() {
    }

    public static void register(StubServer s) {
        registerQ(s);
        registerFlash(s);
        registerMusic(s);
        registerStoryboard(s);
        // the plain character of a sex: its parts and the direction they face
        s.on("Spdiy/get_base_character", c -> {
            List<Map<String, Object>> base = new ArrayList<>();
            for (Map<String, Object> p : Call.where(c.store.list("sp_parts"), "sex", c.num("sex", 0))) {
                if (((Number) p.getOrDefault("base", 0)).intValue() == 1) base.add(part(p));
            }
            return map("direction", base.isEmpty() ? "turn_front" : base.get(0).get("direction"), "baseResList", base);
        });
        // the parts of a character (its res ids, comma separated) as the editor starts from them
        s.on("Spdiy/init_character_edit", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : c.p("res_ids").split(",")) {
                for (Map<String, Object> p : Call.where(c.store.list("sp_parts"), "res_id", id.trim())) out.add(part(p));
            }
            return map("direction", out.isEmpty() ? "turn_front" : out.get(0).get("direction"), "baseResList", out);
        });
        // the packages of a category for a sex, each with its parts
        s.on("Spdiy/package_category_list_character", c -> {
            c.need("category");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> pk : Call.where(Call.where(c.store.list("sp_packages"), "category", c.p("category")), "sex", c.num("sex", 0))) {
                out.add(pack(c, pk));
            }
            return map("package_base_list", c.page(out));
        });
        // the hair packages for a sex (the hair category's own list)
        s.on("Spdiy/get_my_set_package_list_character_hair", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> pk : Call.where(Call.where(c.store.list("sp_packages"), "category", "1"), "sex", c.num("sex", 0))) {
                out.add(pack(c, pk));
            }
            return map("package_list", c.page(out));
        });
        // which categories hold a package not seen yet
        s.on("Spdiy/spdiy_new_tag", c -> {
            int sex = c.num("sex", 0);
            Map<String, Object> tags = map("head", 0, "hair", 0, "face", 0, "phiz", 0, "cloth", 0, "featured", 0);
            String[] names = {null, "hair", "face", "phiz", "cloth"};
            for (Map<String, Object> pk : Call.where(c.store.list("sp_packages"), "sex", sex)) {
                int category = Integer.parseInt(String.valueOf(pk.get("category")));
                if (((Number) pk.getOrDefault("is_new", 0)).intValue() == 1 && category >= 1 && category <= 4) {
                    tags.put(names[category], 1);
                }
            }
            return tags;
        });
        // a package seen: no longer new
        s.on("Spdiy/spdiy_remove_tag", c -> {
            c.need("package_id");
            for (Map<String, Object> pk : Call.where(c.store.list("sp_packages"), "id", c.p("package_id"))) pk.put("is_new", 0);
            return null;
        });
        // the actions of a piece of clothes (the character's clothes part)
        s.on("Spdiy/cloth_action_list", c -> {
            c.need("res_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> a : Call.where(c.store.list("sp_cloth_actions"), "res_id", c.p("res_id"))) {
                out.add(map("id", a.get("id"), "title_thumb", a.get("title_thumb")));
            }
            return map("action_list", c.page(out));
        });
        // what an action (res_cloth_id: its id) puts on: its parts, each with its pictures for the three directions
        s.on("Spdiy/cloth_action_info", c -> {
            c.need("res_cloth_id");
            List<Map<String, Object>> action = Call.where(c.store.list("sp_cloth_actions"), "id", c.p("res_cloth_id"));
            if (action.isEmpty()) throw new Call.Fail("error_888", "no such action");
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : String.valueOf(action.get(0).getOrDefault("res_ids", "")).split(",")) {
                for (Map<String, Object> p : Call.where(c.store.list("sp_parts"), "res_id", id.trim())) out.add(bean(p));
            }
            return out;
        });
        // the suits of a sex, has_purchased when the session's user bought the suit
        s.on("Giftpack/get_charater_suit_list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> suit : Call.where(c.store.list("sp_suits"), "sex", c.num("sex", 0))) out.add(suitInfo(c, suit));
            return map("list", c.page(out));
        });
        // a bought suit's parts, to put on the character
        s.on("Giftpack/spdiy_suit_init_charater", c -> {
            c.need("suit_id");
            Map<String, Object> suit = suit(c, c.p("suit_id"));
            if (!bought(c, c.p("suit_id"))) throw new Call.Fail("error_888", "suit not bought");
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : String.valueOf(suit.get("res_ids")).split(",")) {
                for (Map<String, Object> p : Call.where(c.store.list("sp_parts"), "res_id", id.trim())) out.add(part(p));
            }
            return map("res_list", out);
        });
        // what a suit costs (its cost in coins) against the session user's coins, its parts each with its own cost
        s.on("Giftpack/get_spdiy_suit_price_info", c -> {
            c.need("suit_id");
            Map<String, Object> me = c.needUser();
            Map<String, Object> suit = suit(c, c.p("suit_id"));
            int bought = bought(c, suit.get("suit_id")) ? 1 : 0;
            List<Map<String, Object>> items = new ArrayList<>();
            for (String id : String.valueOf(suit.get("res_ids")).split(",")) {
                for (Map<String, Object> p : Call.where(c.store.list("sp_parts"), "res_id", id.trim())) {
                    items.add(map("cost", Call.num(p.get("cost")), "is_buy", bought, "name", p.get("title"), "thumbnail", p.get("title_thumb")));
                }
            }
            return map("cost", map("coins", Call.num(suit.get("cost"))), "list", items,
                    "suit_info", map("suit_id", suit.get("suit_id"), "title", suit.get("title"), "title_image", suit.get("title_image"),
                            "has_purchased", bought, "has_new", 0),
                    "wealth", wealth(me));
        });
        // buying a suit: its cost comes off the session user's coins
        s.on("Giftpack/buy_spdiy_suit", c -> {
            c.need("suit_id");
            Map<String, Object> me = c.needUser();
            Map<String, Object> suit = suit(c, c.p("suit_id"));
            if (!bought(c, suit.get("suit_id"))) {
                int left = Call.num(me.get("coins")) - Call.num(suit.get("cost"));
                if (left < 0) throw new Call.Fail("error_340", "not enough coins");
                me.put("coins", left);
                c.store.list("sp_suit_buys").add(map("user_id", me.get("user_id"), "suit_id", suit.get("suit_id")));
            }
            return wealth(me);
        });
        // the suits of a sex outside any gift pack (the editors' "常用" entry)
        s.on("Giftpack/get_recommend_suit_list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> suit : Call.where(Call.where(c.store.list("sp_suits"), "sex", c.num("sex", 0)), "giftpack_id", null)) out.add(suitInfo(c, suit));
            return map("list", c.page(out));
        });
        // the gift packs ("giftpacks") that hold suits of a sex, each with its suits
        s.on("Giftpack/get_all_giftpack_suit_list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> pack : c.store.list("giftpacks")) {
                List<Map<String, Object>> suits = new ArrayList<>();
                for (Map<String, Object> suit : Call.where(Call.where(c.store.list("sp_suits"), "sex", c.num("sex", 0)), "giftpack_id", pack.get("giftpack_id"))) {
                    suits.add(suitInfo(c, suit));
                }
                if (!suits.isEmpty()) out.add(map("id", pack.get("giftpack_id"), "name", pack.get("title"), "list", suits));
            }
            return map("list", c.page(out));
        });
        // the gift packs the session's user bought that hold suits of a sex
        s.on("Giftpack/get_user_giftpack_list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> buy : Call.where(c.store.list("giftpack_buys"), "user_id", c.needUser().get("user_id"))) {
                for (Map<String, Object> pack : Call.where(c.store.list("giftpacks"), "giftpack_id", buy.get("giftpack_id"))) {
                    if (!Call.where(Call.where(c.store.list("sp_suits"), "sex", c.num("sex", 0)), "giftpack_id", pack.get("giftpack_id")).isEmpty()) {
                        out.add(map("giftpack_id", pack.get("giftpack_id"), "title_image", pack.get("title_image")));
                    }
                }
            }
            return map("list", out);
        });
        // the suits of a sex in a gift pack
        s.on("Giftpack/get_giftpack_suit_list", c -> {
            c.need("giftpack_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> suit : Call.where(Call.where(c.store.list("sp_suits"), "sex", c.num("sex", 0)), "giftpack_id", c.p("giftpack_id"))) out.add(suitInfo(c, suit));
            return map("list", c.page(out));
        });
        // a suit the user has (bought, or in a bought gift pack) put on: its parts with their pictures for each direction
        s.on("Giftpack/spdiy_suit_init_comic", c -> {
            c.need("suit_id");
            Map<String, Object> suit = suit(c, c.p("suit_id"));
            if (!bought(c, c.p("suit_id"))) throw new Call.Fail("error_4103", "suit not bought");
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : String.valueOf(suit.get("res_ids")).split(",")) {
                for (Map<String, Object> p : Call.where(c.store.list("sp_parts"), "res_id", id.trim())) out.add(bean(p));
            }
            return map("res_list", out);
        });
        s.on("Spdiy/get_okb_status", c -> {
            List<Map<String, Object>> offers = c.store.list("okb_offers");
            return map("info", offers.isEmpty() ? null : offers.get(0));
        });
        // the columns (tabs) of an sp category's menu (package_columns by category_id)
        s.on("Spdiy/get_category_column", c -> {
            c.need("category_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> col : Call.where(c.store.list("package_columns"), "category_id", c.p("category_id"))) {
                out.add(map("column_id", col.get("column_id"), "name", col.get("name")));
            }
            return map("list", out);
        });
        // all the packages and sets of a category for a sex (a set's packages are listed under it), each with has_buy
        s.on("Spdiy/package_category_list_comic", c -> {
            c.need("category");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> pk : Call.where(packages(c, "category", c.p("category")), "set_id", null)) out.add(menuPack(c, pk));
            return map("list", c.page(out));
        });
        // the user's own packages of a column of the clothing menu
        s.on("Spdiy/get_my_column_package", c -> map("list", menuPacks(c, c.page(mine(c, packages(c, "column_id", c.p("column_id")))))));
        // the user's own hair packages and sets
        s.on("Spdiy/get_my_set_package_list_comic_hair", c -> map("list", menuPacks(c, c.page(mine(c, Call.where(packages(c, "category", "1"), "set_id", null))))));
        // the packages of a set
        s.on("Spdiy/get_set_package_list", c -> {
            c.need("set_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> pk : Call.where(c.store.list("sp_packages"), "set_id", c.p("set_id"))) out.add(menuPack(c, pk));
            return map("list", c.page(out));
        });
        s.on("Spdiy/get_my_set_package_list_comic", c -> {
            c.need("set_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> pk : Call.where(c.store.list("sp_packages"), "set_id", c.p("set_id"))) out.add(menuPack(c, pk));
            return map("list", c.page(out));
        });
        // a set's packages with their parts (SpDIYRes, SpExpressionRes)
        s.on("Spdiy/get_my_set_package_list_character", c -> {
            c.need("set_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> pk : Call.where(c.store.list("sp_packages"), "set_id", c.p("set_id"))) out.add(pack(c, pk));
            return map("package_list", c.page(out));
        });
        // the user's own sets of a category (set_list: ResourceInfo and SpExpressionPackage)
        s.on("Spdiy/get_my_set_list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> set : mine(c, sets(c))) out.add(setItem(c, set));
            return map("set_list", c.page(out));
        });
        // all the sets of a category, bought or not
        s.on("Spdiy/get_my_set_list_shop", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> set : sets(c)) out.add(setItem(c, set));
            return map("set_list", c.page(out));
        });
        // the basic expressions (category 3, base 1), and whether the face's expression (res_id) is one of them
        s.on("Spdiy/get_base_phiz_package_list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> pk : Call.where(Call.where(c.store.list("sp_packages"), "category", "3"), "base", 1)) out.add(menuPack(c, pk));
            Map<String, Object> own = packageOf(c, c.p("res_id"));
            return map("is_base_expression", own != null && Call.num(own.get("base")) == 1 ? 1 : 0, "list", out);
        });
        // the user's expression packages of the set that the expression (res_id) is from
        s.on("Spdiy/get_phiz_package_list", c -> {
            c.need("res_id");
            Map<String, Object> own = packageOf(c, c.p("res_id"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> pk : Call.where(c.store.list("sp_packages"), "category", "3")) {
                if (own != null && Call.num(pk.get("base")) == 0 && String.valueOf(own.get("set_id")).equals(String.valueOf(pk.get("set_id")))) found.add(pk);
            }
            return map("list", menuPacks(c, mine(c, found)));
        });
        // the title of the set (else the package) that a part (res_id) is from
        s.on("Spdiy/get_set_title", c -> {
            c.need("res_id");
            Map<String, Object> own = packageOf(c, c.p("res_id"));
            if (own == null) throw new Call.Fail("error_4102", "no such part");
            List<Map<String, Object>> set = Call.where(c.store.list("sp_packages"), "id", own.get("set_id"));
            return map("package_id", (set.isEmpty() ? own : set.get(0)).get("id"), "title", (set.isEmpty() ? own : set.get(0)).get("title"));
        });
        // the parts of a package with their pictures for each direction (CharacterPartBean)
        s.on("Spdiy/package_part_info", c -> {
            c.need("package_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : Call.where(c.store.list("sp_parts"), "package_id", c.p("package_id"))) out.add(bean(p));
            return map("list", out);
        });
        // the hair, face, expression and clothes a character wears (0: none), with their pictures for each direction
        s.on("Spdiy/spdiy_init", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String key : new String[]{"res_hair_id", "res_face_id", "res_phiz_id", "res_cloth_id"}) {
                for (Map<String, Object> p : Call.where(c.store.list("sp_parts"), "res_id", c.p(key))) out.add(bean(p));
            }
            return map("list", out);
        });
        // the actions of the clothes of a package
        s.on("Spdiy/cloth_action_list_by_package_id", c -> {
            c.need("package_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : Call.where(c.store.list("sp_parts"), "package_id", c.p("package_id"))) {
                for (Map<String, Object> a : Call.where(c.store.list("sp_cloth_actions"), "res_id", p.get("res_id"))) {
                    out.add(map("id", a.get("id"), "title_thumb", a.get("title_thumb")));
                }
            }
            return map("action_list", c.page(out));
        });
    }

    static void registerFlash(StubServer s) {
        // the packages of a material category (the tabs)
        s.on("ComicMotion/get_type_son_list", c -> {
            c.need("category_id");
            return map("list", Call.where(c.store.list("flash_packages"), "category_id", c.p("category_id")));
        });
        // the resources of a package
        s.on("ComicMotion/get_res_list_by_type", c -> {
            c.need("category_id", "package_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : Call.where(Call.where(c.store.list("flash_resources"), "category_id", c.p("category_id")),
                    "package_id", c.p("package_id"))) {
                out.add(map("res_id", r.get("res_id"), "name", r.get("name"), "thumbnail", r.get("thumbnail")));
            }
            return map("list", out);
        });
        // one resource with its pictures and animations
        s.on("ComicMotion/get_res_info", c -> {
            c.need("res_id");
            List<Map<String, Object>> found = Call.where(c.store.list("flash_resources"), "res_id", c.p("res_id"));
            if (found.isEmpty()) throw new Call.Fail("error_888", "no such resource");
            return found.get(0).get("info");
        });
    }

    static void registerMusic(StubServer s) {
        // the flash editor's music: packages of a category, and the music of a package
        s.on("ComicMotion/get_music_package_list", c -> {
            c.need("category_id");
            return map("list", Call.where(c.store.list("flash_music_packages"), "category_id", c.p("category_id")));
        });
        s.on("ComicMotion/get_music_list_by_type", c -> {
            c.need("category_id", "package_id");
            return map("list", Call.where(Call.where(c.store.list("flash_music"), "category_id", c.p("category_id")), "package_id", c.p("package_id")));
        });
    }

    static void registerStoryboard(StubServer s) {
        // the storyboard packages (StoryboardBean and ResourcePackageInfo read them)
        s.on("CloudPackage/get_storyboard_list", c -> map("storyboard_list", c.store.list("storyboard_packages")));
        // the directions of a package, each with its default frame
        s.on("CloudPackage/get_storyboard_direction", c -> {
            c.need("package_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> d : Call.where(c.store.list("storyboard_directions"), "package_id", c.p("package_id"))) {
                Map<String, Object> direction = new LinkedHashMap<>(d);
                List<Map<String, Object>> frames = frames(c, d.get("direction_id"));
                direction.put("storyboard_direction_default_res", frames.isEmpty() ? null : frames.get(0));
                out.add(direction);
            }
            return map("storyboard_direction_list", out);
        });
        // the frames of a direction
        s.on("CloudPackage/get_storyboard_info", c -> {
            c.need("direction_id");
            return map("storyboard_res_list", frames(c, c.p("direction_id")));
        });
    }

    /** A direction's frames as StoryboardResourceInfo (id) and StoryboardBean (res_id) read them. */
    private static List<Map<String, Object>> frames(Call c, Object directionId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : Call.where(c.store.list("storyboard_res"), "direction_id", directionId)) {
            Map<String, Object> frame = new LinkedHashMap<>(r);
            frame.put("res_id", r.get("id"));
            out.add(frame);
        }
        return out;
    }

    static void registerQ(StubServer s) {
        // the plain character of a sex, or (res_ids "id:category;...") the resources a saved one wears
        s.on("Qdiy/get_base_character", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            if (c.p("res_ids").isEmpty()) {
                for (Map<String, Object> r : Call.where(c.store.list("q_parts"), "sex", c.num("sex", 0))) {
                    if (((Number) r.getOrDefault("base", 0)).intValue() == 1) out.add(qRes(r));
                }
            } else {
                List<String> ids = new ArrayList<>();
                for (String pair : c.p("res_ids").split(";")) ids.add(pair.split(":")[0]);
                for (String id : ids) {
                    List<Map<String, Object>> r = Call.where(c.store.list("q_parts"), "res_id", id);
                    if (r.isEmpty()) continue;
                    // a part made for several faces or bodies: the one made for the face or body it is worn with
                    Map<String, Object> worn = r.get(0);
                    for (Map<String, Object> row : r) {
                        if (ids.contains(String.valueOf(row.get("base_res_id")))) worn = row;
                    }
                    out.add(qRes(worn));
                }
            }
            return map("qdiy_base_list", out);
        });
        // the resources of a category that fit the character's face or body
        s.on("Qdiy/get_part_res_list", c -> {
            c.need("base_res_id", "category_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : Call.where(Call.where(Call.where(c.store.list("q_parts"), "category_id", c.p("category_id")),
                    "base_res_id", c.p("base_res_id")), "sex", c.num("sex", 0))) {
                out.add(map("id", r.get("res_id"), "res_id", r.get("res_id"), "name", r.get("name"),
                        "category_id", r.get("category_id"), "thumbnail", r.get("thumbnail")));
            }
            return map("res_list", c.page(out));
        });
        // the faces (type 1) or bodies (type 2) of a sex
        s.on("Qdiy/get_base_res_list", c -> {
            String category = "1".equals(c.p("type")) ? "5" : "1";
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : Call.where(Call.where(c.store.list("q_parts"), "category_id", category), "sex", c.num("sex", 0))) {
                out.add(map("id", r.get("res_id"), "res_id", r.get("res_id"), "name", r.get("name"),
                        "category_id", r.get("category_id"), "thumbnail", r.get("thumbnail")));
            }
            return map("res_list", c.page(out));
        });
        // a new face (base_res_id) for the character: the face, and which of its head parts (res_ids) fit it too
        s.on("Qdiy/get_base_res_info", c -> {
            c.need("base_res_id");
            List<Map<String, Object>> face = Call.where(Call.where(c.store.list("q_parts"), "res_id", c.p("base_res_id")), "category_id", 5);
            if (face.isEmpty()) throw new Call.Fail("error_888", "no such face");
            return map("res_info", qRes(face.get(0)), "check_res_id_list", fitting(c, c.p("base_res_id")));
        });
        // a new body (base_res_id) for the character: the body, and those of its clothes (res_ids) made for it
        s.on("Qdiy/get_action_res_info", c -> {
            c.need("base_res_id");
            List<Map<String, Object>> body = Call.where(Call.where(c.store.list("q_parts"), "res_id", c.p("base_res_id")), "category_id", 1);
            if (body.isEmpty()) throw new Call.Fail("error_888", "no such body");
            List<Map<String, Object>> out = new ArrayList<>();
            out.add(qRes(body.get(0)));
            for (String id : fitting(c, c.p("base_res_id"))) {
                for (Map<String, Object> r : Call.where(Call.where(c.store.list("q_parts"), "res_id", id), "base_res_id", c.p("base_res_id"))) out.add(qRes(r));
            }
            return map("res_list", out);
        });
        // the columns (tabs) of a package category, from "package_columns" (category_id, column_id, name)
        s.on("CloudPackage/get_category_column", c -> {
            c.need("category_id");
            return map("column_list", Call.where(c.store.list("package_columns"), "category_id", c.p("category_id")));
        });
        // the filters, all at once (as ResourceInfoAtom and FilterModel read them)
        s.on("CloudPackage/get_filter_list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : c.store.list("filters")) {
                out.add(map("id", f.get("id"), "title", f.get("title"), "title_thumb", f.get("title_thumb"),
                        "filename", f.getOrDefault("filename", ""), "data", f.getOrDefault("data", "")));
            }
            return map("filter_list", out);
        });
        // one page of the cloud packages of a category (the editor's menus: 10 scenes, 12 labels, 13 materials)
        s.on("CloudPackage/category_package_list", c -> {
            c.need("category_id");
            return map("list", packages(c, Call.where(c.store.list("cloud_packages"), "category_id", c.p("category_id"))));
        });
        // one page of the cloud packages of a column (a tab of such a menu)
        s.on("CloudPackage/column_package_list", c -> {
            c.need("column_id");
            return map("list", packages(c, Call.where(c.store.list("cloud_packages"), "cloud_columns_id", c.p("column_id"))));
        });
        // the user's packages (those they bought) of a column, a page at a time, and of a category (the old editor's menus)
        s.on("CloudPackage/get_my_column_package", c -> {
            c.need("column_id");
            return map("package_list", c.page(Call.where(LegacyActions.bought(c), "cloud_columns_id", c.p("column_id"))));
        });
        s.on("CloudPackage/my_package_category", c -> {
            c.need("category_id");
            List<Map<String, Object>> mine = Call.where(LegacyActions.bought(c), "category_id", c.p("category_id"));
            return c.p("sp_type").isEmpty() ? mine : Call.where(mine, "sp_type", c.p("sp_type"));
        });
        // a package's "new" mark seen by the user (LegacyActions keeps who saw it)
        s.on("CloudPackage/click_package_del_new_tag", c -> {
            c.need("package_id");
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> seen = c.store.list("cloud_package_seen");
            if (Call.where(Call.where(seen, "user_id", me.get("user_id")), "package_id", c.p("package_id")).isEmpty()) {
                seen.add(map("user_id", me.get("user_id"), "package_id", c.p("package_id")));
            }
            return null;
        });
        // the packages of a category (0: all) whose name holds the word, with their resources (the editor's search)
        s.on("CloudPackage/search_package_new", c -> {
            c.need("key_word");
            List<Map<String, Object>> in = c.num("category_id", 0) == 0 ? c.store.list("cloud_packages")
                    : Call.where(c.store.list("cloud_packages"), "category_id", c.p("category_id"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : LegacyActions.named(c, in, c.p("key_word"))) {
                p.put("resatom_count", p.get("res_list") instanceof List ? ((List<?>) p.get("res_list")).size() : 0);
                out.add(p);
            }
            return map("package_list", out);
        });
        // the operator's catalogues of the editor: fonts ("fonts": download_url, ttf_name, thumb_uncache, and for the old
        // editor id, title, ttf_url, title_thumb1, title_thumb2), plain colours ("pure_colors": color, as #RRGGBB) and
        // panoramas by column ("overall_views": column_id, res_id, name, thumbnail, has_buy, price, set_price_type), a page at a time
        s.on("CloudPackage/get_font_list", c -> map("font_list", c.store.list("fonts")));
        s.on("CloudPackage/get_pure_color_list", c -> {
            List<Object> colors = new ArrayList<>();
            for (Map<String, Object> m : c.store.list("pure_colors")) colors.add(m.get("color"));
            return map("list", colors);
        });
        s.on("CloudPackage/get_overall_view_list", c -> map("list", c.page(c.num("column_id", 0) == 0 ? c.store.list("overall_views")
                : Call.where(c.store.list("overall_views"), "column_id", c.p("column_id")))));
        // a menu category seen (the app keeps the flag itself)
        s.on("Qdiy/remove_res_category_new_tag", c -> null);
        // one resource with its pictures, for the face or body it fits
        s.on("Qdiy/get_part_res_info", c -> {
            c.need("part_res_id");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> r : Call.where(c.store.list("q_parts"), "res_id", c.p("part_res_id"))) {
                if (c.p("base_res_id").equals(String.valueOf(r.get("base_res_id")))) out.add(qRes(r));
            }
            if (out.isEmpty()) throw new Call.Fail("error_888", "no such resource for this base");
            return map("res_info", out);
        });
        // the Q-DIY shop's packages of a tab ("q_shop_packages": package_id, category_id, name, thumbnail, desc_img, price,
        // sex, discount, discount_cost, currency 1 gems / 2 coins, ticket_price), with is_buy
        s.on("Qdiy/get_res_list_shop", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> pk : Call.where(c.store.list("q_shop_packages"), "category_id", c.p("category_id"))) {
                String sex = c.p("sex");
                if (!sex.isEmpty() && !"2".equals(sex) && !sex.equals(String.valueOf(pk.getOrDefault("sex", sex)))) continue;
                Map<String, Object> one = new LinkedHashMap<>(pk);
                one.put("is_buy", qBought(c, pk.get("package_id")) ? 1 : 0);
                out.add(one);
            }
            return c.page(out);
        });
        // buying a Q-DIY shop package: it is recorded in "q_shop_buys" (user_id, package_id)
        s.on("Qdiy/buy_res", c -> {
            c.need("package_id");
            Map<String, Object> me = c.needUser();
            List<Map<String, Object>> found = Call.where(c.store.list("q_shop_packages"), "package_id", c.p("package_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1910", "no such package");
            if (qBought(c, c.p("package_id"))) throw new Call.Fail("error_4101", "already bought");
            CommunityActions.pay(me, found.get(0), Call.num(found.get(0).getOrDefault("currency", 2)) == 1);
            c.store.list("q_shop_buys").add(map("user_id", me.get("user_id"), "package_id", c.p("package_id")));
            return map("asset", CommunityActions.asset(me));
        });
    }

    /** One page of packages, each with whether the caller bought it. */
    private static List<Map<String, Object>> packages(Call c, List<Map<String, Object>> found) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : c.page(found)) out.add(LegacyActions.withBuy(c, p));
        return out;
    }

    private static boolean qBought(Call c, Object packageId) {
        return !Call.where(Call.where(c.store.list("q_shop_buys"), "user_id", c.userId()), "package_id", packageId).isEmpty();
    }

    /** Those of the parts named in res_ids (comma separated) that are made for the given face or body. */
    private static List<String> fitting(Call c, String base) {
        List<String> out = new ArrayList<>();
        for (String id : c.p("res_ids").split(",")) {
            if (!id.trim().isEmpty() && !Call.where(Call.where(c.store.list("q_parts"), "res_id", id.trim()), "base_res_id", base).isEmpty()) {
                out.add(id.trim());
            }
        }
        return out;
    }

    /** A Q-DIY resource as DiyResInfo reads it (resatom_list) and as QCharacterPartBean does (its pictures by
     * direction: 1 front, 2 right, 3 right_back). */
    private static Map<String, Object> qRes(Map<String, Object> r) {
        Map<String, Object> out = map("res_id", r.get("res_id"), "category_id", r.get("category_id"), "sp_type", r.getOrDefault("sp_type", 0),
                "resatom_list", r.get("resatom_list"));
        String[] sides = {"front", "right", "right_back"};
        if (r.get("resatom_list") instanceof List) {
            for (Object o : (List<?>) r.get("resatom_list")) {
                int direction = Call.num(((Map<?, ?>) o).get("direction"));
                if (direction >= 1 && direction <= 3) out.put(sides[direction - 1], o);
            }
        }
        return out;
    }

    private static Map<String, Object> suit(Call c, String suitId) {
        List<Map<String, Object>> suit = Call.where(c.store.list("sp_suits"), "suit_id", suitId);
        if (suit.isEmpty()) throw new Call.Fail("error_888", "no such suit");
        return suit.get(0);
    }

    private static Map<String, Object> wealth(Map<String, Object> me) {
        return map("coins", Call.num(me.get("coins")), "gems", Call.num(me.get("gems")), "ticket", 0);
    }

    /** Whether the session's user bought the suit, or the gift pack that holds it (PrestigeAndCloudShopActions' "giftpack_buys"). */
    private static boolean bought(Call c, Object suitId) {
        Object pack = suit(c, String.valueOf(suitId)).get("giftpack_id");
        return !Call.where(Call.where(c.store.list("sp_suit_buys"), "user_id", c.userId()), "suit_id", suitId).isEmpty()
                || pack != null && !Call.where(Call.where(c.store.list("giftpack_buys"), "user_id", c.userId()), "giftpack_id", pack).isEmpty();
    }

    /** A suit as SuitInfo and SuitBean read it. */
    private static Map<String, Object> suitInfo(Call c, Map<String, Object> suit) {
        return map("suit_id", suit.get("suit_id"), "title", suit.get("title"), "title_image", suit.get("title_image"),
                "has_purchased", bought(c, suit.get("suit_id")) ? 1 : 0, "has_new", 0);
    }

    /** A package as SpDIYRes reads it, its parts in res_list and their count in res_num. */
    private static Map<String, Object> pack(Call c, Map<String, Object> pk) {
        Map<String, Object> out = new LinkedHashMap<>(pk);
        List<Map<String, Object>> parts = new ArrayList<>();
        for (Map<String, Object> p : Call.where(c.store.list("sp_parts"), "package_id", pk.get("id"))) parts.add(part(p));
        out.put("res_list", parts);
        out.put("res_num", parts.size());
        return out;
    }

    /** A part as SpDiyResatom reads it. */
    private static Map<String, Object> part(Map<String, Object> p) {
        Map<String, Object> out = new LinkedHashMap<>(p);
        out.remove("sex");
        out.remove("base");
        return out;
    }

    /** A part with its pictures for the three directions, as CharacterPartBean (res_id) and ResAllSteeringData (id) read it. */
    static Map<String, Object> bean(Map<String, Object> p) {
        return map("id", p.get("res_id"), "res_id", p.get("res_id"), "package_id", p.get("package_id"), "category", p.get("category"),
                "sp_type", p.get("sp_type"), "title", p.get("title"), "title_thumb", p.get("title_thumb"),
                "turn_front", p.get("turn"), "data_front", p.get("data"),
                "turn_right_front", p.get("turn_right_front"), "data_right_front", p.get("data_right_front"),
                "turn_right_back", p.get("turn_right_back"), "data_right_back", p.get("data_right_back"));
    }

    /** The packages whose key equals value, for the asked sex. */
    private static List<Map<String, Object>> packages(Call c, String key, Object value) {
        return Call.where(Call.where(c.store.list("sp_packages"), key, value), "sex", c.num("sex", 0));
    }

    /** The sets (obj_type 2) of the asked category and sex. */
    private static List<Map<String, Object>> sets(Call c) {
        return Call.where(packages(c, "category", c.p("category_id")), "obj_type", 2);
    }

    /** The package that a part (res_id) belongs to, or null. */
    private static Map<String, Object> packageOf(Call c, String resId) {
        for (Map<String, Object> p : Call.where(c.store.list("sp_parts"), "res_id", resId)) {
            List<Map<String, Object>> pk = Call.where(c.store.list("sp_packages"), "id", p.get("package_id"));
            if (!pk.isEmpty()) return pk.get(0);
        }
        return null;
    }

    /**
     * Whether the session's user has a package or set: it is free (neither it nor its set is on sale in "clothing_goods"),
     * or they bought it or its set ("clothing_purchases").
     */
    static boolean owned(Call c, Map<String, Object> pk) {
        List<Map<String, Object>> goods = c.store.list("clothing_goods");
        List<Map<String, Object>> buys = Call.where(c.store.list("clothing_purchases"), "user_id", c.userId());
        Object set = pk.get("set_id");
        if (Call.where(goods, "id", pk.get("id")).isEmpty() && (set == null || Call.where(goods, "id", set).isEmpty())) return true;
        return !Call.where(buys, "goods_id", pk.get("id")).isEmpty() || set != null && !Call.where(buys, "goods_id", set).isEmpty();
    }

    private static List<Map<String, Object>> mine(Call c, List<Map<String, Object>> found) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> pk : found) {
            if (owned(c, pk)) out.add(pk);
        }
        return out;
    }

    private static List<Map<String, Object>> menuPacks(Call c, List<Map<String, Object>> found) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> pk : found) out.add(menuPack(c, pk));
        return out;
    }

    /** The goods row that sells a package or set, or an empty one. */
    private static Map<String, Object> sale(Call c, Object id) {
        List<Map<String, Object>> goods = Call.where(c.store.list("clothing_goods"), "id", id);
        return goods.isEmpty() ? new LinkedHashMap<>() : goods.get(0);
    }

    /** A package or set as the editor's menus read it (ResourcePackageInfo), with its price and has_buy. */
    private static Map<String, Object> menuPack(Call c, Map<String, Object> pk) {
        Map<String, Object> sale = sale(c, pk.get("id"));
        int count = Call.where(c.store.list(Call.num(pk.get("obj_type")) == 2 ? "sp_packages" : "sp_parts"),
                Call.num(pk.get("obj_type")) == 2 ? "set_id" : "package_id", pk.get("id")).size();
        return map("package_id", pk.get("id"), "title", pk.get("title"), "title_thumb", pk.get("title_thumb"), "category", pk.get("category"),
                "obj_type", pk.getOrDefault("obj_type", 1), "is_new", Call.num(pk.get("is_new")), "has_buy", owned(c, pk) ? 1 : 0,
                "price", String.valueOf(Call.num(sale.get("price"))), "price_type", Call.num(sale.get("price_type")),
                "discount_cost", Call.num(sale.get("discount_cost")), "res_num", count);
    }

    /** A set as ResourceInfo (set_id, title_thumb) and SpExpressionPackage (id, thumb) read it. */
    private static Map<String, Object> setItem(Call c, Map<String, Object> set) {
        Map<String, Object> sale = sale(c, set.get("id"));
        return map("id", set.get("id"), "set_id", set.get("id"), "title", set.get("title"), "thumb", set.get("title_thumb"),
                "title_thumb", set.get("title_thumb"), "has_buy", owned(c, set) ? 1 : 0, "price", Call.num(sale.get("price")),
                "set_price_type", Call.num(sale.get("price_type")), "discount_cost", Call.num(sale.get("discount_cost")),
                "res_count", Call.where(c.store.list("sp_packages"), "set_id", set.get("id")).size(), "set_sex", set.get("sex"));
    }
}
