// Stand-in for the Getui push SDK (com.igexin.sdk): a small working client of the back end's push server (stubserver.PushActions): it polls the pushes sent to this device's client id or alias and hands them to the app's intent service.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * initialize() connects: a thread polls the push server ("?m=Api&c=Push&a=poll" on the back end that the app's
 * settings name, api_url of "chuman_settings", which stands in for the push server's address) with the device's
 * client id, the alias bound (bindAlias, until unBindAlias) and the tags set (setTag). The client id is made once
 * per install; it, the alias and the tags are kept in the stand-in's own preferences ("igexin_push"). Once the app
 * has registered its intent service (registerPushIntentService), the first answer's client id and then each payload
 * polled are handed to that service: started on the main looper with the intent GTIntentService reads, as the
 * device's push service starts it. A failed poll is retried a second later; stopService() ends the connection, and
 * nothing polled is handed over after it.
 */
public class PushManager {
    static final int ACTION_PAYLOAD = 10001;
    static final int ACTION_CLIENT_ID = 10002;
    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private Class<? extends GTIntentService> serviceClass;
    private boolean running;
    /** Counts the starts and stops; a poller ends when it is no longer the current one. */
    private int generation;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context, Class<?> userServiceClass) {
        this.context = context.getApplicationContext();
        SharedPreferences own = own();
        if (!own.contains("cid")) own.edit().putString("cid", UUID.randomUUID().toString().replace("-", "")).apply();
        if (running) return;
        running = true;
        final int run = ++generation;
        Thread poller = new Thread(() -> poll(run), "getui-push");
        poller.setDaemon(true);
        poller.start();
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public synchronized void stopService(Context context) {
        running = false;
        generation++;
    }

    public synchronized boolean bindAlias(Context context, String alias) {
        if (this.context == null) return false;
        own().edit().putString("alias", alias).apply();
        return true;
    }

    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (this.context == null || !alias.equals(own().getString("alias", ""))) return false;
        own().edit().remove("alias").apply();
        return true;
    }

    /** Returns 0: the tags are set. */
    public synchronized int setTag(Context context, Tag[] tags, String sn) {
        if (this.context == null) return -1;
        StringBuilder names = new StringBuilder();
        for (Tag tag : tags) names.append(names.length() == 0 ? "" : ",").append(tag.getName());
        own().edit().putString("tags", names.toString()).apply();
        return 0;
    }

    private SharedPreferences own() {
        return context.getSharedPreferences("igexin_push", Context.MODE_PRIVATE);
    }

    private synchronized boolean current(int run) {
        return run == generation && running;
    }

    private void poll(int run) {
        boolean told = false;
        while (current(run)) {
            try {
                Context app;
                Class<? extends GTIntentService> service;
                synchronized (this) {
                    app = context;
                    service = serviceClass;
                }
                if (service != null) {
                    SharedPreferences own = app.getSharedPreferences("igexin_push", Context.MODE_PRIVATE);
                    String cid = own.getString("cid", "");
                    JSONArray list = call(app, "cid=" + cid + "&alias=" + URLEncoder.encode(own.getString("alias", ""), "UTF-8")
                            + "&tags=" + URLEncoder.encode(own.getString("tags", ""), "UTF-8")).getJSONArray("list");
                    if (!told) {
                        hand(run, app, service, new Intent().putExtra("action", ACTION_CLIENT_ID).putExtra("clientid", cid));
                        told = true;
                    }
                    for (int i = 0; i < list.length(); i++) {
                        hand(run, app, service, new Intent().putExtra("action", ACTION_PAYLOAD)
                                .putExtra("payload", list.getString(i).getBytes(StandardCharsets.UTF_8)));
                    }
                }
                Thread.sleep(300);
            } catch (IOException | JSONException e) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException stop) {
                    return;
                }
            } catch (InterruptedException stop) {
                return;
            }
        }
    }

    /** Starts the app's intent service with the intent on the main looper, unless the connection has ended. */
    private void hand(int run, Context app, Class<? extends GTIntentService> service, Intent intent) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (current(run)) app.startService(intent.setClass(app, service));
        });
    }

    /** One poll of the push server; returns the answer's data. */
    private static JSONObject call(Context app, String form) throws IOException, JSONException {
        String base = app.getSharedPreferences("chuman_settings", Context.MODE_PRIVATE).getString("api_url", "");
        if (base.isEmpty()) throw new IOException("no push server");
        HttpURLConnection http = (HttpURLConnection) new URL(base + "?m=Api&c=Push&a=poll").openConnection();
        try {
            http.setConnectTimeout(30000);
            http.setReadTimeout(30000);
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
            }
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            if (!"ok".equals(answer.optString("status"))) throw new IOException("push server: " + answer.optJSONObject("message"));
            return answer.getJSONObject("data");
        } finally {
            http.disconnect();
        }
    }
}
