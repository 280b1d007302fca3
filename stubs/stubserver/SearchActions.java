// Stand-in for the app's back end (not available): search over what the store holds.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Search/search_proc (proc_type, page, pagesize, keyword): users whose nickname contains the
 * keyword, and the made items whose title, name or nickname contains it, each as the app's search
 * model reads it: serials of "comic_groups", drama serials of "drama_groups", channels of
 * "channels" (see ChannelAndSerialActions.searchRow), clubs of "clubs", movie serials of "movie_groups",
 * published single comics of "comics" (no group, state not 0), region posts of "region_posts" and
 * topics (regions not of type 1) of "regions". proc_type 0 answers every kind, otherwise only that
 * kind; each list with its total under list_num. Search/search_panel: the most searched keywords
 * so far (store list "search_keywords").
 */
public final class SearchActions {
    /** proc_type -> answer list and the store list it reads; 1 (users) is read from the store's users. */
    private static final Object[][] KINDS = {{1, "user_list", ""}, {2, "comic_group_list", "comic_groups"},
            {3, "drama_group_list", "drama_groups"}, {4, "channel_list", "channels"}, {5, "club_list", "clubs"},
            {6, "movie_list", "movie_groups"}, {7, "single_list", "comics"}, {10, "post_list", "region_posts"},
            {11, "topic_list", "regions"}};
    private static final String[] FIELDS = {"title", "name", "nickname", "nick_name"};

    private SearchActions() {
    }

    public static void register(StubServer s) {
        s.on("Search/search_proc", c -> {
            c.need("keyword");
            String key = c.p("keyword").toLowerCase(Locale.ROOT);
            count(c.store, c.p("keyword"));
            int type = c.num("proc_type", 0);
            Map<String, Object> out = new LinkedHashMap<>();
            Map<String, Object> nums = new LinkedHashMap<>();
            for (Object[] kind : KINDS) {
                if (type != 0 && type != (Integer) kind[0]) continue;
                String name = (String) kind[1];
                List<Map<String, Object>> found = new ArrayList<>();
                int k = (Integer) kind[0];
                for (Map<String, Object> item : k == 1 ? new ArrayList<>(c.store.users.values()) : c.store.list((String) kind[2])) {
                    if (k == 7 && (!"0".equals(String.valueOf(item.getOrDefault("group_id", "0"))) && !"".equals(item.get("group_id"))
                            || "0".equals(String.valueOf(item.get("state"))))) continue;
                    if (k == 11 && Call.num(item.get("type")) == 1) continue;
                    for (String f : FIELDS) {
                        Object v = item.get(f);
                        if (v != null && v.toString().toLowerCase(Locale.ROOT).contains(key)) {
                            found.add(item);
                            break;
                        }
                    }
                }
                nums.put(name + "_num", found.size());
                List<Map<String, Object>> page = c.page(found);
                if (k != 1) page.replaceAll(item -> row(c, k, item));
                out.put(name, page);
            }
            out.put("list_num", nums);
            return out;
        });
        s.on("Search/search_panel", c -> {
            List<Map<String, Object>> counted = new ArrayList<>(c.store.list("search_keywords"));
            counted.sort((a, b) -> (Integer) b.get("count") - (Integer) a.get("count"));
            List<Object> keys = new ArrayList<>();
            for (int i = 0; i < counted.size() && i < 10; i++) keys.add(counted.get(i).get("keyword"));
            return map("key_list", keys);
        });
    }

    /** An item as the search model of its kind reads it (SearchComicSerials, SearchClub, SquarePostInfo...). */
    private static Map<String, Object> row(Call c, int kind, Map<String, Object> item) {
        Map<String, Object> owner = c.store.users.get(String.valueOf(item.getOrDefault("user_id", item.get("author_id"))));
        Object nickname = owner == null ? "" : owner.get("nickname");
        switch (kind) {
            case 2:
                return map("group_id", item.get("group_id"), "title", item.getOrDefault("title", item.get("name")),
                        "title_image", item.getOrDefault("title_image", item.get("cover")), "user_id", item.get("user_id"), "nickname", nickname);
            case 3:
                return map("group_id", item.get("group_id"), "title", item.get("title"), "title_image", item.get("title_image"),
                        "user_id", item.get("user_id"), "nickname", nickname);
            case 4:
                return ChannelAndSerialActions.searchRow(c, item);
            case 5:
                return map("club_id", item.get("club_id"), "name", item.get("name"), "logo_url", item.get("logo_url"),
                        "member_num", String.valueOf(ClubActions.members(c, item).size()),
                        "allow_member_num", String.valueOf(item.get("allow_member_num")), "logo_frame", Call.num(item.get("logo_frame")));
            case 6:
                return map("group_id", item.get("group_id"), "title", item.get("title"), "title_image", item.get("title_image"),
                        "user_id", item.get("user_id"), "nickname", nickname, "nick_name", nickname);
            case 7:
                // a single comic (WorksType 4)
                return map("single_id", String.valueOf(item.get("id")), "title", item.get("title"), "title_image", item.get("title_image"),
                        "user_id", item.get("author_id"), "nickname", nickname, "type", 4, "single_type", 4);
            case 10:
                return MiscActions.postInfo(c, item);
            default:
                return map("topic_id", item.get("region_id"), "title", item.get("title"), "title_image", item.get("title_image"),
                        "content_count", String.valueOf(Call.where(c.store.list("region_posts"), "region_id", item.get("region_id")).size()),
                        "has_follow", Call.where(Call.where(c.store.list("region_members"), "region_id", item.get("region_id")),
                                "user_id", c.userId()).isEmpty() ? 0 : 1);
        }
    }

    private static void count(Store store, String keyword) {
        for (Map<String, Object> m : store.list("search_keywords")) {
            if (keyword.equals(m.get("keyword"))) {
                m.put("count", (Integer) m.get("count") + 1);
                return;
            }
        }
        store.list("search_keywords").add(map("keyword", keyword, "count", 1));
    }
}
