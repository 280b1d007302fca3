/*
 * Robolectric tests of the signed-in user's own trends screen, seeded through the stub server.
 * openMyTrends registers a new user with one blog and one weibo post and logs in through
 * AccountRepository on an RxJava io thread. It then opens the blog's detail, taps the avatar, and
 * builds AnotherSelfActivity from the intent started for a result, waiting until both texts show.
 * deletePost climbs from the post's text to its more button, then clicks delete and confirm. One
 * test expects the row and the server record to go while the blog stays; the other removes the
 * post server-side first and expects the server's error toast with the row kept.
 */
package com.evneren.gugu.another;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.subscribe.detail.CircleOfConcernDetailActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.another.self.AnotherSelfActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** My own trends: my avatar on my blog opens them; my blog and my post are listed, and a trend deleted goes from the list and the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SelfTrendsTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Ids of the seeded blog and post, set by openMyTrends; each test calls it first and gets a
     * fresh instance, so the ids belong to that test.
     */
    private String blog, post;

    @Test
    public void myTrendsListMyBlogAndPostAndOneIsDeleted() throws Exception {
        Activity self = openMyTrends();
        // deleted: the server drops the post and the list its row
        deletePost(self);
        // The row leaves the list asynchronously, so the test polls until the post's title is no
        // longer among the visible texts.
        assertTrue(idleUntil(() -> !texts(self.getWindow().getDecorView()).contains("Inking tips " + post)));
        assertTrue(texts(self.getWindow().getDecorView()).contains("Morning sketch " + blog));
        // Server side: no weibo row with the post's id remains, and the blog row is still there
        // exactly once.
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("weibos"), "weibo_id", post).isEmpty());
            assertEquals(1, Call.where(server.getStore().list("blogs"), "id", blog).size());
        }
    }

    @Test
    public void deletingATrendThatIsGoneShowsTheServersErrorAndKeepsTheRow() throws Exception {
        Activity self = openMyTrends();
        // the post was removed elsewhere after the list came
        synchronized (server) {
            // Removes every weibo row carrying the post's id, as Call.where returns them, so the
            // delete below targets a trend the server no longer has.
            server.getStore().list("weibos").removeAll(Call.where(server.getStore().list("weibos"), "weibo_id", post));
        }
        deletePost(self);
        // String.valueOf turns a missing toast (null) into "null", so the wait keeps polling
        // instead of throwing.
        assertTrue(idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no such trend")));
        // After the failed delete, the post's row must still be shown.
        assertTrue(texts(self.getWindow().getDecorView()).contains("Inking tips " + post));
    }

    /** Logs in a new user with a blog and a post and opens their trends as their avatar on their own blog does. */
    private Activity openMyTrends() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits until StartActivity has started some other activity before seeding and logging in.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // The phone is "136" followed by eight clock digits, zero-padded by %08d; for example
        // nanoTime 1234567890123 gives 67890123 and so "13667890123".
        String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
        Map<String, Object> me;
        synchronized (server) {
            // The same phone and password are passed to loginByPhone below.
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "drawer" + me.get("user_id"));
            // The blog id is "b" plus a store id, and the post id is a bare store id used as both
            // weibo_id and post_id.
            blog = "b" + server.getStore().newId();
            post = server.getStore().newId();
            server.getStore().list("blogs").add(0, Call.map("id", blog, "user_id", me.get("user_id"), "message", "Morning sketch " + blog,
                    "images", new ArrayList<>(), "like_num", 0, "publish_time", "2026-01-02 09:00"));
            server.getStore().list("weibos").add(0, Call.map("weibo_id", post, "post_id", post, "user_id", me.get("user_id"),
                    "type", 1, "title", "Inking tips " + post, "content", "Use a brush pen " + post, "img_obj_list", new ArrayList<>(),
                    "comment_num", 0, "like_num", 0, "publish_time", "2026-01-03 09:00"));
        }
        // Login runs on an RxJava io thread, and either the profile or the error lands in the
        // one-slot array. The wait ends on either one, then isLogin tells them apart, printing the
        // result as the failure message.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());

        // my avatar on my own blog opens my trends
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CircleOfConcernDetailActivity.open(from, blog);
        Activity detail = Robolectric.buildActivity(CircleOfConcernDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue(idleUntil(() -> detail.findViewById(R.id.user_avatar) != null));
        // The avatar click starts the next screen for a result, so its intent is read from the
        // for-result queue rather than the plain one.
        assertTrue(detail.findViewById(R.id.user_avatar).performClick());
        Intent toSelf = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(AnotherSelfActivity.class.getName(), toSelf.getComponent().getClassName());
        Activity self = Robolectric.buildActivity(AnotherSelfActivity.class, toSelf).setup().get();
        // The screen is only handed back once both the blog's and the post's texts are visible.
        assertTrue(idleUntil(() -> texts(self.getWindow().getDecorView()).contains("Morning sketch " + blog)
                && texts(self.getWindow().getDecorView()).contains("Inking tips " + post)));
        return self;
    }

    /**
     * Expects the post's title to be visible; find starts at its TextView and the loop walks up
     * parents until one holds btn_trend_more, so the button pressed belongs to that row.
     */
    private void deletePost(Activity self) {
        // the post's more button, delete, confirm
        View row = find(self.getWindow().getDecorView(), "Inking tips " + post);
        while (row.findViewById(R.id.btn_trend_more) == null) row = (View) row.getParent();
        assertTrue(row.findViewById(R.id.btn_trend_more).performClick());
        // Running the main looper lets the click's work finish so the more dialog exists before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog more = ShadowDialog.getLatestDialog();
        // The more dialog has two delete controls; btn_delete is used when visible, otherwise
        // delete_action.
        View delete = more.findViewById(R.id.btn_delete).getVisibility() == View.VISIBLE
                ? more.findViewById(R.id.btn_delete) : more.findViewById(R.id.delete_action);
        assertTrue(delete.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is now the confirmation; after its btn_confirm is clicked, the method
        // returns without waiting and leaves the caller to poll.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm.findViewById(R.id.btn_confirm));
        assertTrue(confirm.findViewById(R.id.btn_confirm).performClick());
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Collects the text of each shown TextView in depth-first order; isShown leaves out views
     * hidden themselves or through an ancestor.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // A last check after the deadline, so a condition met during the final round still counts.
        return done.getAsBoolean();
    }
}
