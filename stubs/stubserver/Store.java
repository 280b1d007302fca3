// Stand-in for the app's back end (not available): the replacement server's in-memory data.
package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the server keeps. Users are profile maps (the keys the app's UserProfile reads); passwords,
 * phones, sessions and codes sit beside them. Named lists hold everything else (feeds, follows,
 * posts...), each item a JSON-shaped map. Actions run one at a time, so nothing here locks.
 */
public class Store {
    public final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    public final Map<String, String> passwords = new HashMap<>();   // user id -> password
    public final Map<String, String> phones = new HashMap<>();      // phone -> user id
    public final Map<String, String> sessions = new HashMap<>();    // token -> user id
    public final Map<String, String> codes = new HashMap<>();       // phone -> last code sent
    public final Map<String, List<Map<String, Object>>> lists = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();       // file key -> bytes
    public final Map<String, Object> config = new LinkedHashMap<>();
    public final Set<String> uploadTokens = new HashSet<>();
    private long nextId = 10001;

    public String newId() {
        while (users.containsKey(String.valueOf(nextId))) nextId++;
        return String.valueOf(nextId++);
    }

    public List<Map<String, Object>> list(String name) {
        List<Map<String, Object>> l = lists.get(name);
        if (l == null) lists.put(name, l = new ArrayList<>());
        return l;
    }

    public Map<String, Object> newUser() {
        Map<String, Object> u = new LinkedHashMap<>();
        String id = newId();
        u.put("user_id", id);
        u.put("nickname", "");
        u.put("avatar", "");
        u.put("intro", "");
        u.put("sex", "0");
        u.put("coins", 0);
        u.put("gems", 0);
        u.put("gold_gems", 0);
        u.put("ticket", 0);
        u.put("follows_count", 0);
        u.put("fans_count", 0);
        u.put("comic_count", 0);
        u.put("created", String.valueOf(System.currentTimeMillis() / 1000));
        users.put(id, u);
        return u;
    }

    /** Registers a phone user; returns the profile. */
    public Map<String, Object> register(Map<String, Object> u, String phone, String password) {
        phones.put(phone, (String) u.get("user_id"));
        passwords.put((String) u.get("user_id"), password);
        u.put("v", phone);
        u.put("mobile_verified", "1");
        return u;
    }

    public Map<String, Object> userByPhone(String phone) {
        String id = phones.get(phone);
        return id == null ? null : users.get(id);
    }

    /**
     * Seed file: {"users":[{profile keys..., "phone":..., "password":...}], "lists":{"name":[...]},
     * "config":{...}, "files":{"key":"local file path"}}. Every part is optional.
     */
    @SuppressWarnings("unchecked")
    public void load(File seed) throws Exception {
        Map<String, Object> root = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        if (root.get("config") != null) config.putAll((Map<String, Object>) root.get("config"));
        if (root.get("users") != null) {
            for (Object o : (List<Object>) root.get("users")) {
                Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) o);
                Object phone = m.remove("phone"), pwd = m.remove("password");
                Map<String, Object> u = newUser();
                users.remove(u.get("user_id"));
                u.putAll(m);
                u.put("user_id", String.valueOf(u.get("user_id")));
                users.put((String) u.get("user_id"), u);
                if (phone != null) register(u, phone.toString(), pwd == null ? "" : pwd.toString());
            }
        }
        if (root.get("lists") != null) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) root.get("lists")).entrySet()) {
                for (Object o : (List<Object>) e.getValue()) list(e.getKey()).add((Map<String, Object>) o);
            }
        }
        if (root.get("files") != null) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) root.get("files")).entrySet()) {
                File f = new File(e.getValue().toString());
                if (!f.isAbsolute()) f = new File(seed.getAbsoluteFile().getParentFile(), e.getValue().toString());
                files.put(e.getKey(), Files.readAllBytes(f.toPath()));
            }
        }
    }
}
