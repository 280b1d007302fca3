/*
 * These tests cover asking the tribe for guidance. setUp logs in a fresh user and seeds two comics
 * by that user, with titles ending in the user's id (tag). guideList opens the guide comic list
 * with type 1 and waits until a seeded comic is shown. The row helper climbs from a matched
 * visible TextView up to its RecyclerView row, and find does an exact-text search over shown
 * views. The tests pick a comic and check the guidance fragment, check that a comic already asked
 * about is refused, check that tab 1 lists only status-2 homework, and pick a comic inside a
 * serial.
 */
package com.evneren.gugu.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.tribe.activity.GuideSerializeComicListActivity;
import com.evneren.gugu.modules.tribe.fragment.TribeMainGuidanceFragment;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Asking the tribe for guidance: a comic picked from the guide comic list shows in the tribe's guidance list, once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class GuidanceTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The phone is "127" plus the last eight decimal digits of nanoTime, zero-padded.
     */
    private final String phone = String.format("127%08d", System.nanoTime() % 100_000_000L);
    private Map<String, Object> me;
    /**
     * tag is the user id as text. Every seeded title ends with it, so find matches only this run's
     * comics.
     */
    private String tag;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            tag = String.valueOf(me.get("user_id"));
            // comic() inserts at the front, so "Rain study" ends up ahead of "Night market".
            comic("Night market " + tag);
            comic("Rain study " + tag);
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void aPickedComicIsListedForGuidance() throws Exception {
        Activity list = guideList();
        assertTrue(row(list, "Night market " + tag).performClick());
        assertTrue(idleUntil(list::isFinishing));
        // The list is expected to close itself with RESULT_OK once the pick succeeds.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is hosted in a bare FragmentActivity under android.R.id.content. commitNow
        // attaches it synchronously, so its loading starts before the wait.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, TribeMainGuidanceFragment.newInstance(0)).commitNow();
        assertTrue(idleUntil(() -> find(host, "Night market " + tag) != null));
        // "Rain study" was never picked, so it must not appear.
        assertNull(find(host, "Rain study " + tag));
    }

    @Test
    public void guidanceForAComicIsAskedOnce() throws Exception {
        synchronized (server) {
            // A guidance for "Night market" by this user is seeded ahead of the pick, to make the
            // pick a repeat.
            Map<String, Object> night = Call.where(server.getStore().list("comics"), "title", "Night market " + tag).get(0);
            server.getStore().list("guidances").add(0, Call.map("comic_id", String.valueOf(night.get("id")), "author_id", me.get("user_id"),
                    "title", night.get("title"), "title_image", "", "day", "2026-12-01"));
        }
        Activity list = guideList();
        assertTrue(row(list, "Night market " + tag).performClick());
        // The expected outcome is that nothing happens, which idleUntil cannot wait for. So the
        // test runs a fixed ten rounds, each advancing the main looper by 200 ms with a 20 ms
        // sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertFalse(list.isFinishing());
        synchronized (server) {
            // Only the seeded guidance may exist; a second row would mean the repeat was stored.
            assertEquals(1, Call.where(server.getStore().list("guidances"), "author_id", me.get("user_id")).size());
        }
    }

    @Test
    public void theNewbieTabListsOnlyReviewedHomework() throws Exception {
        synchronized (server) {
            // Each of the user's comics gets a homework row: "Night market" with status 2 and
            // "Rain study" with status 1. Tab 1 is expected to list only the status-2 comic.
            for (Map<String, Object> comic : Call.where(server.getStore().list("comics"), "author_id", me.get("user_id"))) {
                boolean reviewed = String.valueOf(comic.get("title")).startsWith("Night market");
                server.getStore().list("homework").add(0, Call.map("comic_id", String.valueOf(comic.get("id")), "title", comic.get("title"),
                        "title_image", "", "likes", "2", "trainee_id", me.get("user_id"), "tutor_id", "0", "status", reviewed ? 2 : 1));
            }
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, TribeMainGuidanceFragment.newInstance(1)).commitNow();
        assertTrue(idleUntil(() -> find(host, "Night market " + tag) != null));
        assertNull(find(host, "Rain study " + tag));
    }

    /** A serial in the guide list opens its own comic list (the user's published comics of it); one picked there is asked guidance for. */
    @Test
    public void aComicPickedInsideASerialIsAskedGuidanceFor() throws Exception {
        String harbor;
        synchronized (server) {
            // The serial's group id is "g" plus the tag, and its owner is this user.
            server.getStore().list("comic_groups").add(0, Call.map("group_id", "g" + tag, "user_id", tag, "name", "Harbor " + tag, "title_image", ""));
            comic("Harbor one " + tag);
            Map<String, Object> one = Call.where(server.getStore().list("comics"), "title", "Harbor one " + tag).get(0);
            // The new comic is tied to the serial through the group id. The other comics keep
            // group_id "0" and so stay outside it.
            one.put("group_id", "g" + tag);
            harbor = String.valueOf(one.get("id"));
        }
        Activity list = guideList();
        assertTrue(idleUntil(() -> find(list, "Harbor " + tag) != null));
        Shown.tap(row(list, "Harbor " + tag));
        // The serial's own list is started for a result, so its intent is read from the for-result
        // queue.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(BackTitleBarContainerActivity.class.getName(), open.getComponent().getClassName());
        Activity serial = Robolectric.buildActivity(BackTitleBarContainerActivity.class, open).setup().get();
        assertTrue("the serial's comics not shown", idleUntil(() -> find(serial, "Harbor one " + tag) != null));
        // "Night market" has group_id "0", so it must not show in the serial.
        assertNull(find(serial, "Night market " + tag));
        Shown.tap(row(serial, "Harbor one " + tag));
        assertTrue(idleUntil(serial::isFinishing));
        // Picking inside the serial ends that screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(serial).getResultCode());
        synchronized (server) {
            // The guidances are filtered twice: first by this user as author, then by the serial
            // comic's id. Exactly one must match.
            assertEquals(1, Call.where(Call.where(server.getStore().list("guidances"), "author_id", me.get("user_id")), "comic_id", harbor).size());
        }
    }

    /** The comic list the guidance dialog opens (type 1). */
    private Activity guideList() throws Exception {
        // Type 1 is the value that selects the comic list used for guidance.
        Intent open = new Intent(app, GuideSerializeComicListActivity.class).putExtra("extra_type", 1);
        Activity list = Robolectric.buildActivity(GuideSerializeComicListActivity.class, open).setup().get();
        assertTrue(idleUntil(() -> find(list, "Night market " + tag) != null));
        return list;
    }

    private void comic(String title) {
        // The id is parsed to an int, so comics seeded here store int ids under both id and
        // comic_id.
        int id = Integer.parseInt(server.getStore().newId());
        server.getStore().list("comics").add(0, Call.map("id", id, "comic_id", id, "title", title, "title_image", "",
                "author_id", me.get("user_id"), "group_id", "0", "state", 1, "likes", 2));
    }

    private static View row(Activity a, String text) {
        View v = find(a, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        // A view matches only if it is shown and its whole text equals the given text. The first
        // match in depth-first order wins.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The wait allows 20 s of wall-clock time in 200 ms looper steps with 20 ms sleeps, and
        // returns false at the deadline without a final check.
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
