// Stand-in for the app's back end (not available): one request to the replacement server, as its actions see it.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Query and body parameters merged (body wins), uploaded files, the session token and helpers. */
public class Call {
    /** Thrown by an action to answer {"status":"error", ... "error_NNN"}. */
    public static class Fail extends RuntimeException {
        public final String code;

        public Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One multipart file part. */
    public static class Upload {
        public final String fileName;
        public final byte[] bytes;

        public Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    public final StubServer server;
    public final Store store;
    public final String method;
    public final String path;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, Upload> files = new HashMap<>();
    /** The user token from the MAuthorization header ("common:token:signature"), or null. */
    public String token;

    public Call(StubServer server, String method, String path) {
        this.server = server;
        this.store = server.getStore();
        this.method = method;
        this.path = path;
    }

    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    public int num(String name, int def) {
        try {
            return Integer.parseInt(p(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Every named parameter must be non-empty, else error_888 (missing parameter). */
    public void need(String... names) {
        for (String n : names) {
            if (p(n).isEmpty()) throw new Fail("error_888", "missing parameter: " + n);
        }
    }

    /** The session's user, or null. */
    public Map<String, Object> user() {
        String id = token == null ? null : store.sessions.get(token);
        return id == null ? null : store.users.get(id);
    }

    /** The session's user, else error_306 (not logged in); a banned user ("user_bans": user_id, word, key) gets error_889. */
    public Map<String, Object> needUser() {
        Map<String, Object> u = user();
        if (u == null) throw new Fail("error_306", "not logged in");
        if (!where(store.list("user_bans"), "user_id", u.get("user_id")).isEmpty()) throw new Fail("error_889", "account banned");
        return u;
    }

    public String userId() {
        Map<String, Object> u = user();
        return u == null ? "" : (String) u.get("user_id");
    }

    /** Builds a map from key, value pairs. */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) m.put(String.valueOf(kv[k]), kv[k + 1]);
        return m;
    }

    /**
     * One page of items, newest first as stored. "page" (from 1) with "pagesize"/"page_size" pages by
     * number; otherwise a non-empty last_* parameter is a cursor: the page starts after the item
     * whose *id or *time field equals it.
     */
    public List<Map<String, Object>> page(List<Map<String, Object>> items) {
        int size = num("pagesize", num("page_size", 20));
        int from = 0;
        if (!p("page").isEmpty()) {
            from = Math.max(0, (num("page", 1) - 1) * size);
        } else {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (!e.getKey().startsWith("last_") || e.getValue().trim().isEmpty()) continue;
                for (int k = 0; k < items.size(); k++) {
                    for (Map.Entry<String, Object> f : items.get(k).entrySet()) {
                        if ((f.getKey().endsWith("id") || f.getKey().endsWith("time")) && e.getValue().trim().equals(String.valueOf(f.getValue()))) from = k + 1;
                    }
                }
            }
        }
        return new ArrayList<>(items.subList(Math.min(from, items.size()), Math.min(from + size, items.size())));
    }

    /**
     * One page of a comment list by its cursor last_id, as the comment screens ask for it (a message opens them at
     * one comment): is_up 1 the page of comments just newer than it (those before it, newest first as stored), else
     * the page after it, from it on when show_cur is 1. Without last_id, or without is_up and show_cur, it is page();
     * an is_up 1 page of a comment that is gone is empty.
     */
    public List<Map<String, Object>> pageAround(List<Map<String, Object>> items) {
        if (p("last_id").isEmpty() || p("is_up").isEmpty() && p("show_cur").isEmpty()) return page(items);
        int at = -1;
        for (int k = 0; k < items.size(); k++) {
            if (p("last_id").equals(String.valueOf(items.get(k).get("comment_id")))) at = k;
        }
        boolean up = num("is_up", 0) == 1;
        if (at < 0) return up ? new ArrayList<>() : page(items);
        int size = num("pagesize", num("page_size", 20));
        int from = up ? Math.max(0, at - size) : num("show_cur", 0) == 1 ? at : at + 1;
        return new ArrayList<>(items.subList(from, up ? at : Math.min(from + size, items.size())));
    }

    /** The items of a list whose field key equals value. */
    public static List<Map<String, Object>> where(List<Map<String, Object>> items, String key, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : items) {
            if (String.valueOf(value).equals(String.valueOf(m.get(key)))) out.add(m);
        }
        return out;
    }

    /** A stored number, whatever form it was stored in (0 when absent or not a number). */
    public static int num(Object o) {
        try {
            return o == null || String.valueOf(o).trim().isEmpty() ? 0 : (int) Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Today's date as the back end writes it (yyyy-MM-dd). */
    public static String today() {
        return java.time.LocalDate.now().toString();
    }

    /** The time now as the back end writes it, to the second (yyyy-MM-dd HH:mm:ss). */
    public static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
    }

    /** The time now to the minute (yyyy-MM-dd HH:mm), as the lists that show it parse it. */
    public static String nowToMinute() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(new java.util.Date());
    }
}
