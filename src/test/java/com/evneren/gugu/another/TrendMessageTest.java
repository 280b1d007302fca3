/*
 * Robolectric test of the trend-message list, run against the stub server. It registers the user,
 * adds a second user and a blog owned by the first, and plants two session tokens in the store.
 * Three comments are then posted over HTTP through comment: two as the other user and one as the
 * owner. After logging in through AccountRepository, it opens TrendMessageListActivity, waits for
 * the two foreign comments and checks that the owner's comment is absent. Finally it clicks the
 * first comment's row and checks the detail intent's extras for the blog id and that comment's id,
 * read back from the store.
 */
package com.evneren.gugu.another;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.subscribe.detail.CircleOfConcernDetailActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.another.message.TrendMessageListActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Trend messages: comments that others leave on my blog are listed, and a row opens the blog at that comment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class TrendMessageTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void othersCommentsOnMyBlogAreListedAndOpenTheBlog() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // The phone is "135" followed by eight zero-padded digits of the nanosecond clock.
        String phone = String.format("135%08d", System.nanoTime() % 100_000_000L);
        Map<String, Object> me, other;
        String blog;
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            other = server.getStore().newUser();
            other.put("nickname", "fan" + other.get("user_id"));
            blog = "b" + server.getStore().newId();
            Map<String, Object> b = new HashMap<>();
            b.put("id", blog);
            b.put("user_id", me.get("user_id"));
            b.put("message", "My new sketch " + blog);
            b.put("images", new ArrayList<>());
            b.put("like_num", 0);
            b.put("publish_time", "2026-01-01 10:00:00");
            server.getStore().list("blogs").add(0, b);
            // Two session tokens keyed on the blog id: "tok" acts as the other user and "own" as
            // the blog's owner, and comment sends them in the auth header.
            server.getStore().sessions.put("tok" + blog, String.valueOf(other.get("user_id")));
            server.getStore().sessions.put("own" + blog, String.valueOf(me.get("user_id")));
        }
        // Comments are posted before login and before the list opens, so the list's first load
        // already holds them.
        comment("tok" + blog, blog, "Great lines " + blog);
        comment("tok" + blog, blog, "Love the colours " + blog);
        comment("own" + blog, blog, "Thanks everyone " + blog); // one's own comment tells nobody
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TrendMessageListActivity.open(from);
        Activity messages = Robolectric.buildActivity(TrendMessageListActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Waits until both foreign comments are visible; find matches only shown TextViews.
        assertTrue(idleUntil(() -> find(messages, "Great lines " + blog) != null && find(messages, "Love the colours " + blog) != null));
        // The commenter's nickname is shown beside their comments.
        assertNotNull(find(messages, "fan" + other.get("user_id")));
        // Checked only after the foreign comments appeared, so the owner's absence is not just a
        // list still loading.
        assertNull(find(messages, "Thanks everyone " + blog));

        // Climbs from the comment's TextView to the first ancestor with a click listener, which is
        // the row that gets clicked.
        View row = find(messages, "Great lines " + blog);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        assertTrue(row.performClick());
        Intent detail = shadowOf(messages).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(CircleOfConcernDetailActivity.class.getName(), detail.getComponent().getClassName());
        synchronized (server) {
            // Finds the stored comment by blog id and message and takes its comment_id,
            // stringified to compare with the extras.
            String first = String.valueOf(Call.where(Call.where(server.getStore().list("blog_comments"), "blog_id", blog),
                    "message", "Great lines " + blog).get(0).get("comment_id"));
            // Extra keys are not fixed here: the test passes if any extra's string form equals the
            // blog id and any equals that comment id. The extras' toString is the failure message.
            assertTrue(detail.getExtras().toString(), detail.getExtras().keySet().stream()
                    .anyMatch(k -> blog.equals(String.valueOf(detail.getExtras().get(k)))));
            assertTrue(detail.getExtras().toString(), detail.getExtras().keySet().stream()
                    .anyMatch(k -> first.equals(String.valueOf(detail.getExtras().get(k)))));
        }
    }

    /** Blog/add_comment as the user of the given session. */
    private void comment(String token, String blog, String content) throws Exception {
        // Posts a form to the stub API's Blog add_comment action, with MAuthorization set to
        // "app:" plus the token. The content is URL-encoded as UTF-8, while blog_id is sent as is.
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(server.getApiUrl()
                + "?m=Api&c=Blog&a=add_comment").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("MAuthorization", "app:" + token);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.getOutputStream().write(("blog_id=" + blog + "&content=" + java.net.URLEncoder.encode(content, "UTF-8")).getBytes("UTF-8"));
        // Reading the response blocks until the server answers; the body must contain
        // "status":"ok", and the assertion prints it otherwise.
        String body = new String(http.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(body, body.contains("\"status\":\"ok\""));
    }

    private static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        // Matches only a shown TextView whose text is exactly equal, searching depth first and
        // returning the first hit.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // A last check after the 20 s deadline, so a condition met in the final round still
        // counts.
        return done.getAsBoolean();
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
