// Stand-in for the app's back end (not available): the actions of the older version's screens.
package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cloud packages (the older version's cloud shop) live in the list "cloud_packages" as its
 * json2model.cloud.PackageList reads them: package_id, name, price, title_image, sp_type, item_id,
 * res_list (res_id, name, title, thumbnail, resatom_list) for a static package, diy_package (intro,
 * intro_image, detail_image, package_location, downloads) for a DIY one. What a user bought is in
 * "cloud_package_buys" (user_id, package_id), whose "new" mark (has_new) a user saw in "cloud_package_seen"
 * (user_id, package_id); a package's answer also holds the caller's assets
 * (coins, gems). A user's comics are read from "comics" (author_id, group_id, state, topic_id). Error codes:
 * error_888 missing parameter, error_1910 no such package.
 */
public final class LegacyActions {
    private LegacyActions() {
    }

    public static void register(StubServer s) {
        // one package with the session user's has_buy (CloudDetailDialog, CloudDIYDetailDialog)
        s.on("CloudPackage/package_info_static", LegacyActions::packageInfo);
        s.on("CloudPackage/package_info_diy", LegacyActions::packageInfo);
        // one page of a user's comics (the session user's when no user_id is sent, as for the author's
        // own serial in UserComicStripActivity), in one serial when group_id is not 0, of one state
        // when given (GroupActivity)
        s.on("Comic/user_comics", c -> {
            Object user = c.p("user_id").isEmpty() ? c.needUser().get("user_id") : c.p("user_id");
            List<Map<String, Object>> comics = Call.where(c.store.list("comics"), "author_id", user);
            if (c.num("group_id", 0) != 0) comics = Call.where(comics, "group_id", c.p("group_id"));
            if (!c.p("state").isEmpty()) comics = Call.where(comics, "state", c.p("state"));
            return Call.map("comic_list", c.page(comics));
        });
        // one page of the session user's comics that are in no topic (topic_id absent or 0), as
        // the topic's comic picker lists them (SelectComicActivity)
        s.on("Comic/my_comic_notopic", c -> {
            List<Map<String, Object>> comics = Call.where(c.store.list("comics"), "author_id", c.needUser().get("user_id"));
            comics.removeIf(m -> Call.num(m.get("topic_id")) != 0);
            return c.page(comics);
        });
    }

    private static Object packageInfo(Call c) {
        c.need("cloud_package_id");
        List<Map<String, Object>> found = Call.where(c.store.list("cloud_packages"), "package_id", c.p("cloud_package_id"));
        if (found.isEmpty()) throw new Call.Fail("error_1910", "no such package");
        Map<String, Object> out = withBuy(c, found.get(0));
        // the caller's wealth, for the editor's package view (its coin balance)
        Map<String, Object> u = c.user();
        out.put("assets", Call.map("coins", u == null ? 0 : Call.num(u.get("coins")), "gems", u == null ? 0 : Call.num(u.get("gems"))));
        return out;
    }

    /** Those of the packages whose name holds the word (any case), each with has_buy. */
    static List<Map<String, Object>> named(Call c, List<Map<String, Object>> packages, String word) {
        List<Map<String, Object>> out = new java.util.ArrayList<>();
        for (Map<String, Object> p : packages) {
            if (String.valueOf(p.get("name")).toLowerCase().contains(word.toLowerCase())) out.add(withBuy(c, p));
        }
        return out;
    }

    /** A copy of a stored cloud package with has_buy: whether the caller bought it. */
    static Map<String, Object> withBuy(Call c, Map<String, Object> stored) {
        Map<String, Object> out = new LinkedHashMap<>(stored);
        boolean bought = !Call.where(Call.where(c.store.list("cloud_package_buys"), "user_id", c.userId()),
                "package_id", out.get("package_id")).isEmpty();
        out.put("has_buy", bought ? 1 : 0);
        if (!Call.where(Call.where(c.store.list("cloud_package_seen"), "user_id", c.userId()), "package_id", out.get("package_id")).isEmpty()) {
            out.put("has_new", 0);
        }
        return out;
    }

    /** The packages the caller bought, in the order bought, each with has_buy. */
    static List<Map<String, Object>> bought(Call c) {
        List<Map<String, Object>> out = new java.util.ArrayList<>();
        for (Map<String, Object> b : Call.where(c.store.list("cloud_package_buys"), "user_id", c.needUser().get("user_id"))) {
            for (Map<String, Object> p : Call.where(c.store.list("cloud_packages"), "package_id", b.get("package_id"))) out.add(withBuy(c, p));
        }
        return out;
    }
}
