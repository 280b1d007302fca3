// Stand-in for the app's back end (not available): a small HTTP server on 127.0.0.1 that answers the app's API actions.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * The replacement back end. API actions come as "?m=Api&c=Controller&a=action" (query for GET,
 * form or multipart body for POST) and are looked up as "Controller/action" in the action map;
 * parts add theirs with {@link #on}. Besides: the start config (".../config.php" and
 * "/config/android_*.json"), the drama page ("/drama/", the config's drama_url),
 * the file host ("/files/KEY"; also "Range: bytes=N-" and "?qhash/md5"),
 * the web pages of its other paths (the file of that key, or a folder's KEY/index.html)
 * and the Qiniu form upload (POST "/upload" or "/", multipart with token, key and file).
 * Answers: {"status":"ok","message":{"key":"ok","message":""},"data":...} or
 * {"status":"error","message":{"key":"error_NNN","message":"..."},"data":{"error_code":"error_NNN"},"error":{"error_code":"error_NNN"}}
 * (the old API classes read the code from data, the request layer's ApiResult from error).
 */
public class StubServer {
    /** One API action: returns the answer's data (null gives {}), or throws Call.Fail. */
    public interface Action {
        Object run(Call call) throws Exception;
    }

    private final HttpServer http;
    private final Store store = new Store();
    private final Map<String, Action> actions = new HashMap<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        StartActions.register(this);
        ComicActions.register(this);
        SearchActions.register(this);
        MovieActions.register(this);
        SocialActions.register(this);
        HomeActions.register(this);
        CommonActions.register(this);
        CommunityActions.register(this);
        CreationActions.register(this);
        ClubActions.register(this);
        WeiboActions.register(this);
        ChatActions.register(this);
        TribeActions.register(this);
        WorksActions.register(this);
        ChannelActions.register(this);
        MiscActions.register(this);
        PlanCommentActions.register(this);
        UserActions.register(this);
        FeedActions.register(this);
        LegacyActions.register(this);
        LiveActions.register(this);
        UserCentreActions.register(this);
        EditorCatalogueActions.register(this);
        MovieEggAndLiveActions.register(this);
        ClubSocialActions.register(this);
        ChannelAndSerialActions.register(this);
        GradeAndWealthActions.register(this);
        SquareActions.register(this);
        PrestigeAndCloudShopActions.register(this);
        ImActions.register(this);
        PushActions.register(this);
    }

    /** Starts on the port (0 = a free one) with an empty store. */
    public static StubServer start(int port) throws IOException {
        return start(port, null);
    }

    /** Starts on the port (0 = a free one), loading the seed JSON file when it is not null. */
    public static StubServer start(int port, File seed) throws IOException {
        StubServer s = new StubServer(port);
        if (seed != null) {
            try {
                s.store.load(seed);
            } catch (Exception e) {
                throw new IOException("cannot load seed " + seed + ": " + e, e);
            }
        }
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The value for the app's api_url setting. */
    public String getApiUrl() {
        return getBaseUrl() + "secure/";
    }

    /** The value for the app's qiniu_server_url and qiniu_public_url settings: the file host. */
    public String getFileUrl() {
        return getBaseUrl() + "files/";
    }

    /** The Qiniu form-upload address (the upload host for a Qiniu zone). */
    public String getUploadUrl() {
        return getBaseUrl() + "upload";
    }

    public Store getStore() {
        return store;
    }

    /** Adds or replaces the action for "Controller/action". */
    public void on(String key, Action action) {
        actions.put(key, action);
    }

    /** The last verification code sent to the phone (for tests), or null. */
    public synchronized String lastCodeFor(String phone) {
        return store.codes.get(phone);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Call call = new Call(this, ex.getRequestMethod(), path);
            parseForm(ex.getRequestURI().getRawQuery(), call.params);
            readBody(ex, call);
            String auth = ex.getRequestHeaders().getFirst("MAuthorization");
            if (auth != null && auth.split(":").length > 1) call.token = auth.split(":")[1];
            if (!call.p("c").isEmpty() && !call.p("a").isEmpty()) {
                api(ex, call, call.p("c") + "/" + call.p("a"));
            } else if (path.endsWith("config.php") || path.startsWith("/config/")) {
                send(ex, 200, "application/json", ok(config()));
            } else if (path.startsWith("/files/") && !"POST".equals(call.method)) {
                byte[] b;
                synchronized (this) {
                    b = store.files.get(URLDecoder.decode(path.substring(7), "UTF-8"));
                }
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else if (call.params.containsKey("qhash/md5")) {
                    // as Qiniu's qhash: the file's MD5 and size, which the downloads check when the ETag differs
                    StringBuilder md5 = new StringBuilder();
                    for (byte d : MessageDigest.getInstance("MD5").digest(b)) md5.append(String.format("%02x", d));
                    send(ex, 200, "application/json", Json.write(Call.map("hash", md5.toString(), "file_size", b.length))
                            .getBytes(StandardCharsets.UTF_8));
                } else {
                    // as Qiniu's file host: the ETag is the file's qetag, which the app's downloads check;
                    // "Range: bytes=N-" (a resumed download) answers the rest of the file
                    ex.getResponseHeaders().set("ETag", "\"" + qetag(b) + "\"");
                    ex.getResponseHeaders().set("Accept-Ranges", "bytes");
                    String range = ex.getRequestHeaders().getFirst("Range");
                    long from = range != null && range.matches("bytes=\\d+-") ? Long.parseLong(range.substring(6, range.length() - 1)) : 0;
                    if (from >= b.length && from > 0) {
                        ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
                        send(ex, 416, "text/plain", new byte[0]);
                    } else if (from > 0) {
                        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
                        send(ex, 206, contentType(path), java.util.Arrays.copyOfRange(b, (int) from, b.length));
                    } else {
                        send(ex, 200, contentType(path), b);
                    }
                }
            } else if ("POST".equals(call.method) && (path.equals("/") || path.equals("/upload"))) {
                upload(ex, call);
            } else if (path.equals("/drama/")) {
                byte[] b;
                synchronized (this) {
                    b = WorksActions.dramaPage(store);
                }
                send(ex, 200, "text/html", b);
            } else {
                // the web pages of the official and share hosts (official_page, share_external): files under their path
                byte[] page = page(path);
                if (page != null) send(ex, 200, contentType(path), page);
                else send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", error("error_000", String.valueOf(e)));
        }
    }

    private void api(HttpExchange ex, Call call, String key) throws IOException {
        Action a = actions.get(key);
        if (a == null) {
            System.err.println("stub server: unknown action " + key);
            send(ex, 404, "application/json", error("error_000", "unknown action " + key));
            return;
        }
        byte[] out;
        try {
            synchronized (this) {
                out = ok(a.run(call));
            }
        } catch (Call.Fail f) {
            out = error(f.code, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            out = error("error_000", String.valueOf(e));
        }
        send(ex, 200, "application/json", out);
    }

    /** The start config the app reads (ConfigInfo): every host it names is this server; "content" is the
     *  upload image filters as JSON text (UploadConfig.fromGlobalSettings): none; "im" the IM in use, 4 GoBelieve
     *  (stubs/com/beetle/im), as the app's own default settings name it. */
    private synchronized Map<String, Object> config() {
        Map<String, Object> c = Call.map("verison_code", 88, "api", getApiUrl(), "qiniu_server", getFileUrl(),
                "qiniu_public", getFileUrl(), "share_external", getBaseUrl() + "m/", "order_server", getBaseUrl() + "order/",
                "official_page", getBaseUrl(), "export", getBaseUrl() + "export/", "bi_server", getBaseUrl() + "bi/",
                "qnc_url", getFileUrl(), "normal_video_url", getFileUrl(), "secret_video_url", getFileUrl(),
                "post_video_url", getFileUrl(), "content", "[]", "downurl", "", "im", 4, "drama_url", getBaseUrl() + "drama/");
        c.putAll(store.config);
        return c;
    }

    /** Qiniu form upload: a token from App/qiniu_grant_token, the key and the file; stores the bytes. */
    private void upload(HttpExchange ex, Call call) throws Exception {
        Call.Upload file = call.files.get("file");
        ex.getResponseHeaders().add("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        boolean known;
        synchronized (this) {
            known = store.uploadTokens.contains(call.p("token"));
        }
        if (!known) {
            send(ex, 401, "application/json", Json.write(Call.map("error", "bad token")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (file == null) {
            send(ex, 400, "application/json", Json.write(Call.map("error", "file is empty")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(file.bytes)) hash.append(String.format("%02x", b));
        String key = call.p("key").isEmpty() ? hash.toString() : call.p("key");
        synchronized (this) {
            store.files.put(key, file.bytes);
        }
        send(ex, 200, "application/json", Json.write(Call.map("hash", hash.toString(), "key", key)).getBytes(StandardCharsets.UTF_8));
    }

    /** Qiniu's etag: 0x16 + SHA-1 of a file up to 4 MB, else 0x96 + SHA-1 of its 4 MB blocks' SHA-1s; URL-safe Base64. */
    static String qetag(byte[] b) throws Exception {
        int block = 4 << 20;
        byte[] out;
        if (b.length <= block) {
            out = concat(new byte[]{0x16}, MessageDigest.getInstance("SHA-1").digest(b));
        } else {
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            for (int i = 0; i < b.length; i += block) {
                MessageDigest one = MessageDigest.getInstance("SHA-1");
                one.update(b, i, Math.min(block, b.length - i));
                all.update(one.digest());
            }
            out = concat(new byte[]{(byte) 0x96}, all.digest());
        }
        return java.util.Base64.getUrlEncoder().encodeToString(out);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    static byte[] ok(Object data) {
        return Json.write(Call.map("status", "ok", "message", Call.map("key", "ok", "message", ""),
                "data", data == null ? new HashMap<String, Object>() : data)).getBytes(StandardCharsets.UTF_8);
    }

    static byte[] error(String code, String message) {
        return Json.write(Call.map("status", "error", "message", Call.map("key", code, "message", message),
                "data", Call.map("error_code", code), "error", Call.map("error_code", code))).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + ("application/json".equals(type) ? "; charset=utf-8" : ""));
        if ("HEAD".equals(ex.getRequestMethod())) {
            // a HEAD answer has the headers only
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The stored file at the path, or a folder's index.html, or null. */
    private synchronized byte[] page(String path) throws IOException {
        String key = URLDecoder.decode(path.substring(1), "UTF-8");
        byte[] b = store.files.get(key);
        return b != null || !(key.isEmpty() || key.endsWith("/")) ? b : store.files.get(key + "index.html");
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".html") || p.endsWith("/")) return "text/html";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".webp")) return "image/webp";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void readBody(HttpExchange ex, Call call) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        }
        byte[] body = bos.toByteArray();
        if (body.length == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim(), call);
        } else if (type == null || type.toLowerCase().contains("x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), call.params);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Call call) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // the CRLF before the next delimiter
            byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (name != null) {
                if (fileName != null) call.files.put(name, new Call.Upload(fileName, data));
                else call.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int s = i + name.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
