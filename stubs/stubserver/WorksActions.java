// Stand-in for the app's back end (not available): the actions of comic serials and the user's works.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Call.map;

/**
 * Serials live in the list "comic_groups" (group_id, user_id, name, title_image, summary, tags: the
 * comma-joined tag ids, created; also under the names the creation and share actions read: author_id, title,
 * cover), newest first; their comics are the items of "comics" whose
 * group_id names them, placed by group_index (1 = first). Story tags are the list "tags" (tag_id,
 * tag_name); drama serials the list "drama_groups" (group_id, user_id, title, title_image, category:
 * comma-joined tag ids, desc). Error codes: error_888 missing parameter, error_306 not logged in, error_1902 no such
 * serial, error_1903 not the serial's author.
 */
public final class WorksActions {
    private WorksActions() {
    }

    /**
     * The drama page (the config's drama_url, which the reader opens at "#/read/ID"): every drama, its title and
     * the lines its writer stored ("lines", one a row), under the element whose id is "/read/ID", so that a
     * browser opening it at that fragment shows that drama, as it scrolls to the element the fragment names.
     */
    static byte[] dramaPage(Store store) {
        StringBuilder html = new StringBuilder("<html><head><title>Dramas</title></head><body>");
        for (Map<String, Object> d : store.list("dramas")) {
            html.append("<div id=\"/read/").append(escape(d.get("drama_id"))).append("\"><h3>").append(escape(d.get("title"))).append("</h3>");
            if (d.get("lines") instanceof List) {
                for (Object line : (List<?>) d.get("lines")) html.append("<p>").append(escape(line)).append("</p>");
            }
            html.append("</div>");
        }
        return html.append("</body></html>").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The channels that took the work in (its "channel_manuscripts" of that obj_type with status 2), as stored. */
    static List<Map<String, Object>> channelsTaking(Call c, Object objId, String objType) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : Call.where(Call.where(Call.where(c.store.list("channel_manuscripts"), "obj_id", objId), "obj_type", objType), "status", 2)) {
            out.addAll(Call.where(c.store.list("channels"), "channel_id", m.get("channel_id")));
        }
        return out;
    }

    private static String escape(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void register(StubServer s) {
        registerWorks(s);
        // a drama serial of the session's user: a new one when group_id is empty, else the author's edit
        s.on("ChumanDramaGroup/edit_drama_group", c -> {
            c.need("title", "category");
            Map<String, Object> u = c.needUser();
            Map<String, Object> g;
            if (c.p("group_id").isEmpty()) {
                g = map("group_id", c.store.newId(), "user_id", u.get("user_id"),
                        "created", String.valueOf(System.currentTimeMillis() / 1000));
                c.store.list("drama_groups").add(0, g);
            } else {
                List<Map<String, Object>> found = Call.where(c.store.list("drama_groups"), "group_id", c.p("group_id"));
                if (found.isEmpty()) throw new Call.Fail("error_1902", "no such serial");
                g = found.get(0);
                if (!String.valueOf(u.get("user_id")).equals(String.valueOf(g.get("user_id")))) {
                    throw new Call.Fail("error_1903", "not your serial");
                }
            }
            g.put("title", c.p("title"));
            g.put("title_image", c.p("title_image"));
            g.put("category", c.p("category"));
            g.put("desc", c.p("desc"));
            return map("group_id", g.get("group_id"));
        });
        // a single drama of the session's user ("dramas"): a new one when drama_id is empty, else the author's
        // edit of the fields sent; a new drama has no roles yet, so its author is sent to them (type 1)
        s.on("ChumanDrama/edit_drama", c -> {
            Map<String, Object> u = c.needUser();
            if (!c.p("group_id").isEmpty()) {
                List<Map<String, Object>> found = Call.where(c.store.list("drama_groups"), "group_id", c.p("group_id"));
                if (found.isEmpty()) throw new Call.Fail("error_1902", "no such serial");
                if (!String.valueOf(u.get("user_id")).equals(String.valueOf(found.get(0).get("user_id")))) {
                    throw new Call.Fail("error_1903", "not your serial");
                }
            }
            if (c.p("drama_id").isEmpty()) {
                c.need("title", "category");
                String id = c.store.newId();
                c.store.list("dramas").add(0, map("drama_id", id, "user_id", u.get("user_id"), "group_id", c.p("group_id"),
                        "title", c.p("title"), "title_image", c.p("title_image"), "category", c.p("category"),
                        "is_release", c.p("is_release"), "created", String.valueOf(System.currentTimeMillis() / 1000)));
                return map("dramaId", id, "type", 1);
            }
            List<Map<String, Object>> found = Call.where(c.store.list("dramas"), "drama_id", c.p("drama_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1904", "no such drama");
            Map<String, Object> d = found.get(0);
            if (!String.valueOf(u.get("user_id")).equals(String.valueOf(d.get("user_id")))) {
                throw new Call.Fail("error_1903", "not your drama");
            }
            for (String key : new String[]{"group_id", "title", "title_image", "category", "is_release"}) {
                if (!c.p(key).isEmpty()) d.put(key, c.p(key));
            }
            return map("drama_id", d.get("drama_id"));
        });
        // the story tags a work can carry
        s.on("Share/get_tag_list", c -> map("tag_list", tagList(c)));
        // a new serial of the session's user
        s.on("Comic/group_add", c -> {
            c.need("name", "tags");
            Map<String, Object> u = c.needUser();
            String id = c.store.newId();
            Map<String, Object> g = map("group_id", id, "user_id", u.get("user_id"), "name", c.p("name"),
                    "title_image", c.p("title_image"), "summary", c.p("summary"), "tags", c.p("tags"),
                    "created", String.valueOf(System.currentTimeMillis() / 1000),
                    "author_id", u.get("user_id"), "title", c.p("name"), "cover", c.p("title_image"));
            c.store.list("comic_groups").add(0, g);
            return map("group_id", id);
        });
        // the author changes a serial's title, cover, intro and tags
        s.on("Comic/group_edit", c -> {
            c.need("id", "name", "tags");
            Map<String, Object> g = own(c, c.p("id"));
            g.put("name", c.p("name"));
            g.put("title_image", c.p("title_image"));
            g.put("summary", c.p("summary"));
            g.put("tags", c.p("tags"));
            g.put("title", c.p("name"));
            g.put("cover", c.p("title_image"));
            return map("id", g.get("group_id"));
        });
        // a serial's page head: the serial with its author, its views and likes, the channels that took it in
        s.on("Comic/group_info", c -> {
            c.need("id");
            Map<String, Object> g = group(c, c.p("id"));
            Map<String, Object> info = new LinkedHashMap<>(g);
            Map<String, Object> author = c.store.users.get(String.valueOf(g.get("user_id")));
            if (author != null) {
                info.put("nickname", author.get("nickname"));
                info.put("avatar", author.get("avatar"));
            }
            info.put("tags_arr", tags(c, String.valueOf(g.get("tags"))));
            info.put("views", String.valueOf(Call.num(g.get("view_num"))));
            info.put("like", String.valueOf(Call.num(g.get("like_num"))));
            // it may be put forward while it is in fewer than 4 channels (as a drama serial)
            info.put("can_apply", Call.where(Call.where(c.store.list("channel_manuscripts"), "obj_id", g.get("group_id")), "obj_type", "1").size() < 4 ? 1 : 0);
            // its author's page lists these channels' icons
            List<Map<String, Object>> channels = new ArrayList<>();
            for (Map<String, Object> ch : channelsTaking(c, g.get("group_id"), "1")) {
                channels.add(map("channel_id", ch.get("channel_id"), "channel_type", Call.num(ch.get("channel_type")), "title", ch.get("title"),
                        "title_image", ch.getOrDefault("title_image", "")));
            }
            info.put("channel_list", channels);
            info.put("has_follow", 0);
            info.put("vote_status", MiscActions.voteStatus(c, g.get("group_id")));
            return map("group_info", info);
        });
        // a serial's comics by place, "asc" (first first) or "desc"
        s.on("Comic/group_comics", c -> {
            c.need("id");
            group(c, c.p("id"));
            return map("comic_list", dated(c.page(comics(c, c.p("id"), !"desc".equalsIgnoreCase(c.p("order"))))));
        });
        // a serial's comics for reordering, last placed first
        s.on("Comic/group_sort_list", c -> {
            c.need("group_id");
            group(c, c.p("group_id"));
            return map("has_follow", 0, "list", dated(comics(c, c.p("group_id"), false)));
        });
        // the web reader's neighbours of a comic in its serial: the comic before it (last) and after it (next)
        s.on("Comic/group_comic_relate", c -> {
            c.need("group_id", "comic_id");
            List<Map<String, Object>> in = comics(c, c.p("group_id"), true);
            Map<String, Object> out = new LinkedHashMap<>();
            for (int i = 0; i < in.size(); i++) {
                if (!c.p("comic_id").equals(String.valueOf(in.get(i).get("id")))) continue;
                out.put("cur", in.get(i));
                if (i > 0) out.put("last", in.get(i - 1));
                if (i + 1 < in.size()) out.put("next", in.get(i + 1));
            }
            return out;
        });
        // the author's order: "ids" as shown; DESC counts the places down from "start", ASC up from 1
        s.on("Comic/group_comic_sort", c -> {
            c.need("ids", "group_id");
            own(c, c.p("group_id"));
            String[] ids = c.p("ids").split(",");
            boolean desc = "DESC".equalsIgnoreCase(c.p("order"));
            int start = c.num("start", ids.length);
            for (int i = 0; i < ids.length; i++) {
                List<Map<String, Object>> found = Call.where(Call.where(c.store.list("comics"), "id", ids[i].trim()), "group_id", c.p("group_id"));
                if (found.isEmpty()) throw new Call.Fail("error_1901", "no such comic in the serial: " + ids[i]);
                found.get(0).put("group_index", String.valueOf(desc ? start - i : i + 1));
            }
            return map("group_id", c.p("group_id"));
        });
        // a serial's comics for the author's pages (sort_type 1: first placed first)
        s.on("Creation/get_group_comics_list", c -> {
            c.need("group_id");
            group(c, c.p("group_id"));
            List<Map<String, Object>> all = comics(c, c.p("group_id"), c.num("sort_type", 1) == 1);
            return map("list", c.num("pagesize", 20) == 0 ? all : c.page(all));
        });
    }

    /** The user's comic serials as the works pages read them (UserComicWorksGroup), newest first. */
    static List<Map<String, Object>> myGroups(Call c, Map<String, Object> u) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> g : Call.where(c.store.list("comic_groups"), "user_id", u.get("user_id"))) {
            List<Map<String, Object>> comics = comics(c, String.valueOf(g.get("group_id")), true);
            rows.add(map("group_id", g.get("group_id"), "type", 3, "type_name", "comic", "title", g.get("name"),
                    "title_image", g.get("title_image"), "comic_count", comics.size(), "latest_index", comics.size(),
                    "last_update", comics.isEmpty() ? g.get("created") : comics.get(comics.size() - 1).get("last_updated"),
                    "tags_arr", tags(c, String.valueOf(g.get("tags"))),
                    // no grade earned yet unless the serial has one
                    "group_level", g.getOrDefault("group_level", map("phase", 0, "level", 0, "max_star_num", 0, "cur_star_num", 0, "icon", ""))));
        }
        return rows;
    }

    /** The works page: the session user's serials (comic 3, then drama 13 and movie 21), and whether they have single comics. */
    static void registerWorks(StubServer s) {
        // the pencil's "my comics" page: the same serials, one page of them
        s.on("Comic/comic_create_group_list", c -> map("list", c.page(myGroups(c, c.needUser()))));
        // the older comics page's serials tab: a page of the same serials as Group reads them
        s.on("Comic/my_groups", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> g : c.page(Call.where(c.store.list("comic_groups"), "user_id", c.needUser().get("user_id")))) {
                out.add(map("id", g.get("group_id"), "name", g.getOrDefault("name", g.get("title")), "title_image", g.get("title_image"),
                        "status", Call.num(g.get("status")), "featured_time", g.getOrDefault("featured_time", ""), "noti_count", 0));
            }
            return out;
        });
        s.on("Creation/get_my_group_list", c -> {
            Map<String, Object> u = c.needUser();
            List<Map<String, Object>> rows = UserActions.serials(c, u);
            for (Map<String, Object> r : rows) r.putIfAbsent("group_level", map("phase", 0, "level", 0, "max_star_num", 0, "cur_star_num", 0, "icon", ""));
            boolean single = false;
            for (Map<String, Object> m : Call.where(c.store.list("comics"), "author_id", u.get("user_id"))) {
                Object gid = m.get("group_id");
                single |= gid == null || "".equals(gid) || "0".equals(String.valueOf(gid));
            }
            return map("group_list", c.page(rows), "has_single", single ? 1 : 0);
        });
        // the author deletes a drama serial; its dramas stay, outside any serial
        s.on("ChumanDramaGroup/del_drama_group", c -> {
            c.need("group_id");
            Map<String, Object> g = ChannelAndSerialActions.ownDramaGroup(c);
            c.store.list("drama_groups").remove(g);
            for (Map<String, Object> d : Call.where(c.store.list("dramas"), "group_id", c.p("group_id"))) d.put("group_id", "");
            return map("group_id", c.p("group_id"));
        });
        // the author deletes one of their single dramas
        s.on("ChumanDrama/del_drama", c -> {
            c.need("drama_id");
            List<Map<String, Object>> found = Call.where(c.store.list("dramas"), "drama_id", c.p("drama_id"));
            if (found.isEmpty()) throw new Call.Fail("error_1904", "no such drama");
            if (!String.valueOf(c.needUser().get("user_id")).equals(String.valueOf(found.get(0).get("user_id")))) {
                throw new Call.Fail("error_1903", "not your drama");
            }
            c.store.list("dramas").remove(found.get(0));
            return map("drama_id", c.p("drama_id"));
        });
        // the author deletes a serial; its comics stay, outside any serial
        s.on("Comic/group_del", c -> {
            c.need("id");
            Map<String, Object> g = own(c, c.p("id"));
            c.store.list("comic_groups").remove(g);
            for (Map<String, Object> m : Call.where(c.store.list("comics"), "group_id", c.p("id"))) m.put("group_id", "0");
            return map("id", c.p("id"));
        });
    }

    static Map<String, Object> group(Call c, String id) {
        List<Map<String, Object>> found = Call.where(c.store.list("comic_groups"), "group_id", id);
        if (found.isEmpty()) throw new Call.Fail("error_1902", "no such serial");
        return found.get(0);
    }

    private static Map<String, Object> own(Call c, String id) {
        Map<String, Object> u = c.needUser();
        Map<String, Object> g = group(c, id);
        if (!String.valueOf(u.get("user_id")).equals(String.valueOf(g.get("user_id")))) {
            throw new Call.Fail("error_1903", "not your serial");
        }
        return g;
    }

    /** The serial's comics ordered by place. */
    static List<Map<String, Object>> comics(Call c, String groupId, boolean ascending) {
        List<Map<String, Object>> out = new ArrayList<>(Call.where(c.store.list("comics"), "group_id", groupId));
        out.removeIf(m -> "0".equals(String.valueOf(m.get("state")))); // drafts are not in the serial yet
        Comparator<Map<String, Object>> byPlace = Comparator.comparingInt(m -> Integer.parseInt(String.valueOf(m.getOrDefault("group_index", "0"))));
        out.sort(ascending ? byPlace : byPlace.reversed());
        for (Map<String, Object> m : out) m.put("comic_id", m.get("id"));
        return out;
    }

    /** Comics as the serial pages show them: last_updated, kept in seconds, as a date ("yyyy-MM-dd HH:mm:ss"). */
    static List<Map<String, Object>> dated(List<Map<String, Object>> comics) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : comics) {
            Map<String, Object> one = new LinkedHashMap<>(m);
            String t = String.valueOf(m.get("last_updated"));
            if (t.matches("\\d+")) {
                one.put("last_updated", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(Long.parseLong(t) * 1000L)));
            }
            out.add(one);
        }
        return out;
    }

    /** The tags, each under both names the app's tag models read (id/name and tag_id/tag_name). */
    static List<Map<String, Object>> tagList(Call c) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : c.store.list("tags")) {
            Map<String, Object> m = new LinkedHashMap<>(t);
            m.putIfAbsent("id", t.get("tag_id"));
            m.putIfAbsent("name", t.get("tag_name"));
            m.putIfAbsent("tag_id", t.get("id"));
            m.putIfAbsent("tag_name", t.get("name"));
            out.add(m);
        }
        return out;
    }

    /** The tags named by comma-joined ids, as Tag (id, name). */
    static List<Map<String, Object>> tags(Call c, String ids) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            for (Map<String, Object> t : Call.where(c.store.list("tags"), "tag_id", id.trim())) {
                out.add(map("id", t.get("tag_id"), "name", t.get("tag_name")));
            }
        }
        return out;
    }
}
