// Stand-in for the app's back end (not available): the home tabs' lists (recommend feed, categories, ranks, sections, specials, featured "more", square follow page).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * The recommend feed is the list "recommend_boxes": each item a box as RecommendContent reads it
 * (type, title, icon, jump_type/jump_id, "_serials_json": [{"obj": serial, "author_info": user}]),
 * newest first, paged by page/pagesize, less those the user closed (UserCentreActions); the subscriptions' "like" page
 * is "like_boxes", the same way. Categories
 * are the comic tags in "comic_tags" (id, name,
 * image; "top" 1 for those the category page heads with); their works are "tag_works", as
 * CategoryComic reads them (obj_id, obj_name, obj_img, obj_type 1 comic / 2 drama / 3 movie,
 * obj_author, update_time, views) with "tag_ids", the tags they carry. Sections are "sections"
 * (section_id, section_title, intro, title_image) with their serials in "section_groups"
 * (section_id, group_id, group_name, title_image, nickname). Specials are "specials" (special_id,
 * title, image, bg_image, style, works: [{group_id, title, title_image, desc, author_id, type}]),
 * each work's author named from the users. A featured block of "home_content" (FeaturedItem:
 * category, target_id = its position, name, display, content_list) shows row*column of its works;
 * its "more" page lists them all. The square's follow page lists the posts of "posts" (post_id,
 * type, title, content, user_info {user_id}) whose authors the user follows (User/follow), newest
 * first, paged by last_id. Error codes: error_888 missing parameter, error_306
 * not logged in, error_1905 no such section or special.
 */
public final class FeedActions {
    private static final Comparator<Map<String, Object>> BY_VIEWS =
            Comparator.comparing((Map<String, Object> w) -> ((Number) w.getOrDefault("views", 0)).longValue()).reversed();

    private FeedActions() {
    }

    public static void register(StubServer s) {
        s.on("HomePage/homepage_new_list", c -> {
            List<Map<String, Object>> boxes = new ArrayList<>();
            List<Map<String, Object>> shown = new ArrayList<>();
            for (Map<String, Object> box : c.store.list("recommend_boxes")) if (!UserCentreActions.reduced(c, box)) shown.add(box);
            for (Map<String, Object> box : c.page(shown)) boxes.add(map("box", box));
            return map("list", boxes, "content_new", 0);
        });
        // the subscriptions' "like" page: the operator's boxes of "like_boxes", in the feed's shape, less those the user closed
        s.on("HomePage/get_recommend_like_content_list", c -> {
            List<Map<String, Object>> shown = new ArrayList<>();
            for (Map<String, Object> box : c.store.list("like_boxes")) if (!UserCentreActions.reduced(c, box)) shown.add(map("box", box));
            return map("list", c.page(shown));
        });
        // the category page: its top tags (not paged) and all tags (paged)
        s.on("Comic/get_top_tag_list", c -> map("list", Call.where(c.store.list("comic_tags"), "top", 1)));
        s.on("Comic/comic_tags", c -> map("list", c.page(c.store.list("comic_tags"))));
        // a tag's works of one kind (obj_type, 0 = all), by popularity (req_type 1) or newest first (2)
        s.on("Comic/comic_classify", c -> {
            c.need("tag_id");
            List<Map<String, Object>> works = tagged(c, c.p("tag_id"));
            if (c.num("obj_type", 0) != 0) works = Call.where(works, "obj_type", c.p("obj_type"));
            works.sort(c.num("req_type", 1) == 2 ? Comparator.comparing((Map<String, Object> w) -> String.valueOf(w.get("update_time"))).reversed()
                    : BY_VIEWS);
            return map("list", c.page(works));
        });
        // a tag's rank: its works by popularity
        s.on("Comic/get_hot_end_comics", c -> {
            c.need("tag_id");
            List<Map<String, Object>> works = tagged(c, c.p("tag_id"));
            works.sort(BY_VIEWS);
            return map("list", c.page(works));
        });
        s.on("HomePage/get_new_special_info", c -> {
            c.need("special_id");
            List<Map<String, Object>> found = Call.where(c.store.list("specials"), "special_id", c.p("special_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1905", "no such special");
            return special(c, found.get(0));
        });
        // the "more" of a featured block: all the works of the block at position pos_id
        s.on("Comic/pos_group_more", c -> map("group_list", c.page(more(c, 6, "group_id"))));
        s.on("Comic/pos_comic_more", c -> map("comic_list", c.page(more(c, 0, "comic_id"))));
        s.on("Comic/pos_work_more", c -> map("work_list", c.page(more(c, 9, "work_id"))));
        s.on("Post/get_user_attention_post_list", c -> {
            Object me = c.needUser().get("user_id");
            List<Map<String, Object>> follows = Call.where(Call.where(c.store.list("follow_objs"), "follower_id", me), "obj_type", 1);
            List<Map<String, Object>> posts = new ArrayList<>();
            for (Map<String, Object> post : c.store.list("posts")) {
                Object author = post.get("user_info") instanceof Map ? ((Map<?, ?>) post.get("user_info")).get("user_id") : null;
                if (author != null && !Call.where(follows, "obj_id", author).isEmpty()) posts.add(withAuthor(c, post));
            }
            return map("list", c.page(posts), "is_show_video", 0, "has_attention_topic", follows.isEmpty() ? 0 : 1);
        });
        // sections: the list (with each one's serial count), one section, its serials
        s.on("Comic/section_list", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> one : c.page(c.store.list("sections"))) out.add(section(c, one));
            return map("section_list", out);
        });
        s.on("Comic/section_info", c -> {
            c.need("section_id");
            List<Map<String, Object>> found = Call.where(c.store.list("sections"), "section_id", c.p("section_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1905", "no such section");
            return section(c, found.get(0));
        });
        s.on("Comic/section_group", c -> {
            c.need("section_id");
            return map("group_list", c.page(Call.where(c.store.list("section_groups"), "section_id", c.p("section_id"))));
        });
    }

    /** The post with its author's name and avatar as the user store has them now. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> withAuthor(Call c, Map<String, Object> post) {
        Map<String, Object> out = new java.util.LinkedHashMap<>(post);
        Map<String, Object> info = new java.util.LinkedHashMap<>((Map<String, Object>) post.get("user_info"));
        Map<String, Object> author = c.store.users.get(String.valueOf(info.get("user_id")));
        if (author != null) {
            info.put("nickname", author.get("nickname"));
            info.put("avatar", author.get("avatar"));
        }
        out.put("user_info", info);
        return out;
    }

    /** The works of the featured blocks of one category at position pos_id, as HomeMoreNormalVal reads them. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> more(Call c, int category, String idKey) {
        c.need("pos_id");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> block : Call.where(Call.where(c.store.list("home_content"), "category", category), "target_id", c.p("pos_id"))) {
            Object items = block.get("content_list");
            if (!(items instanceof List)) continue;
            for (Object o : (List<Object>) items) {
                Map<String, Object> w = (Map<String, Object>) o;
                Map<String, Object> owner = w.get("obj_owner") instanceof Map ? (Map<String, Object>) w.get("obj_owner") : map();
                out.add(map(idKey, w.get("obj_id"), "title", w.get("obj_name"), "title_image", w.get("obj_img"),
                        "nickname", owner.get("owner_name")));
            }
        }
        return out;
    }

    /** The special with each work's author nickname as the user store has it now. */
    private static Map<String, Object> special(Call c, Map<String, Object> s) {
        Map<String, Object> out = new java.util.LinkedHashMap<>(s);
        List<Map<String, Object>> works = new ArrayList<>();
        Object stored = s.get("works");
        if (stored instanceof List) {
            for (Object o : (List<?>) stored) {
                @SuppressWarnings("unchecked")
                Map<String, Object> w = new java.util.LinkedHashMap<>((Map<String, Object>) o);
                Map<String, Object> author = c.store.users.get(String.valueOf(w.get("author_id")));
                if (author != null) w.put("nickname", author.get("nickname"));
                works.add(w);
            }
        }
        out.put("works", works);
        return out;
    }

    private static Map<String, Object> section(Call c, Map<String, Object> s) {
        Map<String, Object> out = new java.util.LinkedHashMap<>(s);
        out.put("group_count", Call.where(c.store.list("section_groups"), "section_id", s.get("section_id")).size());
        return out;
    }

    /** The works carrying the tag. */
    private static List<Map<String, Object>> tagged(Call c, String tagId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> w : c.store.list("tag_works")) {
            Object tags = w.get("tag_ids");
            if (tags instanceof List && ((List<?>) tags).stream().anyMatch(t -> tagId.equals(String.valueOf(t)))) out.add(w);
        }
        return out;
    }
}
