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
 * keyword, and items of the store lists named like the answer's lists ("comic_group_list",
 * "club_list"...) whose title, name or nickname contains it; channels from "channels", as a
 * channel's row for the user (see P7MoreActions.searchRow). proc_type 0 answers every kind,
 * otherwise only that kind; each list with its total under list_num. Search/search_panel: the
 * most searched keywords so far (store list "search_keywords").
 */
public final class SearchActions {
    /** proc_type -> answer list; 1 (users) is read from the store's users. */
    private static final Object[][] KINDS = {{1, "user_list"}, {2, "comic_group_list"}, {3, "drama_group_list"},
            {4, "channel_list"}, {5, "club_list"}, {6, "movie_list"}, {7, "single_list"}, {10, "post_list"}, {11, "topic_list"}};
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
                for (Map<String, Object> item : (Integer) kind[0] == 1 ? new ArrayList<>(c.store.users.values())
                        : (Integer) kind[0] == 4 ? c.store.list("channels") : c.store.list(name)) {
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
                if ((Integer) kind[0] == 4) page.replaceAll(ch -> P7MoreActions.searchRow(c, ch));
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
