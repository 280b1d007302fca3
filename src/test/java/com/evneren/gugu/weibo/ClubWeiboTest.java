/*
 * Tests another club's weibo screen: it must show the posts of the given club and never a post
 * belonging to a different club. setUp grants the requested permissions and runs the start screen
 * until it launches its next activity. It then seeds three posts into the stub server's store
 * while holding the server's lock. The test opens the screen through WeiboAnotherActivity.open and
 * drives the paused main looper through idleUntil. It finds text with find, a depth-first walk
 * over the shown views.
 */
package com.evneren.gugu.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.weibo.WeiboAnotherActivity;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Another club's weibo: the posts of that club only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ClubWeiboTest {
    /**
     * The stub server this hosted application talks to; seeding and reading its store here is done
     * inside synchronized (server).
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The club whose weibo is opened, and a second club whose post must not appear; both ids are
     * fresh per run so their texts cannot match an earlier run's.
     */
    private String club, other;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // newId supplies both club ids, and each post's content ends with the club id, so find
            // matches only this run's rows.
            club = server.getStore().newId();
            other = server.getStore().newId();
            Map<String, Object> writer = server.getStore().newUser();
            // Each post is inserted at the head of the list, so "Lighthouse steps" ends up ahead
            // of "Ferry at dawn".
            post(writer, club, "Ferry at dawn " + club);
            post(writer, club, "Lighthouse steps " + club);
            // This post belongs to the other club, but its text still ends with this club's id, so
            // its absence from the list proves the screen filters by club.
            post(writer, other, "Market stalls " + club);
        }
    }

    @Test
    public void anotherClubsWeiboListsItsPostsOnly() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // open only starts an intent from the blank host; the test takes that intent and builds
        // the real screen from it, so the extras come from open itself.
        WeiboAnotherActivity.open(from, club);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity weibo = Robolectric.buildActivity(WeiboAnotherActivity.class, intent).setup().get();
        View root = weibo.getWindow().getDecorView();
        // Waits for the newest post, then checks the club title header is also shown.
        assertTrue(idleUntil(() -> find(root, "Lighthouse steps " + club) != null));
        assertTrue(find(root, app.getString(R.string.weibo_info_club_title)) != null);
        // From the matched TextView the loop climbs parents until it reaches the RecyclerView
        // holding the rows; the text must be shown, or the walk would start from null.
        View v = find(root, "Lighthouse steps " + club);
        while (!(v instanceof RecyclerView)) v = (View) v.getParent();
        RecyclerView list = (RecyclerView) v;
        // Scrolling lets the second post be bound even if it was outside the first layout; the
        // wait below lets the looper lay it out.
        list.scrollToPosition(1);
        assertTrue(idleUntil(() -> find(root, "Ferry at dawn " + club) != null));
        // Scrolling to the last adapter position binds every remaining row, so a leaked post from
        // the other club would be on screen by now.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(root, "Market stalls " + club));
    }

    /** A post as Post/add_post keeps it. */
    private void post(Map<String, Object> u, String clubId, String content) {
        String id = server.getStore().newId();
        server.getStore().list("weibos").add(0, Call.map("weibo_id", id, "post_id", id, "user_id", u.get("user_id"),
                "nickname", u.get("nickname"), "avatar", u.get("avatar"), "is_vip", 0, "type", 1, "title", "t" + id, "content", content,
                "owner_type", "1", "owner_id", clubId, "club_id", clubId, "club_name", "Club " + clubId, "img_obj_list", new ArrayList<>(),
                "topic_list", new ArrayList<>(), "comment_num", 0, "like_num", 0, "share_num", 0, "is_like", 0, "is_follow", 0,
                "is_allow_del", 0, "publish_time", "2026-12-01 10:00", "publish_day", "2026-12-01"));
    }

    /**
     * Depth-first, children in order: returns the first TextView that is shown and whose text
     * equals the given text exactly, or null. contentEquals also matches spanned text.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Polls until done is true or 20 s of wall time pass. Each round advances the paused main
     * looper by 200 ms and then sleeps 20 ms, so background threads can deliver their results. The
     * return value is false on timeout, and callers assert it.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
